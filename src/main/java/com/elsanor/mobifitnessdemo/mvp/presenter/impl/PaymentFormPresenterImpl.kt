/*
 * Drives the payment form. It calls PaymentLogic, turns each PaymentModel it emits into a
 * PaymentFormViewModel, and pushes that to the attached view. All view state lives in
 * viewModelSubject, and every change goes through update, so fields a step does not touch are
 * kept. init must come first, because the other calls act on the model PaymentLogic holds. A
 * payment sets the processing flag; an error or a handled status clears it. The transaction id of
 * the last payment is kept for checkPaymentStatus.
 */
package com.elsanor.mobifitnessdemo.mvp.presenter.impl

import com.elsanor.mobifitnessdemo.domain.model.entity.PaymentModel
import com.elsanor.mobifitnessdemo.domain.model.logic.AccountLogic
import com.elsanor.mobifitnessdemo.domain.model.logic.PaymentLogic
import com.elsanor.mobifitnessdemo.domain.model.logic.impl.handleThreads
import com.elsanor.mobifitnessdemo.domain.model.logic.impl.update
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter
import com.elsanor.mobifitnessdemo.mvp.presenter.PaymentFormPresenter
import com.elsanor.mobifitnessdemo.mvp.view.PaymentFormView
import com.elsanor.mobifitnessdemo.mvp.viewmodel.PaymentFormViewModel
import rx.Observable
import rx.Subscription
import rx.subjects.BehaviorSubject

class PaymentFormPresenterImpl(
    accountLogic: AccountLogic,
    private val paymentLogic: PaymentLogic
) : BaseAppPresenter<PaymentFormView>(accountLogic), PaymentFormPresenter {

    /**
     * Starts from a default view model, so a view attached before init still gets a first state.
     */
    private val viewModelSubject = BehaviorSubject.create(PaymentFormViewModel())
    private var viewSub: Subscription? = null
    /**
     * Empty until a payment returns transfer info; checkPaymentStatus sends whatever is held.
     */
    private var transactionId = ""

    override fun onViewAttached() {
        super.onViewAttached()
        // The subject replays its latest state, so a re-attached view shows the current form at
        // once.
        viewSub = viewModelSubject.onBackpressureLatest().handleThreads().subscribe { view?.onDataLoaded(it) }
    }

    override fun onViewDetached() {
        super.onViewDetached()
        viewSub?.unsubscribe()
    }

    override fun init(initProperties: PaymentModel.InitProperties) {
        // The customer always comes from the signed-in account, replacing whatever the caller
        // passed. Selection properties load only after the model is set up.
        paymentLogic.initPaymentModel(initProperties.copy(customerId = accountLogic.customerId))
            .flatMap { paymentLogic.updateSelectionProperties() }
            .load()
    }

    override fun setPromoCode(code: String) {
        paymentLogic.setPromoCode(code).load()
    }

    override fun selectPayment(item: PaymentFormViewModel.Item) {
        when {
            // Items with a deposit id are chosen by that id, and the rest by their type.
            item.id.isNotEmpty() -> paymentLogic.selectPaymentTypeById(item.id)
            else -> paymentLogic.selectPaymentTypeByType(item.type)
        }.load()
    }

    private fun Observable<PaymentModel>.load() {
        // Results move to the main thread before the view model is rebuilt, and errors reach the
        // view through PresenterRxObserver.
        handleThreads().doOnNext(ViewModelUpdater(this@PaymentFormPresenterImpl)).subscribe(PresenterRxObserver())
    }

    /**
     * An account payment ends at once; a card payment opens its payment page, and its status is
     * checked when the user comes back.
     */
    override fun payment() {
        // Processing shows before the request starts.
        viewModelSubject.update(StartProcessing)
        // first() takes the current model once and completes, so later model changes do not repeat
        // the payment.
        paymentLogic.observeModel().first()
            .flatMap(paymentLogic::performPayment)
            .handleThreads()
            .doOnNext(ViewModelUpdater(this))
            .doOnError { viewModelSubject.update(StopProcessing) }
            .doOnNext { model ->
                val info = model.cardTransferInfo ?: return@doOnNext
                // Kept so checkPaymentStatus can ask about this transaction after the user comes
                // back from the payment page.
                transactionId = info.transactionId
                if (info.link.isNotEmpty()) view?.openPaymentPage(info.link) else handlePaymentResult(info.paymentStatus)
            }
            .subscribe(PresenterRxObserver())
    }

    override fun checkPaymentStatus() {
        paymentLogic.getPaymentStatus(transactionId)
            .onErrorResumeNext { e: Throwable ->
                if (e is PaymentLogic.PaymentCheckRetryException) Observable.just(PaymentModel.STATUS_PENDING) else Observable.error(e)
            }
            .handleThreads()
            .doOnNext(::handlePaymentResult)
            .doOnError { viewModelSubject.update(StopProcessing) }
            .subscribe(PresenterRxObserver())
    }

    private fun handlePaymentResult(status: String) {
        // Clears processing and stores the status string, for example STATUS_SUCCESS or
        // STATUS_PENDING.
        viewModelSubject.update(PaymentResultUpdate(status))
    }

    /**
     * Internal so the ViewModelUpdater function object below can call it. Only price and items
     * change; processing and form status are kept.
     */
    internal fun updateViewModel(model: PaymentModel) {
        val properties = model.selectionProperties
        val format = properties.moneyFormat
        viewModelSubject.update { viewModel ->
            viewModel.copy(
                price = format.format(properties.shownPrice),
                items = properties.paymentsTypeMap.values.flatten().map {
                    PaymentFormViewModel.Item(
                        it.depositId, it.type, "${it.name}: ${format.format(it.availableAmount)}",
                        model.selectionMap[it.type]?.depositId == it.depositId
                    )
                }
            )
        }
    }
}

/**
 * Puts the form into the processing state; other fields are copied unchanged.
 */
private object StartProcessing : (PaymentFormViewModel) -> PaymentFormViewModel {
    override fun invoke(model: PaymentFormViewModel): PaymentFormViewModel = model.copy(isProcessing = true)
}

/**
 * Passes each emitted payment model on to the presenter's view model update.
 */
private class ViewModelUpdater(private val receiver: PaymentFormPresenterImpl) : (PaymentModel) -> Unit {
    override fun invoke(paymentModel: PaymentModel) {
        // Runs on the main thread, since it is only used after handleThreads.
        receiver.updateViewModel(paymentModel)
    }
}

/**
 * Ends the processing state without touching the form status.
 */
private object StopProcessing : (PaymentFormViewModel) -> PaymentFormViewModel {
    override fun invoke(model: PaymentFormViewModel): PaymentFormViewModel = model.copy(isProcessing = false)
}

/**
 * Sets the payment result: stops the processing state and stores the given form status.
 */
private class PaymentResultUpdate(private val formStatus: String) : (PaymentFormViewModel) -> PaymentFormViewModel {
    override fun invoke(model: PaymentFormViewModel): PaymentFormViewModel = model.copy(isProcessing = false, formStatus = formStatus)
}
