/*
 * Base types for the MVP screens: a view that can show errors, and a presenter that keeps at most
 * one attached view and sends stream errors to it.
 */
package com.elsanor.mobifitnessdemo.mvp

import com.elsanor.mobifitnessdemo.domain.model.logic.AccountLogic
import rx.Subscriber

interface MvpView {
    fun showError(error: Throwable)
}

interface MvpPresenter<V : MvpView> {
    fun attachView(view: V)
    fun detachView()
}

abstract class BaseAppPresenter<V : MvpView>(protected val accountLogic: AccountLogic) : MvpPresenter<V> {

    var view: V? = null
        private set

    override fun attachView(view: V) {
        this.view = view
        // The view is set before the hook runs, so subclasses can use it in onViewAttached.
        onViewAttached()
    }

    override fun detachView() {
        // The hook runs while the view is still set; the view is cleared afterwards.
        onViewDetached()
        view = null
    }

    open fun onViewAttached() {}

    open fun onViewDetached() {}

    /**
     * Ignores values and completion. An inner class, so an error goes to whichever view is
     * attached when it happens, or nowhere if none is.
     */
    inner class PresenterRxObserver<T> : Subscriber<T>() {
        override fun onNext(t: T) {}

        override fun onCompleted() {}

        override fun onError(e: Throwable) {
            view?.showError(e)
        }
    }
}
