/*
 * Hides the soft keyboard when a screen's activity pauses. It registers an application-wide
 * activity callback that reacts only to the owner's activity. The fragment whose view is used can
 * be set separately, at any time, because the callback reads it when the pause happens.
 */
package com.elsanor.mobifitnessdemo.ui.utils

import android.app.*
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * Hides the keyboard of the fragment's view whenever the owner's activity pauses; it stops
 * listening once that activity is destroyed.
 */
class KeyboardHelper {
    /**
     * Read at each pause, not at registration; while it is null, nothing is hidden.
     */
    private var fragment: Fragment? = null

    fun setFragment(fragment: Fragment): KeyboardHelper = apply { this.fragment = fragment }

    fun setLifecycleOwner(owner: Fragment): KeyboardHelper = apply {
        // With no activity yet, nothing is registered and the call has no effect.
        val activity = owner.activity ?: return@apply
        // Each call registers one more callback on the application.
        activity.application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityPaused(a: Activity) {
                // Compared by identity, so pauses of other activities in the app are ignored.
                if (a === activity) fragment?.view?.let { hideKeyboard(it) }
            }

            override fun onActivityDestroyed(a: Activity) {
                // Unregisters itself, so the application stops holding this callback and, through
                // it, the activity.
                if (a === activity) a.application.unregisterActivityLifecycleCallbacks(this)
            }

            override fun onActivityCreated(a: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(a: Activity) {}
            override fun onActivityResumed(a: Activity) {}
            override fun onActivityStopped(a: Activity) {}
            override fun onActivitySaveInstanceState(a: Activity, outState: Bundle) {}
        })
    }

    companion object {
        /**
         * Flags of 0 hide the keyboard however it was shown, using the window token of the given
         * view.
         */
        fun hideKeyboard(view: View) {
            (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .hideSoftInputFromWindow(view.windowToken, 0)
        }
    }
}
