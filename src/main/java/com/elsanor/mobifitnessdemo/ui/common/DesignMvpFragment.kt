/*
 * Ties a hosted screen to its presenter. The presenter is created by component name on first use
 * and treats this fragment as its view from onScreenReady until onDestroyView.
 */
package com.elsanor.mobifitnessdemo.ui.common

import com.elsanor.mobifitnessdemo.mvp.MvpPresenter
import com.elsanor.mobifitnessdemo.mvp.MvpView

abstract class DesignMvpFragment<V : MvpView, P : MvpPresenter<V>> : DesignFragment() {

    @Suppress("UNCHECKED_CAST")
    val presenter: P by lazy { app.createPresenter(componentName) as P }

    @Suppress("UNCHECKED_CAST")
    override fun onScreenReady() {
        super.onScreenReady()
        // Attached only after the view exists, because attaching can start loads whose results
        // touch views set up in onViewCreated, as UserCardsPresenter does.
        presenter.attachView(this as V)
    }

    override fun onDestroyView() {
        // Detached before super tears the view down.
        presenter.detachView()
        super.onDestroyView()
    }
}
