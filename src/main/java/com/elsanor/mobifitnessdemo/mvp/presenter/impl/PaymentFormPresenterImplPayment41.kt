package com.elsanor.mobifitnessdemo.mvp.presenter.impl

import com.elsanor.mobifitnessdemo.mvp.viewmodel.PaymentFormViewModel

/**
 * Puts the form into the processing state; other fields are copied unchanged.
 */
private object PaymentFormPresenterImplPayment41 : (PaymentFormViewModel) -> PaymentFormViewModel {
    override fun invoke(model: PaymentFormViewModel): PaymentFormViewModel = model.copy(isProcessing = true)
}
