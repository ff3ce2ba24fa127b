/*
 * Screen for entering the SMS code. It shows the phone passed in the extras and sends the phone
 * and the typed code to the presenter on confirm. It finishes its activity with a result code
 * chosen by the presenter's outcome.
 */
package com.elsanor.mobifitnessdemo.ui.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.elsanor.mobifitnessdemo.R
import com.elsanor.mobifitnessdemo.mvp.presenter.impl.ConfirmSmsPresenter
import com.elsanor.mobifitnessdemo.mvp.presenter.impl.ConfirmSmsView
import com.elsanor.mobifitnessdemo.ui.common.DesignMvpFragment
import com.elsanor.mobifitnessdemo.ui.common.EXTRA_PHONE

/**
 * Takes the code sent to the phone. Ends with RESULT_OK when the customer is signed in, or with
 * result 1 and the registration data when the phone has no customer yet.
 */
class ConfirmSmsFragment : DesignMvpFragment<ConfirmSmsView, ConfirmSmsPresenter>(), ConfirmSmsView {

    override val componentName: String = "sms_code"

    override fun getCanvasLayoutId(variant: String): Int = R.layout.component_sms_code

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Read once, so the same phone is shown and sent with every confirm.
        val phone = arguments.getString(EXTRA_PHONE).orEmpty()
        view.findViewById<TextView>(R.id.smsPhoneView).text = phone
        val codeField = view.findViewById<EditText>(R.id.smsCodeField)
        view.findViewById<View>(R.id.smsConfirmButton).setOnClickListener {
            // The code is read when the button is clicked, so the latest typed text is sent.
            presenter.confirm(phone, codeField.text.toString())
        }
    }

    /**
     * RESULT_OK without a data intent.
     */
    override fun onSignedIn() = finishWith(Activity.RESULT_OK, null)

    /**
     * RESULT_FIRST_USER is 1. The caller tells this case apart by that code and reads the data
     * with getExtraData.
     */
    override fun onRegistrationRequired(registrationData: String) =
        finishWith(Activity.RESULT_FIRST_USER, Intent().putExtra(EXTRA_REGISTRATION_DATA, registrationData))

    /**
     * Does nothing once the fragment is no longer attached to an activity.
     */
    private fun finishWith(resultCode: Int, data: Intent?) {
        activity?.run {
            setResult(resultCode, data)
            finish()
        }
    }

    companion object {
        private const val EXTRA_REGISTRATION_DATA = "registrationData"

        /**
         * Gives an empty string when the result had no data or no registration extra, as after
         * RESULT_OK.
         */
        fun getExtraData(data: Intent?): String = data?.getStringExtra(EXTRA_REGISTRATION_DATA).orEmpty()
    }
}
