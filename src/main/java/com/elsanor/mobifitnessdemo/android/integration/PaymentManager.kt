/*
 * Describes the payment properties for a Google Pay request as a sealed hierarchy with one case.
 */
package com.elsanor.mobifitnessdemo.android.integration

/** The data a Google Pay request would need; Google Pay itself is not part of this app. */
interface PaymentManager {
    sealed class PaymentProperties {
        data class GooglePay(val amount: Number, val currency: String) : PaymentProperties()
    }
}
