/*
 * Actions of the payment form. init must be called first; checkPaymentStatus follows a payment
 * that opened an external page.
 */
package com.elsanor.mobifitnessdemo.mvp.presenter

import com.elsanor.mobifitnessdemo.domain.model.entity.PaymentModel
import com.elsanor.mobifitnessdemo.mvp.MvpPresenter
import com.elsanor.mobifitnessdemo.mvp.view.PaymentFormView
import com.elsanor.mobifitnessdemo.mvp.viewmodel.PaymentFormViewModel

interface PaymentFormPresenter : MvpPresenter<PaymentFormView> {
    fun init(initProperties: PaymentModel.InitProperties)
    fun setPromoCode(code: String)
    fun selectPayment(item: PaymentFormViewModel.Item)
    fun payment()
    fun checkPaymentStatus()
}
