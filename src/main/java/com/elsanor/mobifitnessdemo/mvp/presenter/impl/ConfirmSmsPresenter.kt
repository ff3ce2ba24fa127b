/*
 * Confirms the phone code and tells the view which way the flow goes: signed in, or on to
 * registration with the data the server sent.
 */
package com.elsanor.mobifitnessdemo.mvp.presenter.impl

import com.elsanor.mobifitnessdemo.domain.model.logic.AccountLogic
import com.elsanor.mobifitnessdemo.domain.model.logic.impl.handleThreads
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter
import com.elsanor.mobifitnessdemo.mvp.MvpView

interface ConfirmSmsView : MvpView {
    fun onSignedIn()
    fun onRegistrationRequired(registrationData: String)
}

class ConfirmSmsPresenter(accountLogic: AccountLogic) : BaseAppPresenter<ConfirmSmsView>(accountLogic) {

    fun confirm(phone: String, code: String) {
        accountLogic.confirmCode(phone, code)
            .handleThreads()
            .doOnNext {
                // A customer id means AccountLogic has already saved the session. Without one,
                // missing registration data is passed on as an empty string.
                if (it.customerId != null) view?.onSignedIn() else view?.onRegistrationRequired(it.registrationData.orEmpty())
            }
            .subscribe(PresenterRxObserver())
    }
}
