/*
 * Actions of the sign-in screen: load data, accept rules, pick a country, log in with email, or
 * request a recovery code.
 */
package com.elsanor.mobifitnessdemo.mvp.presenter

import com.elsanor.mobifitnessdemo.mvp.MvpPresenter
import com.elsanor.mobifitnessdemo.mvp.view.AuthView

interface AuthPresenter : MvpPresenter<AuthView> {
    fun loadData()
    fun setRuledAccepted(accepted: Boolean)
    fun setCountryCode(code: String)
    fun login(email: String, password: String)
    fun recoverAccount(phone: String, type: String)
}
