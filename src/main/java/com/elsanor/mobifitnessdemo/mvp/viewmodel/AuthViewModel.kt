/*
 * Immutable snapshot of the sign-in screen. Every default describes the screen before data
 * arrives: state "state_prepare", not loading, no auth types and a blank phone mask.
 */
package com.elsanor.mobifitnessdemo.mvp.viewmodel

import com.elsanor.mobifitnessdemo.ui.widgets.phone.PhoneMask

data class AuthViewModel(
    val state: String = "state_prepare",
    val isLoading: Boolean = false,
    val clubTitle: String = "",
    val isSingleClub: Boolean = true,
    val loyaltyRulesUrl: String = "",
    val rulesAccepted: Boolean = false,
    val authTypes: AuthTypes = AuthTypes(emptyList()),
    val registrationUrl: String = "",
    val phoneMask: PhoneMask = PhoneMask("", "")
) {
    data class AuthTypes(val types: List<AuthType>)

    data class AuthType(val id: String, val order: Int)

    companion object {
        /**
         * One shared instance holding every default. As a data class it equals any freshly built
         * AuthViewModel().
         */
        val EMPTY = AuthViewModel()
    }
}
