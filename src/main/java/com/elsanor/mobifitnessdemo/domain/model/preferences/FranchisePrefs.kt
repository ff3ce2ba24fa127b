/*
 * Caches the club's customer scheme, welcome button action and design choices, so later screens
 * can read them without a request.
 */
package com.elsanor.mobifitnessdemo.domain.model.preferences

import android.content.Context
import com.elsanor.mobifitnessdemo.api.network.json.ClubJson

class FranchisePrefs(context: Context) {
    private val prefs = context.getSharedPreferences("franchise", Context.MODE_PRIVATE)

    val customerScheme: Set<String> get() = prefs.getStringSet("customerScheme", emptySet()).orEmpty()

    /**
     * Null when no action was saved.
     */
    val welcomeScreenInfo: WelcomeScreenInfo?
        get() = prefs.getString("welcomeButtonAction", null)?.let { WelcomeScreenInfo(it) }

    /**
     * Defaults to "canvas" when nothing is stored.
     */
    val designStyle: String get() = prefs.getString("designStyle", "canvas").orEmpty()

    val designVariant: String get() = prefs.getString("designVariant", "").orEmpty()

    fun save(club: ClubJson) {
        prefs.edit()
            .putStringSet("customerScheme", club.customerScheme.orEmpty().toSet())
            .putString("welcomeButtonAction", club.welcomeButtonAction)
            .putString("designStyle", club.designStyle)
            .putString("designVariant", club.designVariant)
            .apply()
    }

    data class WelcomeScreenInfo(val buttonAction: String?)
}
