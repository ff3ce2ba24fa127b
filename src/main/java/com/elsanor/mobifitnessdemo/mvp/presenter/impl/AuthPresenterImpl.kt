/*
 * Backs the sign-in screen. It loads the club and the country list together, builds an
 * AuthViewModel from them and keeps it in modelSubject, which the attached view follows. Later
 * actions change that model through update. Login and code requests switch isLoading on before
 * they start and off when they end, whether they succeed or fail. The country list from the last
 * load is cached, so picking a country later can change the phone mask without another request.
 */
package com.elsanor.mobifitnessdemo.mvp.presenter.impl

import com.elsanor.mobifitnessdemo.api.network.json.ClubJson
import com.elsanor.mobifitnessdemo.api.network.json.CountryJson
import com.elsanor.mobifitnessdemo.domain.model.logic.AccountLogic
import com.elsanor.mobifitnessdemo.domain.model.logic.CountryLogic
import com.elsanor.mobifitnessdemo.domain.model.logic.impl.handleThreads
import com.elsanor.mobifitnessdemo.domain.model.logic.impl.update
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter
import com.elsanor.mobifitnessdemo.mvp.presenter.AuthPresenter
import com.elsanor.mobifitnessdemo.mvp.view.AuthView
import com.elsanor.mobifitnessdemo.mvp.viewmodel.AuthViewModel
import com.elsanor.mobifitnessdemo.ui.widgets.phone.PhoneMask
import rx.Observable
import rx.Subscription
import rx.subjects.BehaviorSubject

class AuthPresenterImpl(
    accountLogic: AccountLogic,
    private val countryLogic: CountryLogic
) : BaseAppPresenter<AuthView>(accountLogic), AuthPresenter {

    /**
     * Holds the current screen state; a view attached later receives it at once.
     */
    private val modelSubject = BehaviorSubject.create(AuthViewModel.EMPTY)
    private var viewSub: Subscription? = null
    /**
     * Filled only by loadData; until then, setCountryCode finds nothing.
     */
    private var countries: List<CountryJson> = emptyList()

    override fun onViewAttached() {
        super.onViewAttached()
        // States reach the view on the main thread. onBackpressureLatest keeps only the newest one
        // if updates come faster than the view takes them.
        viewSub = modelSubject.onBackpressureLatest().handleThreads().subscribe { view?.onDataLoaded(it) }
    }

    override fun onViewDetached() {
        super.onViewDetached()
        viewSub?.unsubscribe()
    }

    override fun loadData() {
        // Shows the preparing state while both requests run.
        modelSubject.update { it.copy(state = "state_prepare", isLoading = true) }
        // zip waits for both the club and the countries. If either fails, the error goes to the
        // view and no model is built.
        Observable.zip(accountLogic.getClub(), countryLogic.getCountries()) { club, countries ->
            this.countries = countries
            createModel(club, countries.find { it.code == club.country })
        }
            .handleThreads()
            .doOnNext { modelSubject.onNext(it) }
            .withLoading()
    }

    override fun setRuledAccepted(accepted: Boolean) {
        modelSubject.update { it.copy(rulesAccepted = accepted) }
    }

    override fun setCountryCode(code: String) {
        // An unknown code leaves the mask unchanged.
        val country = countries.find { it.code == code } ?: return
        modelSubject.update { it.copy(phoneMask = country.toPhoneMask()) }
    }

    override fun login(email: String, password: String) {
        modelSubject.update { it.copy(isLoading = true) }
        accountLogic.login(email, password)
            .handleThreads()
            .doOnNext { view?.onAuthSuccess(false) }
            .withLoading()
    }

    override fun recoverAccount(phone: String, type: String) {
        modelSubject.update { it.copy(isLoading = true) }
        accountLogic.requestCode(phone, type)
            .handleThreads()
            .doOnNext { view?.goToSmsCode() }
            .withLoading()
    }

    private fun <T> Observable<T>.withLoading() {
        // doOnTerminate runs on completion and on error alike, so the loading flag is cleared
        // after either outcome. The subscription is not stored.
        doOnTerminate { modelSubject.update { it.copy(isLoading = false) } }
            .subscribe(PresenterRxObserver())
    }

    private fun createModel(club: ClubJson, country: CountryJson?): AuthViewModel {
        // Auth types without an id are dropped; a missing order counts as 0.
        val types = club.authTypes.orEmpty().mapNotNull { type ->
            type.id?.let { AuthViewModel.AuthType(it, type.order ?: 0) }
        }
        val ids = types.map { it.id }
        val rulesUrl = club.rulesUrl.orEmpty()
        return AuthViewModel(
            state = when {
                ids.any { it in INGOING } -> "state_form_ingoing"
                ids.any { it in OUTGOING } -> "state_form_outgoing"
                else -> "state_no_variants"
            },
            clubTitle = club.title.orEmpty(),
            isSingleClub = club.isSingleClub ?: true,
            loyaltyRulesUrl = rulesUrl,
            rulesAccepted = rulesUrl.isBlank(),
            authTypes = AuthViewModel.AuthTypes(types),
            registrationUrl = club.registrationUrl.orEmpty(),
            phoneMask = country?.toPhoneMask() ?: PhoneMask("", "")
        )
    }

    private fun CountryJson.toPhoneMask() = PhoneMask(prefix.orEmpty(), mask.orEmpty())

    private companion object {
        val INGOING = setOf("sms", "call", "whats_app", "email")
        val OUTGOING = setOf("outgoing_call", "outgoing_telegram", "outgoing_whatsapp")
    }
}
