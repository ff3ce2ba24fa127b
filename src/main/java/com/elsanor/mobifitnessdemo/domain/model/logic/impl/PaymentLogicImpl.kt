/*
 * Keeps one current payment model in a BehaviorSubject and moves it through a checkout:
 * initPaymentModel stores the starting properties, updateSelectionProperties loads payment types
 * and a money format for the club and builds the selectable payments, and the select methods may
 * ask the server to review the price. performPayment turns the model into request JSON and returns
 * the server's card transfer data, and getPaymentStatus polls the status and writes it back into
 * the stored model. initPaymentModel must run first, because setPromoCode and
 * updateSelectionProperties throw IllegalStateException while the initial properties are not
 * configured.
 */
package com.elsanor.mobifitnessdemo.domain.model.logic.impl

import com.elsanor.mobifitnessdemo.android.integration.PaymentManager
import com.elsanor.mobifitnessdemo.api.ApiErrorType
import com.elsanor.mobifitnessdemo.api.ApiException
import com.elsanor.mobifitnessdemo.api.network.ServerApi
import com.elsanor.mobifitnessdemo.api.network.json.PaymentArgsJson
import com.elsanor.mobifitnessdemo.api.network.json.PaymentStatusJson
import com.elsanor.mobifitnessdemo.api.network.json.PaymentTypesJson
import com.elsanor.mobifitnessdemo.api.network.json.ResponseJson
import com.elsanor.mobifitnessdemo.api.network.json.ReviewPriceArgsJson
import com.elsanor.mobifitnessdemo.api.network.json.ReviewPriceJson
import com.elsanor.mobifitnessdemo.domain.model.entity.PaymentModel
import com.elsanor.mobifitnessdemo.domain.model.logic.CountryLogic
import com.elsanor.mobifitnessdemo.domain.model.logic.PaymentLogic
import com.elsanor.mobifitnessdemo.domain.model.utils.MoneyFormat
import com.elsanor.mobifitnessdemo.utils.takeIfNotBlank
import rx.Observable
import rx.schedulers.Schedulers
import rx.subjects.BehaviorSubject

