/*
 * The payment flow API: set up a model, load offers, pick payments, pay, and poll the status. Each
 * step emits the updated PaymentModel.
 */
package com.elsanor.mobifitnessdemo.domain.model.logic

import com.elsanor.mobifitnessdemo.android.integration.PaymentManager
import com.elsanor.mobifitnessdemo.domain.model.entity.PaymentModel
import rx.Observable

interface PaymentLogic {
    /**
     * PaymentFormPresenterImpl takes the first value as the current model before it pays.
     */
    fun observeModel(): Observable<PaymentModel>
    fun initPaymentModel(initProperties: PaymentModel.InitProperties): Observable<PaymentModel>
    fun setPromoCode(code: String): Observable<PaymentModel>
    fun updateSelectionProperties(): Observable<PaymentModel>
    fun getGooglePayPaymentProperties(): Observable<PaymentManager.PaymentProperties.GooglePay>
    fun getSuggestedSelectionMap(): Observable<Map<String, PaymentModel.Payment>>
    fun selectPaymentTypeById(id: String): Observable<PaymentModel>
    fun selectPaymentTypeByType(type: String): Observable<PaymentModel>
    fun performPayment(model: PaymentModel): Observable<PaymentModel>
    /**
     * PaymentFormPresenterImpl reads PaymentCheckRetryException from here as a pending status, not
     * as an error.
     */
    fun getPaymentStatus(transactionId: String): Observable<String>

    class PaymentCheckRetryException : RuntimeException()
}
