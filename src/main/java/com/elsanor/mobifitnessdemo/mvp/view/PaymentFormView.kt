/*
 * Callbacks of the payment form screen: redraw from a new model, or open a payment page by its
 * link.
 */
package com.elsanor.mobifitnessdemo.mvp.view

import com.elsanor.mobifitnessdemo.mvp.MvpView
import com.elsanor.mobifitnessdemo.mvp.viewmodel.PaymentFormViewModel

interface PaymentFormView : MvpView {
    fun onDataLoaded(model: PaymentFormViewModel)
    fun openPaymentPage(link: String)
}
