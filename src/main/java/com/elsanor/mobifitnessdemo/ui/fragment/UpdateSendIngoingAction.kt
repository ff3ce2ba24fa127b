/*
 * Enables or disables a view and dims it to 40% opacity when disabled.
 */
package com.elsanor.mobifitnessdemo.ui.fragment

import android.view.View

internal class UpdateSendIngoingAction(private val enable: Boolean) : (View) -> Unit {
	override fun invoke(view: View) {
		view.isEnabled = enable
		view.alpha = if (enable) 1f else .4f
	}
}
