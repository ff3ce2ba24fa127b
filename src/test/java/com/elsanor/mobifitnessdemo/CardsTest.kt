/*
 * Checks that tapping each of the customer's two cards opens the barcode screen with its number, a
 * drawn image and a title. The titles differ from the server's Club card and Gym pass, so the
 * shown title does not come from the card's title field. Only the second card, a pass, sets
 * isPass.
 */
package com.elsanor.mobifitnessdemo

import android.widget.*
import com.elsanor.mobifitnessdemo.api.network.json.CustomerJson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import com.elsanor.mobifitnessdemo.ui.common.DesignActivity

class CardsTest : AppTest() {
    @Test
    fun tapOnACardShowsItsBarcode() {
        app.accountPrefs.save(CustomerJson("100", null, null))
        val cards = start("user_cards")
        val list = cards.findViewById<ListView>(R.id.userCardsList)
        await { list.adapter.count == 2 }
        for ((position, number, title) in listOf(Triple(0, "1234 5678", "Card number"), Triple(1, "P-0001", "Club pass"))) {
            shadowOf(list).performItemClick(position)
            val intent = shadowOf(cards).nextStartedActivity
            assertEquals(position == 1, intent.getBooleanExtra("isPass", false))
            val barcode = Robolectric.buildActivity(DesignActivity::class.java, intent).setup().get()
            assertEquals(number, barcode.findViewById<TextView>(R.id.barcodeNumberView).text)
            assertEquals(title, barcode.findViewById<TextView>(R.id.barcodeTitleView).text)
            assertNotNull(barcode.findViewById<ImageView>(R.id.barcodeImageView).drawable)
        }
    }
}
