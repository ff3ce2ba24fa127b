package com.elsanor.mobifitnessdemo

import android.app.Activity.RESULT_OK
import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.*
import com.elsanor.mobifitnessdemo.ui.common.DesignActivity
import com.elsanor.mobifitnessdemo.ui.widgets.AppPrefixedEditTextLayout
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

class AuthTest : AppTest() {
    private lateinit var auth: DesignActivity
    private fun <T : View> view(id: Int): T = auth.findViewById(id)
    private val phone get() = view<AppPrefixedEditTextLayout>(R.id.authPhoneField)
    private val sms get() = view<Button>(R.id.ingoing_sms)

    /**
     * Opening is done once the view given by shown is visible.
     */
    private fun open(clubId: Long, shown: Int) {
        app.clubPrefs.id = clubId
        auth = start("authorization")
        await { view<View>(shown).visibility == View.VISIBLE }
    }

    /**
     * Types the number, ticks the rules box and taps the SMS button, then returns the intent of
     * the code screen it starts. The server keeps the sent code under the digits of the prefix and
     * the field together.
     */
    private fun requestCode(number: String): Intent {
        open(1, R.id.ingoing_sms)
        phone.getFieldView().setText(number)
        view<View>(R.id.authAcceptRulesCheckbox).performClick()
        await { sms.isEnabled }
        sms.performClick()
        await { shadowOf(auth).peekNextStartedActivityForResult() != null }
        return shadowOf(auth).nextStartedActivityForResult.intent
    }

    private fun confirm(smsIntent: Intent, code: String): DesignActivity {
        val screen = Robolectric.buildActivity(DesignActivity::class.java, smsIntent).setup().get()
        screen.findViewById<EditText>(R.id.smsCodeField).setText(code)
        screen.findViewById<View>(R.id.smsConfirmButton).performClick()
        return screen
    }

    private fun awaitToast(resId: Int) = await { ShadowToast.getTextOfLatestToast() == app.getString(resId) }

    @Test
    fun signsInWithPhoneCode() {
        val smsIntent = requestCode("9001234567")
        // The code screen receives the formatted phone: the prefix, a space, then the ten digits
        // shaped by (###) ###-##-##.
        assertEquals("+7 (900) 123-45-67", smsIntent.getStringExtra("phone"))
        val screen = confirm(smsIntent, server.sentCodes.getValue("79001234567"))
        await { screen.isFinishing }
        shadowOf(auth).receiveResult(smsIntent, shadowOf(screen).resultCode, null)
        assertEquals(RESULT_OK, shadowOf(auth).resultCode)
        assertTrue(auth.isFinishing)
    }

    @Test
    fun unknownPhoneGoesToRegistration() {
        val smsIntent = requestCode("9990000000")
        val code = server.sentCodes.getValue("79990000000")
        // A wrong code leaves the sent code stored, because the server removes it only on a match,
        // so the right code still works next.
        confirm(smsIntent, "0")
        awaitToast(R.string.error_wrong_code)
        val screen = confirm(smsIntent, code)
        await { screen.isFinishing }
        shadowOf(auth).receiveResult(smsIntent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        // The server answers an unknown phone with registrationData, which reaches the next screen
        // as extraData.
        assertEquals("79990000000", shadowOf(auth).nextStartedActivityForResult.intent.getStringExtra("extraData"))
    }

    @Test
    fun buttonsNeedRulesAndAFilledMask() {
        open(1, R.id.ingoing_sms)
        view<View>(R.id.authAcceptRulesCheckbox).performClick()
        phone.getFieldView().setText("9001234567")
        await { sms.isEnabled }
        // Nine digits leave the Russian mask's tenth '#' empty, so the button dims to 0.4 and is
        // disabled.
        phone.getFieldView().setText("900123456")
        assertEquals("(900) 123-45-6", phone.getFieldView().text.toString())
        assertEquals(0.4f, sms.alpha)
        assertFalse(sms.isEnabled)
        phone.getPrefixView().performClick()
        await { (ShadowAlertDialog.getLatestDialog() as AlertDialog?)?.listView?.adapter?.count == 2 }
        shadowOf(ShadowAlertDialog.getLatestDialog() as AlertDialog).clickOnItem(1)
        // Belarus's mask (##) ###-##-## needs only nine digits, so the same field now fills it.
        await { phone.getPrefixView().text == "+375" && sms.isEnabled }
        view<View>(R.id.authAcceptRulesCheckbox).performClick()
        await { !sms.isEnabled }
    }

    @Test
    fun statesFollowTheClubsMethods() {
        open(3, R.id.outgoing_telegram)
        // Club 3 orders outgoing_telegram first and has no sms method.
        assertEquals(R.id.outgoing_telegram, view<LinearLayout>(R.id.outgoing_buttons_layout).getChildAt(0).id)
        assertEquals(View.GONE, sms.visibility)
        view<View>(R.id.authClubField).performClick()
        // The club id is set before the result is delivered, so the screen then shows club 4,
        // which has no methods.
        app.clubPrefs.id = 4
        shadowOf(auth).receiveResult(shadowOf(auth).nextStartedActivityForResult.intent, RESULT_OK, null)
        await { view<TextView>(R.id.authTitleView).text == app.getString(R.string.message_no_auth_types) }
        assertFalse(phone.isShown)
    }

    @Test
    fun signsInWithEmail() {
        open(2, R.id.ingoing_email)
        assertFalse(phone.isShown)
        assertTrue(view<View>(R.id.authRegistrationContainer).isShown)
        view<EditText>(R.id.authEmailField).setText("anna@example.com")
        // The email button stays disabled until a password is typed.
        assertFalse(view<View>(R.id.ingoing_email).isEnabled)
        view<EditText>(R.id.authPasswordField).setText("wrong")
        view<View>(R.id.ingoing_email).performClick()
        awaitToast(R.string.error_wrong_credentials)
        view<EditText>(R.id.authPasswordField).setText("secret")
        await { view<View>(R.id.ingoing_email).isShown }
        view<View>(R.id.ingoing_email).performClick()
        await { auth.isFinishing }
        assertEquals(RESULT_OK, shadowOf(auth).resultCode)
    }
}
