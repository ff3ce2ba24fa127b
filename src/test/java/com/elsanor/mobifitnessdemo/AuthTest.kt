package com.elsanor.mobifitnessdemo

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.elsanor.mobifitnessdemo.ui.common.DesignActivity
import com.elsanor.mobifitnessdemo.ui.widgets.AppPrefixedEditTextLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

class AuthTest : AppTest() {

    private fun DesignActivity.button(id: Int) = findViewById<Button>(id)
    private fun DesignActivity.phone() = findViewById<AppPrefixedEditTextLayout>(R.id.authPhoneField)

    private fun openSmsScreen(phone: String): Pair<DesignActivity, Intent> {
        val auth = start("authorization")
        await { auth.button(R.id.ingoing_sms).visibility == View.VISIBLE }
        auth.phone().getFieldView().setText(phone)
        auth.findViewById<View>(R.id.authAcceptRulesCheckbox).performClick()
        await { auth.button(R.id.ingoing_sms).isEnabled }
        auth.button(R.id.ingoing_sms).performClick()
        await { shadowOf(auth).peekNextStartedActivityForResult() != null }
        return auth to shadowOf(auth).nextStartedActivityForResult.intent
    }

    private fun confirm(smsIntent: Intent, code: String): DesignActivity {
        val sms = Robolectric.buildActivity(DesignActivity::class.java, smsIntent).setup().get()
        sms.findViewById<EditText>(R.id.smsCodeField).setText(code)
        sms.findViewById<View>(R.id.smsConfirmButton).performClick()
        return sms
    }

    @Test
    fun signsInWithPhoneCode() {
        val (auth, smsIntent) = openSmsScreen("9001234567")
        assertEquals("sms_code", smsIntent.getStringExtra("component"))
        assertEquals("+7 (900) 123-45-67", smsIntent.getStringExtra("phone"))
        val sms = confirm(smsIntent, server.sentCodes.getValue("79001234567"))
        await { sms.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(sms).resultCode)
        shadowOf(auth).receiveResult(smsIntent, Activity.RESULT_OK, null)
        assertTrue(auth.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(auth).resultCode)
    }

    @Test
    fun unknownPhoneGoesToRegistrationAndWrongCodeIsShown() {
        val (auth, smsIntent) = openSmsScreen("9990000000")
        val code = server.sentCodes.getValue("79990000000")
        val wrong = confirm(smsIntent, "0")
        await { ShadowToast.getTextOfLatestToast() == app.getString(R.string.error_wrong_code) }
        assertFalse(wrong.isFinishing)
        val sms = confirm(smsIntent, code)
        await { sms.isFinishing }
        assertEquals(1, shadowOf(sms).resultCode)
        shadowOf(auth).receiveResult(smsIntent, 1, shadowOf(sms).resultIntent)
        val registration = shadowOf(auth).nextStartedActivityForResult.intent
        assertEquals("registration", registration.getStringExtra("component"))
        assertEquals("79990000000", registration.getStringExtra("extraData"))
    }

    @Test
    fun buttonsNeedRulesAndFullMask() {
        val auth = start("authorization")
        val sms = auth.button(R.id.ingoing_sms)
        await { sms.visibility == View.VISIBLE }
        auth.phone().getFieldView().setText("900123456")
        assertEquals("(900) 123-45-6", auth.phone().getFieldView().text.toString())
        auth.findViewById<View>(R.id.authAcceptRulesCheckbox).performClick()
        await { !auth.findViewById<View>(R.id.authProgressBar).isShown }
        assertFalse(sms.isEnabled)
        assertEquals(0.4f, sms.alpha)
        auth.phone().getPrefixView().performClick()
        await { ShadowAlertDialog.getLatestDialog() != null }
        val dialog = ShadowAlertDialog.getLatestDialog() as AlertDialog
        await { dialog.listView.adapter.count == 2 }
        shadowOf(dialog).clickOnItem(1)
        await { auth.phone().getPrefixView().text == "+375" }
        auth.phone().getFieldView().setText("291234567")
        assertTrue(sms.isEnabled)
        auth.findViewById<View>(R.id.authAcceptRulesCheckbox).performClick()
        await { !sms.isEnabled }
    }

    @Test
    fun stateFollowsTheClubsMethods() {
        app.clubPrefs.id = 3
        val outgoing = start("authorization")
        val buttons = outgoing.findViewById<LinearLayout>(R.id.outgoing_buttons_layout)
        await { buttons.childCount == 2 }
        assertEquals(R.id.outgoing_telegram, buttons.getChildAt(0).id)
        assertEquals(View.GONE, outgoing.button(R.id.ingoing_sms).visibility)
        app.clubPrefs.id = 4
        val none = start("authorization")
        val title = none.findViewById<TextView>(R.id.authTitleView)
        await { title.text == app.getString(R.string.message_no_auth_types) }
        assertFalse(none.phone().isShown)
    }

    @Test
    fun signsInWithEmail() {
        app.clubPrefs.id = 2
        val auth = start("authorization")
        val email = auth.button(R.id.ingoing_email)
        await { email.visibility == View.VISIBLE }
        assertFalse(auth.phone().isShown)
        auth.findViewById<EditText>(R.id.authEmailField).setText("anna@example.com")
        assertFalse(email.isEnabled)
        auth.findViewById<EditText>(R.id.authPasswordField).setText("wrong")
        email.performClick()
        await { ShadowToast.getTextOfLatestToast() == app.getString(R.string.error_wrong_credentials) }
        auth.findViewById<EditText>(R.id.authPasswordField).setText("secret")
        await { email.visibility == View.VISIBLE }
        email.performClick()
        await { auth.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(auth).resultCode)
        assertTrue(app.accountPrefs.isLoggedIn)
    }
}
