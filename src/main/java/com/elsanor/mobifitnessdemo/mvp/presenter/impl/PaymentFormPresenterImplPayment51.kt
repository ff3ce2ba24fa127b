package com.elsanor.mobifitnessdemo.mvp.presenter.impl

import com.elsanor.mobifitnessdemo.mvp.viewmodel.PaymentFormViewModel

/**
 * Ends the processing state without touching the form status.
 */
private object PaymentFormPresenterImplPayment51 : (PaymentFormViewModel) -> PaymentFormViewModel {
    override fun invoke(model: PaymentFormViewModel): PaymentFormViewModel = model.copy(isProcessing = false)
}
