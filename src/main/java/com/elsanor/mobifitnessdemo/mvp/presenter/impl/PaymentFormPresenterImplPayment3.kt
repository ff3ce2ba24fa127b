package com.elsanor.mobifitnessdemo.mvp.presenter.impl

import com.elsanor.mobifitnessdemo.domain.model.entity.PaymentModel

/**
 * Passes each emitted payment model on to the presenter's view model update.
 */
private class PaymentFormPresenterImplPayment3 (private val receiver: PaymentFormPresenterImpl) : (PaymentModel) -> Unit {
    override fun invoke(paymentModel: PaymentModel) {
        receiver.updateViewModel(paymentModel)
    }
}
