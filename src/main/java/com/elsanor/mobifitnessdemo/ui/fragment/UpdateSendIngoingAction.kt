package com.elsanor.mobifitnessdemo.ui.fragment

import android.view.View

internal class UpdateSendIngoingAction(private val enable: Boolean) : Function1<View, Unit> {
	override fun invoke(item: View) {
		item.isEnabled = enable
		// Disabled views are dimmed to 40% opacity so their state stays visible.
		item.alpha = if (enable) 1f else .4f
	}
}
