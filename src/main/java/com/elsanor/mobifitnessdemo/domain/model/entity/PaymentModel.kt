/*
 * Immutable state of one payment form: what was asked for, what the server offers together with
 * the price to show, the chosen payments keyed by type, commit data, and card transfer details.
 * Every change is made with copy, so each step yields a new model. The pairWith methods return the
 * new model along with the payment that was chosen. The companion maps integer result codes to the
 * status strings the presenter compares against.
 */
package com.elsanor.mobifitnessdemo.domain.model.entity

import com.elsanor.mobifitnessdemo.domain.model.utils.MoneyFormat

data class PaymentModel(
    val initialProperties: InitProperties,
    val selectionProperties: Properties = Properties(),
    val selectionMap: Map<String, Payment> = emptyMap(),
    val commitProperties: CommitProperties = CommitProperties(),
    val cardTransferInfo: CardTransferInfo? = null
) {
    /**
     * Uses structural equality, so any model whose fields all equal the defaults counts as empty,
     * not only the EMPTY instance.
     */
    fun isEmpty(): Boolean = this == EMPTY

    /**
     * Searches every payment of every type. If no payment has that depositId, first throws
     * NoSuchElementException.
     */
    fun pairWithPaymentById(id: String): Pair<PaymentModel, Payment> =
        pairWith(selectionProperties.paymentsTypeMap.values.flatten().first { it.depositId == id })

    /**
     * Takes the first payment of the type. A type missing from paymentsTypeMap throws
     * NoSuchElementException.
     */
    fun pairWithPaymentByType(type: String): Pair<PaymentModel, Payment> =
        pairWith(selectionProperties.paymentsTypeMap.getValue(type).first())

    // Mixed payments add the payment to the selection; otherwise it alone pays the shown price.
    private fun pairWith(payment: Payment): Pair<PaymentModel, Payment> = when {
        // The map is keyed by type, so choosing a second payment of the same type replaces the
        // first. Without mixing, shownPrice 500 and a bonus payment of 200 give selectionMap
        // {bonus: amount 500}.
        selectionProperties.isMixedEnabled -> copy(selectionMap = selectionMap + (payment.type to payment)) to payment
        else -> payment.copy(amount = selectionProperties.shownPrice).let { copy(selectionMap = mapOf(it.type to it)) to it }
    }

    data class InitProperties(
        val flow: String = "",
        val clubId: String = "",
        val objectIds: List<String> = emptyList(),
        val customerId: String = "",
        val promoCode: String = "",
        val purchaseRecipient: String? = null,
        val amount: Number = 0
    ) {
        /**
         * An empty flow marks the model as not set up; EMPTY is such a model.
         */
        val isNotConfigured: Boolean get() = flow.isEmpty()
    }

    data class Properties(
        val entityId: String = "",
        val price: Number = 0,
        val shownPrice: Number = 0,
        val discount: Number = 0,
        val isMixedEnabled: Boolean = false,
        val moneyFormat: MoneyFormat = MoneyFormat(),
        val paymentsTypeMap: Map<String, List<Payment>> = emptyMap(),
        val promoCode: String = "",
        val isRecurrentPay: Boolean = false
    )

    data class Payment(
        val type: String,
        val amount: Number,
        val name: String,
        val availableAmount: Number,
        val paymentMethodsList: List<String>,
        val depositId: String,
        val isMaster: Boolean
    )

    data class CommitProperties(val token: String? = null, val deepLink: String? = null, val selectedCardMethod: String? = null)

    data class CardTransferInfo(
        val link: String,
        val transactionId: String,
        val sberPayDeepLink: String?,
        val paymentStatus: String,
        val secureParameters: SecureParameters?
    )

    data class SecureParameters(val transactionId: String?, val threeDsTermUrl: String?, val paReq: String?)

    object PaymentTypes {
        private val KNOWN = setOf("account", "account_free", "bonus", "card")

        /**
         * Null and unlisted types become an empty string; for example, "card" stays "card" and
         * "gift" gives "".
         */
        fun toAnnotationString(type: String?): String = type?.takeIf { it in KNOWN } ?: ""
    }

    companion object {
        const val STATUS_SUCCESS = "success"
        const val STATUS_PENDING = "pending"
        const val STATUS_FAILED = "failed"

        val EMPTY = PaymentModel(InitProperties())

        /**
         * Only 0 and 1 are recognized. Null or any other code, such as 2 or -1, gives
         * STATUS_FAILED.
         */
        fun getPaymentStatusFromCode(code: Int?): String = when (code) {
            0 -> STATUS_SUCCESS
            1 -> STATUS_PENDING
            else -> STATUS_FAILED
        }
    }
}
