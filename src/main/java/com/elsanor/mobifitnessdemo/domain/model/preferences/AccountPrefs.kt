/*
 * Stores the signed-in customer's id and settings in private preferences. A non-empty id is what
 * isLoggedIn means.
 */
package com.elsanor.mobifitnessdemo.domain.model.preferences

import android.content.Context
import com.elsanor.mobifitnessdemo.api.network.json.CustomerJson

class AccountPrefs(context: Context) {
    private val prefs = context.getSharedPreferences("account", Context.MODE_PRIVATE)

    val customerId: String get() = prefs.getString("customerId", "").orEmpty()

    val isLoggedIn: Boolean get() = customerId.isNotEmpty()

    /**
     * Each entry is stored as "key=value" and split at the first '=', so "a=b=c" reads back as key
     * "a" with value "b=c".
     */
    fun getSettings(): Map<String, String> =
        prefs.getStringSet("settings", emptySet()).orEmpty()
            .associate { it.substringBefore('=') to it.substringAfter('=') }

    /** Keeps a signed-in customer; an answer without a customer changes nothing. */
    fun save(customer: CustomerJson) {
        val id = customer.customerId ?: return
        // apply writes asynchronously, but getters on this instance already see the new values.
        prefs.edit()
            .putString("customerId", id)
            .putStringSet("settings", customer.settings.orEmpty().map { (k, v) -> "$k=$v" }.toSet())
            .apply()
    }
}
