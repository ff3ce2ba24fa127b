package com.elsanor.mobifitnessdemo

import android.app.Activity
import android.app.AlertDialog
import android.view.View
import android.widget.ListView
import com.elsanor.mobifitnessdemo.ui.common.DesignActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

class RentTest : AppTest() {
    private lateinit var screen: DesignActivity
    private val list get() = screen.findViewById<ListView>(R.id.rentSlotsList)

    private fun selected() = (0 until list.adapter.count).filter { (list.adapter.getItem(it) as String).startsWith("✓") }

    private fun tap(position: Int, expected: List<Int>) {
        shadowOf(list).performItemClick(position)
        Thread.sleep(200)
        await { selected() == expected }
    }

    private fun open() {
        screen = start("rent_slots")
        await { list.adapter.count == 28 }
    }

    @Test
    fun selectsSlotsAndKeepsThemAsTheRecentTemplate() {
        open()
        // One tap selects two slots, the 60-minute minimum.
        tap(0, listOf(0, 1))
        screen.findViewById<View>(R.id.rentCommitButton).performClick()
        await { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals(2, app.rentLogic.getRecentTemplate().toBlocking().first().slots.size)
    }

    @Test
    fun selectionRules() {
        open()
        // Slot 27 is the last one, at 21:30, and tapping it selects nothing.
        tap(27, listOf())
        tap(4, listOf(4, 5))
        tap(10, listOf(4, 5, 10, 11))
        // Tapping inside the second range clears that whole range.
        tap(11, listOf(4, 5))
        tap(10, listOf(4, 5, 10, 11))
        screen.findViewById<View>(R.id.rentDetailsButton).performClick()
        val dialog = ShadowAlertDialog.getLatestDialog() as AlertDialog
        // The details dialog lists one entry per range, and picking the first leaves only 10 and
        // 11.
        assertEquals(2, dialog.listView.adapter.count)
        shadowOf(dialog).clickOnItem(0)
        await { selected() == listOf(10, 11) }
        screen.findViewById<View>(R.id.rentNextDayButton).performClick()
        // The next day starts with nothing selected, and its first tap again gives one range.
        await { selected().isEmpty() }
        tap(0, listOf(0, 1))
        screen.findViewById<View>(R.id.rentDetailsButton).performClick()
        assertEquals(2, (ShadowAlertDialog.getLatestDialog() as AlertDialog).listView.adapter.count)
    }

    @Test
    fun showsALoadError() {
        server.stop()
        start("rent_slots")
        await { ShadowToast.getTextOfLatestToast() == app.getString(R.string.error_external) }
    }
}
