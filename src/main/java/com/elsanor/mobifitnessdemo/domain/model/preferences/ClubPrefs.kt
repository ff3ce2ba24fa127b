/*
 * Persists the selected club id, which the account and rent requests use.
 */
package com.elsanor.mobifitnessdemo.domain.model.preferences

import android.content.Context

class ClubPrefs(context: Context) {
    private val prefs = context.getSharedPreferences("club", Context.MODE_PRIVATE)

    /**
     * Reads as 1 when no id has been stored.
     */
    var id: Long
        get() = prefs.getLong("id", 1L)
        set(value) = prefs.edit().putLong("id", value).apply()
}
