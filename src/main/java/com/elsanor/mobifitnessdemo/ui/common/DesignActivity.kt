/*
 * One activity hosts every screen. The component extra in the intent picks a fragment, and all
 * intent extras are merged into that fragment's arguments. The fragment then fills the window's
 * content area. Screens read their inputs back from those arguments, under the EXTRA_ keys shared
 * with the launch helpers.
 */
package com.elsanor.mobifitnessdemo.ui.common

import android.app.Activity
import android.app.Fragment
import android.os.Bundle
import com.elsanor.mobifitnessdemo.ui.fragment.*

/** Hosts the screen of the component named in the intent; others close with RESULT_CANCELED. */
class DesignActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the fragment manager restores the fragment already added, so adding
        // another here would stack a second copy on top.
        if (savedInstanceState != null) return
        // An intent without a component extra opens the sign-in screen.
        val component = intent.getStringExtra(EXTRA_COMPONENT) ?: "authorization"
        val fragment = createFragment(component)
        if (fragment == null) {
            setResult(RESULT_CANCELED)
            finish()
            return
        }
        // Arguments already set by a factory are kept; otherwise a bundle holding the screen name
        // is made. Intent extras are copied over either one, so a key present in both takes the
        // intent's value.
        fragment.arguments = (fragment.arguments ?: DesignFragment.getArgBundle(component))
            .apply { intent.extras?.let { putAll(it) } }
        // commit runs later on the main thread, so the fragment is not yet attached when onCreate
        // returns.
        fragmentManager.beginTransaction().replace(android.R.id.content, fragment).commit()
    }

    // Maps a component name to a new fragment. Any name not listed gives null, and onCreate then
    // closes the activity.
    private fun createFragment(component: String): Fragment? = when (component) {
        "authorization" -> AuthFragment.newInstance(component)
        "sms_code" -> ConfirmSmsFragment()
        "web" -> WebFragment()
        "barcode" -> BarcodeFragment()
        "user_cards" -> UserCardsFragment()
        "rent_slots" -> RentSelectSlotsFragment()
        "payment_form" -> PaymentFormFragment()
        else -> null
    }
}
