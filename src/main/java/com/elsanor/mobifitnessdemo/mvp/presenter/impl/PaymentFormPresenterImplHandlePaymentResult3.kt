package com.elsanor.mobifitnessdemo.mvp.presenter.impl

import com.elsanor.mobifitnessdemo.mvp.viewmodel.PaymentFormViewModel

/**
 * Sets the payment result: stops the processing state and stores the given form status.
 */
private class PaymentFormPresenterImplHandlePaymentResult3 (private val formStatus: String) : (PaymentFormViewModel) -> PaymentFormViewModel {
    override fun invoke(model: PaymentFormViewModel): PaymentFormViewModel = model.copy(isProcessing = false, formStatus = formStatus)
}
