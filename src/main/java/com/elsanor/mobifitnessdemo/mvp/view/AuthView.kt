/*
 * Callbacks of the sign-in screen: redraw from loaded data, report a finished sign-in and whether
 * it went through SMS, or move on to outgoing auth or SMS code entry.
 */
package com.elsanor.mobifitnessdemo.mvp.view

import com.elsanor.mobifitnessdemo.mvp.MvpView
import com.elsanor.mobifitnessdemo.mvp.viewmodel.AuthViewModel

interface AuthView : MvpView {
    fun onDataLoaded(model: AuthViewModel)
    fun onAuthSuccess(isFromSms: Boolean)
    fun goToOutgoingAuth(method: String, phone: String)
    fun goToSmsCode()
}