class PaymentLogicImpl(
    private val serverApi: ServerApi,
    private val countryLogic: CountryLogic,
) : PaymentLogic {

    /**
     * Starting with PaymentModel.EMPTY means modelSubject.value is never null, so the synchronous
     * reads of .value in this class need no null check.
     */
    private val modelSubject: BehaviorSubject<PaymentModel> = BehaviorSubject.create(PaymentModel.EMPTY)
    /**
     * A BehaviorSubject replays its latest model to each new subscriber, and the filter hides the
     * EMPTY seed, so observers get nothing until initPaymentModel has run.
     */
    override fun observeModel(): Observable<PaymentModel> = Observable.defer { modelSubject }
        .filter { !it.isEmpty() }

    /**
     * Replaces the whole stored model with one built only from the init properties, so any earlier
     * selection, price review or transfer info is dropped.
     */
    override fun initPaymentModel(initProperties: PaymentModel.InitProperties): Observable<PaymentModel> =
        Observable.just(PaymentModel(initProperties))
            .doOnNext(modelSubject::onNext)

    /**
     * The new promo code goes into a copy of the initial properties, and the model is rebuilt from
     * them, which clears the old selection. Payment types are then fetched again, so the server
     * can apply the code to prices and discounts.
     */
    override fun setPromoCode(code: String): Observable<PaymentModel> =
        Observable.fromCallable {
            val model = modelSubject.value
            if (model.initialProperties.isNotConfigured) {
                throw IllegalStateException("The model is not initialized")
            }
            model.initialProperties.copy(promoCode = code)
        }
            .flatMap(::initPaymentModel)
            .flatMap { updateSelectionProperties() }

    /**
     * Reads the current initial properties, fetches payment types for them, then fetches the money
     * format for the same club. It builds the selection properties and pushes the copied model
     * into the subject. The work is subscribed on the io scheduler.
     */
    override fun updateSelectionProperties(): Observable<PaymentModel> =
        Observable.fromCallable {
            val initialProperties = modelSubject.value.initialProperties
            if (initialProperties.isNotConfigured) {
                throw IllegalStateException("The model is not initialized")
            }
            initialProperties
        }
            .flatMap { properties ->
                serverApi.getPaymentTypes(
                    flow = properties.flow,
                    clubId = properties.clubId,
                    reservationIds = properties.objectIds,
                    customerId = properties.customerId,
                    promoCode = properties.promoCode,
                    purchaseRecipient = DtoMapper.createPurchaseRecipientJson(properties.purchaseRecipient)
                )
                    .map { it.result }
            }
            .flatMap { payment ->
                countryLogic
                    .getMoneyFormatForClub(
                        modelSubject.value
                            .initialProperties
                            .clubId
                    )
                    .map { createSelectionProperties(payment, it) }
            }
            .map { properties ->
                modelSubject.value.copy(
                    selectionProperties = properties,
                    selectionMap = when {
                        // A suggested selection is filled only when the server offered a "mixed"
                        // type. Otherwise the selection map starts empty and the user picks.
                        properties.isMixedEnabled -> getPreselectedTypeMap(
                            properties.price, properties.paymentsTypeMap
                        )
                        else -> emptyMap()
                    }
                )
            }
            .doOnNext(modelSubject::onNext)
            .subscribeOn(Schedulers.io())

    internal fun createSelectionProperties(
        payment: PaymentTypesJson,
        moneyFormat: MoneyFormat
    ): PaymentModel.Properties {
        // The flow is read from the stored model rather than passed in, so this must run after
        // initPaymentModel.
        val initialProperties = modelSubject.value
            .initialProperties

        val isRefill = initialProperties.flow == "refill"

        // A null types list from the server ends up as an empty list, and then as an empty
        // paymentsTypeMap.
        val types = payment.types
            ?.filterByFlow(initialProperties.flow)
            ?.filterByPrice(initialProperties.flow, payment.price)
            .orEmpty()

        val paymentsTypeMap = getPaymentsTypeMap(types)

        // isMixedEnabled is checked against the unfiltered types, because getPaymentsTypeMap drops
        // "mixed" entries.
        return PaymentModel.Properties(
            entityId = payment.entityId ?: "",
            price = when {
                // For "refill" both price and shownPrice come from the user-entered amount. For
                // other flows the server's fullPrice and price are used, and the entered amount is
                // used only when they are null.
                isRefill -> initialProperties.amount
                else -> payment.fullPrice ?: initialProperties.amount
            },
            shownPrice = when {
                isRefill -> initialProperties.amount
                else -> payment.price ?: initialProperties.amount
            },
            discount = payment.discount ?: 0,
            isMixedEnabled = payment.types.orEmpty().any { it.type == "mixed" },
            moneyFormat = moneyFormat,
            paymentsTypeMap = paymentsTypeMap,
            promoCode = payment.promoCode ?: "",
            isRecurrentPay = payment.recurrent ?: false
        )
    }

    /**
     * Every selected payment is sent with the full initial amount, not its own amount. A returned
     * price is spread back over the selection by applyReviewPrice.
     */
    private fun reviewPrice(model: PaymentModel): Observable<PaymentModel> =
        serverApi.reviewPrice(
            flow = model.initialProperties.flow,
            customerId = model.initialProperties.customerId,
            data = ReviewPriceArgsJson(
                clubId = model.initialProperties.clubId.toLongOrNull() ?: 0L,
                promocode = model.initialProperties.promoCode,
                ids = model.initialProperties.objectIds,
                payments = model.selectionMap.values.map {
                    PaymentArgsJson.PaymentJson(
                        type = it.type,
                        amount = model.initialProperties.amount,
                        depositId = it.depositId.takeIfNotBlank()
                    )
                }
            )
        )
            .map { it.applyReviewPrice(model) }
            .handleThreads()

    /**
     * Reads the current model at subscription time, not when this method is called.
     */
    override fun getGooglePayPaymentProperties(): Observable<PaymentManager.PaymentProperties.GooglePay> =
        Observable.fromCallable { modelSubject.value }
            .map(::googlePayProperties)
            .handleThreads()

    // With a zero price only the account is offered, marked as a free payment
    private fun List<PaymentTypesJson.TypeJson>.filterByPrice(
        flow: String?,
        price: Number?
    ): List<PaymentTypesJson.TypeJson> {
        if (flow == "refill") {
            return filterNot {
                it.type == "account"
            }
        }
        // A null price counts as zero. For example, with price 0.0 and types [account, card] the
        // result is a single account entry renamed "account_free". With no account entry the
        // result is empty.
        if ((price?.toFloat() ?: 0f) == 0f) {
            return find { it.type == "account" }
                ?.copy(type = "account_free")
                ?.let { listOf(it) }
                ?: emptyList()
        }
        return this
    }

    /**
     * Recomputes the suggestion from the current model using the initial amount, while
     * updateSelectionProperties passes the server price.
     */
    override fun getSuggestedSelectionMap(): Observable<Map<String, PaymentModel.Payment>> =
        Observable.fromCallable { modelSubject.value }
            .map { model ->
                getPreselectedTypeMap(
                    model.initialProperties.amount,
                    model.selectionProperties.paymentsTypeMap
                )
            }

    private fun List<PaymentTypesJson.TypeJson>.filterByFlow(flow: String?): List<PaymentTypesJson.TypeJson> {
        // For "refill" the account type is removed from the offered types. filterByPrice repeats
        // this check and returns early for that flow.
        return if (flow == "refill") {
            filterNot {
                it.type == "account"
            }
        } else {
            this
        }
    }

    /**
     * Groups the types by their type string, then drops blank keys and "mixed". Entries whose
     * mapped type string is blank are also removed from each list.
     */
    private fun getPaymentsTypeMap(
        types: List<PaymentTypesJson.TypeJson>
    ): Map<String, List<PaymentModel.Payment>> =
        types
            .groupBy { it.type.orEmpty() }
            .filterNot { it.key.isBlank() }
            .filterKeys { it != "mixed" }
            .mapValues { (_, list) ->
                list.map {
                    PaymentModel.Payment(
                        type = PaymentModel.PaymentTypes.toAnnotationString(it.type),
                        amount = it.amount ?: 0,
                        name = it.name ?: "${PaymentModel.PaymentTypes.toAnnotationString(it.type)}${it.id}",
                        availableAmount = it.availableAmount ?: it.amount ?: 0,
                        paymentMethodsList = DtoMapper.createPaymentMethods(it),
                        depositId = it.id.orEmpty(),
                        isMaster = it.isMaster ?: false
                    )
                }
                    .filterNot { it.type.isBlank() }
            }

    /**
     * A free account wins on its own. Otherwise the map may hold up to three entries: the bonus
     * with the largest usable amount, the first account whose amount covers the price, and the
     * first card. For price 500 with accounts of 300 and 800 the 800 account is chosen. If no
     * account covers the price, the first one in the list is used.
     */
    private fun getPreselectedTypeMap(
        newPrice: Number,
        paymentsTypeMap: Map<String, List<PaymentModel.Payment>>
    ): Map<String, PaymentModel.Payment> =
        paymentsTypeMap["account_free"]
            ?.firstOrNull()
            ?.let { mapOf("account_free" to it) }
            ?: listOfNotNull(
                paymentsTypeMap["bonus"]
                    ?.maxByOrNull { it.availableAmount.bonusAmountIncluded(it.amount) }
                    ?.let { "bonus" to it },
                paymentsTypeMap["account"]
                    ?.let { list ->
                        list.find { newPrice.toFloat() <= it.amount.toFloat() } ?: list.firstOrNull()
                    }
                    ?.let { "account" to it },
                paymentsTypeMap["card"]
                    ?.let { list ->
                        list.firstOrNull()
                            ?.let { it.type to it }
                    }
            ).toMap()

    /**
     * Usable bonus is the smaller of available and requested amounts. For example, available 1000
     * and amount 200 gives 200, while available 150 and amount 200 gives 150.
     */
    private fun Number.bonusAmountIncluded(price: Number): Float = minOf(toFloat(), price.toFloat())

    /**
     * first() takes the stored model once, so the chain completes after a single emission.
     */
    override fun selectPaymentTypeById(id: String): Observable<PaymentModel> =
        modelSubject.first()
            .map { it.pairWithPaymentById(id) }
            .onPaymentSelectionChanged()

    override fun selectPaymentTypeByType(type: String): Observable<PaymentModel> =
        modelSubject.first()
            .map { it.pairWithPaymentByType(type) }
            .onPaymentSelectionChanged()

    private fun PaymentModel.getPaymentArgsJson(): PaymentArgsJson {
        fun getDepositId(): String? {
            // For "refill" the deposit being topped up is the first object id. Otherwise it is the
            // deposit id of a selected account or account_free payment, if there is one.
            if (initialProperties.flow == "refill") {
                return initialProperties.objectIds.firstOrNull()
            }
            return selectionMap.values.find { it.type in PAYMENTS_WITH_DEPOSIT_ID }?.depositId
        }

        fun getIds(): List<String>? {
            // ids are sent as null for "refill", where the object id already travels as depositId.
            if (initialProperties.flow == "refill") {
                return null
            }
            return initialProperties.objectIds
        }

        fun PaymentModel.Payment.mapForJson(): PaymentArgsJson.PaymentJson = PaymentArgsJson.PaymentJson(
            type = type.mapPaymentTypeForJson(),
            amount = amount,
            token = commitProperties.token,
            deeplink = commitProperties.deepLink,
            method = commitProperties.selectedCardMethod.takeIf { type == "card" },
            depositId = depositId.takeIfNotBlank()
        )

        // Payments with a zero amount are left out of the request, except account_free, which is
        // kept even though its amount may be zero.
        return PaymentArgsJson(
            ids = getIds(),
            flow = initialProperties.flow,
            depositId = getDepositId(),
            entityId = selectionProperties.entityId.takeIfNotBlank(),
            clubId = initialProperties.clubId.toLongOrNull(),
            promocode = selectionProperties.promoCode.takeIfNotBlank(),
            purchaseRecipient = DtoMapper.createPurchaseRecipientJson(initialProperties.purchaseRecipient),
            payments = selectionMap.values
                .filter { it.amount.toFloat() > 0 || it.type == "account_free" }
                .map { it.mapForJson() },
            isRecurrentPay = selectionProperties.isRecurrentPay
        )
    }

    /**
     * The account_free type is local only, so it is sent to the server as "account".
     */
    private fun String.mapPaymentTypeForJson(): String =
        when (this) {
            "account_free" -> "account"
            else -> this
        }

    /**
     * The price is reviewed only when mixed payment is off, the chosen type is account or bonus,
     * and the flow is booking or shop. Every result, reviewed or not, is pushed into the subject.
     */
    private fun Observable<Pair<PaymentModel, PaymentModel.Payment>>.onPaymentSelectionChanged(): Observable<PaymentModel> =
        flatMap { (model, payment) ->
            when {
                model.selectionProperties.isMixedEnabled -> Observable.just(model)
                payment.type in listOf(
                    "account",
                    "bonus"
                ) && model.initialProperties.flow in listOf(
                    "booking",
                    "shop"
                ) -> reviewPrice(model)
                else -> Observable.just(model)
            }
        }
            .doOnNext(modelSubject::onNext)

    // Spreads the new price over account, bonus and card in that order
    internal fun updateSelectionAmountValuesWithNewPrice(
        selectionMap: Map<String, PaymentModel.Payment>,
        newPrice: Float
    ): Map<String, PaymentModel.Payment> {

        // leftToPay is a running remainder, shared across the entries in the fixed order account,
        // bonus, card. Types outside these three are dropped from the result.
        var leftToPay = newPrice
        return listOf(
            "account",
            "bonus",
            "card"
        )
            .mapNotNull { type ->
                selectionMap[type]?.let { type to it }
            }
            .map { (type, payment) ->
                val prevAmount = payment.amount.toFloat()
                val limitAmount = payment.availableAmount.toFloat()
                val newAmount = minOf(limitAmount, leftToPay)
                val copy = when {
                    // Worked example with new price 1000 and account 300/300, bonus 500/500, card
                    // 400/400 (amount/available). The account gets 300 and leaves 700, and the
                    // bonus gets 500 and leaves 200. The card takes the else branch since 200 is
                    // not above 400, so it gets 200 and leaves 0. The else branch sets the whole
                    // remainder without comparing it to availableAmount.
                    leftToPay > prevAmount -> payment.copy(amount = newAmount).also { leftToPay -= newAmount }
                    else -> payment.copy(amount = leftToPay).also { leftToPay = 0f }
                }
                type to copy
            }
            .toMap()
    }

    /**
     * A null result is raised as an EXTERNAL_ERROR ApiException. The returned model is copied from
     * the stored model, not from the argument, and it is not pushed into the subject here.
     */
    override fun performPayment(model: PaymentModel): Observable<PaymentModel> =
        serverApi.payment(model.getPaymentArgsJson(), model.initialProperties.customerId).map { response ->
            val result = response.result ?: throw ApiException(ApiErrorType.EXTERNAL_ERROR)
            modelSubject.value.copy(
                cardTransferInfo = PaymentModel.CardTransferInfo(
                    link = result.link.orEmpty(),
                    transactionId = result.uuid.orEmpty(),
                    sberPayDeepLink = result.sberpayParameters?.deepLink,
                    paymentStatus = PaymentModel.getPaymentStatusFromCode(result.result),
                    secureParameters = result.acsParameters?.let { acs ->
                        PaymentModel.SecureParameters(
                            transactionId = acs.transactionId,
                            threeDsTermUrl = acs.termUrl,
                            paReq = acs.paReq
                        )
                    }
                )
            )
        }

    override fun getPaymentStatus(transactionId: String): Observable<String> =
        serverApi.getPaymentStatus(transactionId = transactionId)
            .map(::toPaymentStatus)
            .doOnNext {
                // Each non-pending status is written into the stored model's transfer info. If
                // there is no transfer info yet, it stays null.
                val model = modelSubject.value
                modelSubject.onNext(
                    model.copy(
                        cardTransferInfo = model.cardTransferInfo?.copy(paymentStatus = it)
                    )
                )
            }
            .retryForError(
                numRetries = MAX_TRY_COUNT,
                interval = TRY_DELAY,
                errorClass = PaymentLogic.PaymentCheckRetryException::class.java
            )

    private fun googlePayProperties(model: PaymentModel): PaymentManager.PaymentProperties.GooglePay =
        PaymentManager.PaymentProperties.GooglePay(
            amount = model.selectionMap["card"]?.amount ?: model.selectionProperties.shownPrice,
            currency = model.selectionProperties.moneyFormat.currency
        )

    private fun toPaymentStatus(response: ResponseJson<PaymentStatusJson>): String =
        when (val status = response.result.status) {
            // A missing status is an external error. STATUS_PENDING is turned into the retry
            // exception so that polling continues.
            null -> throw ApiException(ApiErrorType.EXTERNAL_ERROR)
            PaymentModel.STATUS_PENDING -> throw PaymentLogic.PaymentCheckRetryException()
            else -> status
        }

    private fun ResponseJson<ReviewPriceJson>.applyReviewPrice(model: PaymentModel): PaymentModel {
        // Without a price in the response the model is returned unchanged, including its
        // shownPrice and selection amounts.
        val newPrice = result.price ?: return model
        return model.copy(
            selectionProperties = model.selectionProperties.copy(shownPrice = newPrice),
            selectionMap = updateSelectionAmountValuesWithNewPrice(model.selectionMap, newPrice.toFloat())
        )
    }

    companion object {
        /**
         * The types whose deposit id becomes the top-level depositId in the payment request.
         */
        private val PAYMENTS_WITH_DEPOSIT_ID = setOf(
            "account",
            "account_free"
        )
        /**
         * Values passed to retryForError: 5 for numRetries and 5000 for interval.
         */
        private const val MAX_TRY_COUNT = 5
        private const val TRY_DELAY = 5000L
    }
}
