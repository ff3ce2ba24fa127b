/*
 * Handles a click on an adapter position by opening the barcode screen for that card, with the
 * title picked by item type: the PASS or CARD string, otherwise empty.
 */
package com.elsanor.mobifitnessdemo.ui.fragment

import com.elsanor.mobifitnessdemo.R
import com.elsanor.mobifitnessdemo.mvp.viewstate.UserCardsViewState
import com.elsanor.mobifitnessdemo.ui.common.startDesignBarcode

internal class ShowCardBarcode(private val adapter: UserCardsFragment.Adapter, private val fragment: UserCardsFragment) : (Int) -> Unit {
	override fun invoke(position: Int) {
		val item = adapter.items[position] as UserCardsViewState.Item
		val isPass = item.type == "PASS"
		val cardNum = item.cardNumber
		// When the fragment has no activity, such as after detaching, the click does nothing.
		fragment.activity?.let { activity ->
			val title = when (item.type) {
				"PASS" -> fragment.spellingResHelper.getString(R.string.club_pass_title)
				"CARD" -> fragment.getString(R.string.card_number)
				else -> ""
			}
			activity.startDesignBarcode(cardNum, isPass, title)
		}
	}
}
