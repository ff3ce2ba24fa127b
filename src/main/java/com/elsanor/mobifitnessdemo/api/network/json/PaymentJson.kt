/*
 * Gson models for the payment endpoints: offered payment types, price review, the payment request
 * and its result, and the payment status.
 */
package com.elsanor.mobifitnessdemo.api.network.json

class PurchaseRecipientJson(val customerId: String?)

class PaymentTypesJson(
    val entityId: String?,
    val price: Number?,
    val fullPrice: Number?,
    val discount: Number?,
    val promoCode: String?,
    val recurrent: Boolean?,
    val types: List<TypeJson>?
) {
    /**
     * A data class, so two types with equal fields compare equal.
     */
    data class TypeJson(
        val id: String?,
        val type: String?,
        val name: String?,
        val amount: Number?,
        val availableAmount: Number?,
        val isMaster: Boolean?,
        val methods: List<String>?
    )
}

/**
 * Gson uses field names as JSON keys, so "promocode" here and "promoCode" in PaymentTypesJson must
 * stay spelled as they are.
 */
class ReviewPriceArgsJson(
    val clubId: Long,
    val promocode: String,
    val ids: List<String>,
    val payments: List<PaymentArgsJson.PaymentJson>
)

class ReviewPriceJson(val price: Number?)

class PaymentArgsJson(
    val ids: List<String>?,
    val flow: String,
    val depositId: String?,
    val entityId: String?,
    val clubId: Long?,
    val promocode: String?,
    val purchaseRecipient: PurchaseRecipientJson,
    val payments: List<PaymentJson>,
    val isRecurrentPay: Boolean
) {
    class PaymentJson(
        val type: String,
        val amount: Number,
        val token: String? = null,
        val deeplink: String? = null,
        val method: String? = null,
        val depositId: String?
    )
}

class PaymentResultJson(
    val result: Int?,
    val uuid: String?,
    val link: String?,
    val sberpayParameters: SberpayJson?,
    val acsParameters: AcsJson?
) {
    class SberpayJson(val deepLink: String?)
    class AcsJson(val transactionId: String?, val termUrl: String?, val paReq: String?)
}

class PaymentStatusJson(val status: String?)
