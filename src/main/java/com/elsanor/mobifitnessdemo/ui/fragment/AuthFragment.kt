/*
 * Drives a sign-in screen whose layout follows a state string in the AuthViewModel that the
 * presenter passes to onDataLoaded. Each state maps to a StateActionHolder that renders the form,
 * refreshes the send buttons when input changes, and confirms the chosen method. Ingoing methods
 * go through the presenter (email login or phone recovery), while outgoing methods open another
 * screen directly. Results of the screens it launches come back through onActivityResult, which
 * chains registration, the welcome screen and the profile update. Every path that completes ends
 * in onAuthFinished, which finishes the host activity with RESULT_OK. Views must be bound in
 * onViewCreated before listeners are attached, and data is requested only once onScreenReady
 * fires.
 */
package com.elsanor.mobifitnessdemo.ui.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.Group

import com.elsanor.mobifitnessdemo.R
import com.elsanor.mobifitnessdemo.mvp.presenter.AuthPresenter
import com.elsanor.mobifitnessdemo.mvp.view.AuthView
import com.elsanor.mobifitnessdemo.mvp.viewmodel.AuthViewModel
import com.elsanor.mobifitnessdemo.ui.common.DesignFragment
import com.elsanor.mobifitnessdemo.ui.common.DesignMvpFragment
import com.elsanor.mobifitnessdemo.ui.common.startDesignAuthOutgoing
import com.elsanor.mobifitnessdemo.ui.common.startDesignClubList
import com.elsanor.mobifitnessdemo.ui.common.startDesignNavigation
import com.elsanor.mobifitnessdemo.ui.common.startDesignRefilling
import com.elsanor.mobifitnessdemo.ui.common.startDesignRegistration
import com.elsanor.mobifitnessdemo.ui.common.startDesignRegistrationWelcome
import com.elsanor.mobifitnessdemo.ui.common.startDesignSmsCode
import com.elsanor.mobifitnessdemo.ui.common.startDesignWeb
import com.elsanor.mobifitnessdemo.ui.common.startWebExternal
import com.elsanor.mobifitnessdemo.ui.dialog.CountrySelectionBottomSheetDialogFragment
import com.elsanor.mobifitnessdemo.ui.utils.KeyboardHelper
import com.elsanor.mobifitnessdemo.ui.widgets.AppIconCheckableView
import com.elsanor.mobifitnessdemo.ui.widgets.AppPrefixedEditTextLayout
import com.elsanor.mobifitnessdemo.ui.widgets.AppUnderlinedTextView
import com.elsanor.mobifitnessdemo.ui.widgets.phone.PhoneFieldController
import com.elsanor.mobifitnessdemo.utils.ProfileUtils
import com.elsanor.mobifitnessdemo.utils.SimpleTextWatcher

/**
 * Acts both as the MVP view for AuthPresenter and as the listener that receives the country picked
 * in the bottom-sheet dialog.
 */
class AuthFragment : DesignMvpFragment<AuthView, AuthPresenter>(), AuthView,
    CountrySelectionBottomSheetDialogFragment.OnFragmentListener {

    companion object {
        /**
         * Dialog id handed to the country dialog and matched again in onSingleChoiceDialogResult,
         * so the two must stay equal.
         */
        private const val DIALOG_COUNTRY = 1

        /**
         * Request codes that onActivityResult switches on; each value must stay distinct, or a
         * result would be routed to the wrong handler.
         */
        private const val REQUEST_SEND_SMS = 1
        private const val REQUEST_REGISTRATION = 2
        private const val REQUEST_WELCOME_SCREEN = 3
        private const val REQUEST_CHANGE_CLUB = 4
        private const val REQUEST_UPDATE_PROFILE = 5
        private const val REQUEST_OUTGOING_AUTH = 6

        /**
         * Variant keys for the two layout sets; any other variant string falls back to the first
         * set in both layout getters.
         */
        private const val VARIANT_MAIN1 = "main1"
        private const val VARIANT_MAIN2 = "main2"

        fun newInstance(screenName: String): AuthFragment =
            AuthFragment().apply {
                // The screen name is packed into the argument bundle by the base class helper, so
                // the fragment survives recreation with its arguments.
                arguments = DesignFragment.getArgBundle(screenName)
            }
    }

    override val componentName: String = "authorization"

    override fun getCanvasLayoutId(variant: String): Int = when (variant) {
        VARIANT_MAIN1 -> R.layout.component_auth_1_canvas
        VARIANT_MAIN2 -> R.layout.component_auth_2_canvas
        else -> R.layout.component_auth_1_canvas
    }

    override fun getCardsLayoutId(variant: String): Int = when (variant) {
        VARIANT_MAIN1 -> R.layout.component_auth_1_cards
        VARIANT_MAIN2 -> R.layout.component_auth_2_cards
        else -> R.layout.component_auth_1_cards
    }

    /**
     * Every render and validation method reads this field. It holds AuthViewModel.EMPTY until the
     * first onDataLoaded and is replaced as a whole on each later call.
     */
    private var model: AuthViewModel = AuthViewModel.EMPTY

    // form fields
    private lateinit var authProgressBar: ProgressBar
    private lateinit var authTitleView: TextView
    private lateinit var authPhoneGroup: Group
    private lateinit var authPhoneField: AppPrefixedEditTextLayout
    private lateinit var authEmailGroup: Group
    private lateinit var authEmailField: EditText
    private lateinit var authPasswordField: EditText
    private lateinit var authClubGroup: Group
    private lateinit var authClubField: AppUnderlinedTextView
    private lateinit var authRulesLinkView: TextView
    private lateinit var authAcceptRulesCheckbox: AppIconCheckableView
    private lateinit var authRegistrationContainer: View
    private lateinit var authRegistrationLinkView: TextView
    private lateinit var authAcceptRulesGroup: Group

    // ingoing buttons
    private lateinit var ingoingCall: Button
    private lateinit var ingoingSms: Button
    private lateinit var ingoingEmail: Button
    private lateinit var ingoingWhatsApp: Button

    private lateinit var availableMethods: TextView

    // outgoing buttons
    private lateinit var outgoingCall: Button
    private lateinit var outgoingTelegram: Button
    private lateinit var outgoingWhatsapp: Button

    private lateinit var phoneFieldController: PhoneFieldController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        KeyboardHelper().setFragment(this).setLifecycleOwner(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // form fields
        authRegistrationContainer = view.findViewById(R.id.authRegistrationContainer)
        authRegistrationLinkView = view.findViewById(R.id.authRegistrationLinkView)
        authPhoneField = view.findViewById(R.id.authPhoneField)
        authEmailField = view.findViewById(R.id.authEmailField)
        authPasswordField = view.findViewById(R.id.authPasswordField)
        authClubField = view.findViewById(R.id.authClubField)
        authRulesLinkView = view.findViewById(R.id.authRulesLinkView)
        authAcceptRulesCheckbox = view.findViewById(R.id.authAcceptRulesCheckbox)
        authTitleView = view.findViewById(R.id.authTitleView)
        authClubGroup = view.findViewById(R.id.authClubGroup)
        authEmailGroup = view.findViewById(R.id.authEmailGroup)
        authAcceptRulesGroup = view.findViewById(R.id.authAcceptRulesGroup)
        authProgressBar = view.findViewById(R.id.authProgressBar)
        authPhoneGroup = view.findViewById(R.id.authPhoneGroup)

        // Wraps the prefix and input views of the phone layout. It must exist before
        // initListeners, because the outgoing click handlers read the phone from it.
        phoneFieldController =
            PhoneFieldController(authPhoneField.getPrefixView(), authPhoneField.getFieldView())

        // initViews binds the method buttons that initListeners then uses; reversing the two calls
        // would touch uninitialised lateinit fields.
        initViews(view)
        initListeners()
    }

    private fun initViews(parent: View) {
        authProgressBar = parent.findViewById(R.id.authProgressBar)

        // ingoing buttons
        ingoingCall = parent.findViewById(R.id.ingoing_call)
        ingoingSms = parent.findViewById(R.id.ingoing_sms)
        ingoingEmail = parent.findViewById(R.id.ingoing_email)
        ingoingWhatsApp = parent.findViewById(R.id.ingoing_whatsapp)

        // outgoing buttons
        outgoingCall = parent.findViewById(R.id.outgoing_call)
        outgoingTelegram = parent.findViewById(R.id.outgoing_telegram)
        outgoingWhatsapp = parent.findViewById(R.id.outgoing_whatsapp)

        availableMethods = parent.findViewById(R.id.available_methods)
    }

    private fun initListeners() {
        // One watcher is shared by the phone, email and password fields. Each edit looks up the
        // holder for the current state and runs its send-button refresh, which does nothing in
        // states that keep the default empty lambda.
        val inputWatcher = object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                getStateHolder(model.state).updateSendButton()
            }
        }

        authPhoneField.getFieldView().addTextChangedListener(inputWatcher)
        authPhoneField.setOnPrefixClickListener { showSelectCountry() }
        authEmailField.addTextChangedListener(inputWatcher)
        authPasswordField.addTextChangedListener(inputWatcher)
        authClubField.setOnClickListener { onChooseClubClicked() }
        authRulesLinkView.setOnClickListener { onRulesLinkClicked() }
        authRegistrationLinkView.setOnClickListener { onRegistrationLinkClicked() }

        // The checkbox value goes only to the presenter. Validation reads model.rulesAccepted, so
        // a tick reaches the send buttons only through a later model passed to onDataLoaded.
        authAcceptRulesCheckbox.setCheckedChangeListener { checked ->
            view?.let { KeyboardHelper.hideKeyboard(it) }
            presenter.setRuledAccepted(checked)
        }

        // Ingoing buttons pass their method id to the current state's confirm. Only
        // state_form_ingoing supplies one, so in other states a click does nothing.
        ingoingCall.setOnClickListener { getStateHolder(model.state).confirm("call") }
        ingoingSms.setOnClickListener { getStateHolder(model.state).confirm("sms") }
        ingoingEmail.setOnClickListener { getStateHolder(model.state).confirm("email") }
        ingoingWhatsApp.setOnClickListener {
            getStateHolder(model.state).confirm(
                "whats_app"
            )
        }

        // Outgoing buttons skip the state holder and open the outgoing screen with a digits-only
        // phone, whereas ingoing recovery sends the formatted phone.
        outgoingCall.setOnClickListener {
            goToOutgoingAuth(
                "outgoing_call",
                phoneFieldController.getPhoneOnlyDigits()
            )
        }
        outgoingTelegram.setOnClickListener {
            goToOutgoingAuth(
                "outgoing_telegram",
                phoneFieldController.getPhoneOnlyDigits()
            )
        }
        outgoingWhatsapp.setOnClickListener {
            goToOutgoingAuth(
                "outgoing_whatsapp",
                phoneFieldController.getPhoneOnlyDigits()
            )
        }
    }

    private fun showSelectCountry() {
        // Shown in the child fragment manager with no tag. The chosen country comes back through
        // onSingleChoiceDialogResult.
        CountrySelectionBottomSheetDialogFragment.newInstance(DIALOG_COUNTRY).show(childFragmentManager, null)
    }

    override fun onSingleChoiceDialogResult(id: Int, key: String) {
        // Results from any dialog id other than DIALOG_COUNTRY are ignored; the selected key is
        // forwarded to the presenter as the country code.
        when (id) {
            DIALOG_COUNTRY -> presenter.setCountryCode(key)
        }
    }

    override fun onScreenReady() {
        super.onScreenReady()
        // Data is requested only after the base class reports the screen ready, so the first
        // render cannot run before the views exist.
        presenter.loadData()
    }

    override fun onDataLoaded(model: AuthViewModel) {
        // Stored first, because the visibility rules below and every state handler read this.model
        // rather than the parameter.
        this.model = model

        // In these two states no method buttons are rendered, so the caption above them is hidden
        // too.
        val noMethodsStates =
            setOf("state_prepare", "state_no_variants")

        availableMethods.visibility = when {
            model.state in noMethodsStates -> View.GONE
            else -> View.VISIBLE
        }
        authProgressBar.visibility = if (model.isLoading) View.VISIBLE else View.GONE

        // An unknown state string falls back to the state_no_variants holder.
        getStateHolder(model.state).updateState()
    }

    /**
     * Hides every form group but leaves the method buttons and the progress bar untouched.
     */
    private fun showPreparingState() {
        authTitleView.visibility = View.GONE
        authAcceptRulesGroup.visibility = View.GONE
        authClubGroup.visibility = View.GONE
        authPhoneGroup.visibility = View.GONE
        authEmailGroup.visibility = View.GONE
        authRegistrationContainer.visibility = View.GONE
    }

    private fun showNoAuthTypesState() {
        with(authTitleView) {
            text = spellingResHelper.getString(R.string.message_no_auth_types)
            visibility = View.VISIBLE
        }
        authClubField.text = model.clubTitle
        // The club picker appears only when the franchise has more than one club.
        authClubGroup.visibility = if (!model.isSingleClub) View.VISIBLE else View.GONE
        authPhoneGroup.visibility = View.GONE
        authEmailGroup.visibility = View.GONE
        authAcceptRulesGroup.visibility = View.GONE
        authRegistrationContainer.visibility = View.GONE
    }

    /**
     * Renders either an email form or a phone form. The email branch wins whenever the type list
     * contains "email", even if phone types are listed as well.
     */
    private fun showIngoingState() {
        authTitleView.visibility = View.VISIBLE
        authTitleView.text = getString(R.string.screen_auth_title_methods)

        authClubField.text = model.clubTitle
        authClubGroup.visibility = if (!model.isSingleClub) View.VISIBLE else View.GONE

        authAcceptRulesGroup.visibility =
            if (model.loyaltyRulesUrl.isNotBlank()) View.VISIBLE else View.GONE
        authAcceptRulesCheckbox.setChecked(model.rulesAccepted)

        val emailType = model.authTypes.types.find { it.id == "email" }
        if (emailType != null) {
            // Overwrites the generic title set just above with the email-specific message.
            authTitleView.text = spellingResHelper.getString(R.string.login_screen_message_email_v3)
            authEmailGroup.visibility = View.VISIBLE
            authPhoneGroup.visibility = View.GONE
            ingoingEmail.visibility = View.VISIBLE

            authRegistrationContainer.visibility =
                if (model.registrationUrl.isNotBlank()) View.VISIBLE else View.GONE

            val emailIsValid = isDataValidForEmail()
            // Invalid input dims the button to 40% opacity and disables it; the same pair of
            // values is used in every refresh path.
            ingoingEmail.alpha = if (emailIsValid) 1f else 0.4f
            ingoingEmail.isEnabled = emailIsValid
        } else {
            authPhoneGroup.visibility = View.VISIBLE

            val buttonFromIdMap = mapOf(
                "sms" to ingoingSms,
                "call" to ingoingCall,
                "whats_app" to ingoingWhatsApp
            )

            // Rebuilds the button row in server order. For example, types sms(order 2) and
            // call(order 1) give call then sms. Ids outside the three handled ones add nothing,
            // and equal orders keep their list order because sortedBy is stable.
            val buttonContainer =
                view?.findViewById<LinearLayout>(R.id.authActionButtonContainer)
            if (buttonContainer != null) {
                buttonContainer.removeAllViews()

                model.authTypes.types.sortedBy { it.order }.forEach {
                    when (it.id) {
                        "call" -> buttonContainer.addView(ingoingCall)
                        "sms" -> buttonContainer.addView(ingoingSms)
                        "whats_app" -> buttonContainer.addView(ingoingWhatsApp)
                    }
                }
            }

            val isPhoneValid = isDataValidForPhone()
            // A phone button shows only when its type is offered and no load is running, so
            // buttons vanish while loading. Enabled state and alpha follow rules acceptance plus a
            // valid phone.
            for ((type, button) in buttonFromIdMap) {
                button.visibility =
                    if (model.authTypes.types.any { t -> t.id == type } && !model.isLoading) View.VISIBLE else View.GONE
                button.alpha = if (isPhoneValid) 1f else 0.4f
                button.isEnabled = isPhoneValid
            }
            // Runs the settings shared with the outgoing form: club, rules, phone mask and focus.
            updateForPhoneState()
        }
    }

    /**
     * Unlike the ingoing form, visibility here ignores isLoading, and validity toggles isClickable
     * rather than isEnabled.
     */
    private fun showOutgoingState() {
        authPhoneGroup.visibility = View.VISIBLE

        authTitleView.visibility = View.VISIBLE
        authTitleView.text = spellingResHelper.getString(R.string.screen_auth_title_methods)

        val buttonFromIdMap = mapOf(
            "outgoing_call" to outgoingCall,
            "outgoing_telegram" to outgoingTelegram,
            "outgoing_whatsapp" to outgoingWhatsapp
        )

        val isPhoneValid = isDataValidForPhone()
        for ((type, button) in buttonFromIdMap) {
            button.visibility =
                if (model.authTypes.types.any { t -> t.id == type }) View.VISIBLE else View.GONE
            button.alpha = if (isPhoneValid) 1f else 0.4f
            button.isClickable = isPhoneValid
        }

        // Same clear-and-re-add ordering as the ingoing row, but using the outgoing_* ids.
        val buttonContainer = view?.findViewById<LinearLayout>(R.id.outgoing_buttons_layout)
        if (buttonContainer != null) {
            buttonContainer.removeAllViews()
            model.authTypes.types.sortedBy { it.order }.forEach { authType ->
                when (authType.id) {
                    "outgoing_call" -> buttonContainer.addView(outgoingCall)
                    "outgoing_telegram" -> buttonContainer.addView(outgoingTelegram)
                    "outgoing_whatsapp" -> buttonContainer.addView(outgoingWhatsapp)
                }
            }
        }
        updateForPhoneState()
    }

    private fun updateForPhoneState() {
        authClubField.text = model.clubTitle
        authClubGroup.visibility = if (!model.isSingleClub) View.VISIBLE else View.GONE

        authAcceptRulesGroup.visibility =
            if (model.loyaltyRulesUrl.isNotBlank()) View.VISIBLE else View.GONE
        // Reflects the model's acceptance flag, so a rerender resets the checkbox to whatever the
        // presenter last reported.
        authAcceptRulesCheckbox.setChecked(model.rulesAccepted)

        // Registration is offered only on the email form, so the phone forms always hide it.
        authRegistrationContainer.visibility = View.GONE

        // Applies the mask for the current country to the phone field; focus then moves into that
        // field on every render.
        phoneFieldController.update(model.phoneMask)
        authPhoneField.requestFocus()
    }

    /**
     * Refresh run by the shared text watcher in the outgoing state. It keeps all three outgoing
     * buttons in step with phone validity, even the hidden ones.
     */
    private fun updateSendOutgoing() {
        val phoneIsValid = isDataValidForPhone()
        val alphaValue = if (phoneIsValid) 1f else 0.4f

        applyToOutgoingViews { button ->
            button.isClickable = phoneIsValid
            button.alpha = alphaValue
        }
    }

    // Per-state actions: render the state, refresh the send buttons, confirm the chosen method
    data class StateActionHolder(
        val state: String,
        val updateState: () -> Unit,
        val updateSendButton: () -> Unit = {},
        val confirm: (type: String) -> Unit = {}
    )

    /**
     * Dispatch table keyed by state string. The no-variants and prepare entries keep the empty
     * defaults for refresh and confirm. The outgoing entry has no confirm, because its buttons
     * call goToOutgoingAuth directly. The lambdas only run when invoked, which happens after the
     * views are bound.
     */
    private val stateUpdaterMap = mapOf(
        "state_no_variants" to StateActionHolder("state_no_variants",
            {
                showNoAuthTypesState()
            }),
        "state_prepare" to StateActionHolder("state_prepare",
            {
                showPreparingState()
            }),
        "state_form_ingoing" to StateActionHolder("state_form_ingoing",
            {
                showIngoingState()
            },
            { updateSendIngoing() }, { confirmIngoing(it) }),
        "state_form_outgoing" to StateActionHolder("state_form_outgoing",
            {
                showOutgoingState()
            },
            { updateSendOutgoing() }
        )
    )

    private fun getStateHolder(state: String): StateActionHolder {
        // The !! cannot fail, because "state_no_variants" is a key in the map literal above.
        return stateUpdaterMap[state] ?: stateUpdaterMap["state_no_variants"]!!
    }

    /**
     * The email button and the phone buttons are checked separately, so each follows only its own
     * validation.
     */
    private fun updateSendIngoing() {
        val emailIsValid = isDataValidForEmail()
        with(ingoingEmail) {
            isEnabled = emailIsValid

            alpha = if (emailIsValid) 1f else 0.4f
        }

        val phoneIsValid = isDataValidForPhone()
        // The phone buttons receive an action built from the phone validity result rather than a
        // lambda.
        applyToIngoingViews(UpdateSendIngoingAction(phoneIsValid))
    }

    /**
     * Validity is checked again here, because a click can arrive before the latest text change has
     * updated the buttons.
     */
    private fun confirmIngoing(type: String) {
        val isEmailAuth = type == "email"
        if (isEmailAuth) {
            if (!isDataValidForEmail()) {
                return
            }
            val emailString = authEmailField.text.toString()
            val passwordString = authPasswordField.text.toString()
            // Raw field text is sent to the presenter without trimming.
            presenter.login(emailString, passwordString)
        } else {
            if (!isDataValidForPhone()) {
                return
            }
            view?.let { KeyboardHelper.hideKeyboard(it) }
            // Phone methods hide the keyboard, then send the formatted phone and the method id
            // ("call", "sms" or "whats_app").
            presenter.recoverAccount(phoneFieldController.getPhoneFormatted(), type)
        }
    }

    private fun isDataValidForEmail(): Boolean {
        val isRulesAccepted = model.rulesAccepted
        val email = authEmailField.text
        val pass = authPasswordField.text

        // Requires accepted rules and both fields non-blank. For example, accepted rules with
        // email "a@b" and password "  " give false, because a blank password fails.
        return isRulesAccepted && !(email.isNullOrBlank() || pass.isNullOrBlank())
    }

    private fun isDataValidForPhone(): Boolean {
        // Phone validity likewise depends on the model's rules flag as well as the controller's
        // check of the number.
        return model.rulesAccepted && phoneFieldController.isValid()
    }

    private fun onRulesLinkClicked() {
        // Opens the rules page in the app's own web screen; nothing happens if the fragment is
        // detached.
        activity?.startDesignWeb(model.loyaltyRulesUrl)
    }

    private fun onRegistrationLinkClicked() {
        // A blank URL shows a snackbar instead of launching an external browser.
        if (model.registrationUrl.isBlank()) {
            showSnackbar(R.string.no_registration_link)
        } else {
            activity?.let { startWebExternal(it, model.registrationUrl) }
        }
    }

    private fun onChooseClubClicked() {
        // The club list returns under REQUEST_CHANGE_CLUB, and a RESULT_OK there reloads the whole
        // model.
        startDesignClubList(
            showOnlineOption = true,
            requestCode = REQUEST_CHANGE_CLUB
        )
    }

    /**
     * Routes each returning screen by its request code. In the fallback branch, any result code
     * other than RESULT_OK or RESULT_FIRST_USER (for example a cancel) is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // REQUEST_SEND_SMS has no branch of its own, so it falls into `else` and is routed by
        // result code alone.
        when (requestCode) {
            REQUEST_REGISTRATION -> onResultFromRegistration(resultCode)

            REQUEST_WELCOME_SCREEN -> onResultFromWelcome(resultCode)

            REQUEST_UPDATE_PROFILE -> onResultFromUpdateProfile()

            REQUEST_OUTGOING_AUTH -> onResultFromOutgoingAuth(resultCode, data)

            REQUEST_CHANGE_CLUB -> if (resultCode == Activity.RESULT_OK) presenter.loadData()

            else -> when (resultCode) {
                Activity.RESULT_OK -> onAuthSuccess(false)
                // RESULT_FIRST_USER means the code was accepted but the user must register; the
                // returned intent carries the data for registration.
                Activity.RESULT_FIRST_USER -> startRegistration(
                    ConfirmSmsFragment.getExtraData(data)
                )
            }
        }
    }

    private fun startRegistration(extraData: String) {
        // The registration result returns under REQUEST_REGISTRATION and is handled by
        // onResultFromRegistration.
        startDesignRegistration(this, extraData, REQUEST_REGISTRATION)
    }

    /**
     * RESULT_FIRST_USER leads to the welcome screen, and RESULT_OK ends authorisation directly.
     */
    private fun onResultFromRegistration(resultCode: Int) {
        when (resultCode) {
            Activity.RESULT_OK -> onAuthFinished()

            Activity.RESULT_FIRST_USER -> startDesignRegistrationWelcome(
                this,
                REQUEST_WELCOME_SCREEN
            )
        }
    }

    /**
     * RESULT_OK with a configured welcome button action navigates to that action instead of
     * calling onAuthFinished. Every other case finishes authorisation.
     */
    private fun onResultFromWelcome(resultCode: Int) {
        when (resultCode) {
            Activity.RESULT_OK -> {
                val buttonAction = franchisePrefs.welcomeScreenInfo?.buttonAction
                if (buttonAction != null) {
                    activity?.let { startDesignNavigation(it, buttonAction) }
                } else {
                    onAuthFinished()
                }
            }

            else -> {
                onAuthFinished()
            }
        }
    }

    /**
     * Finishes whatever result code the profile screen returned.
     */
    private fun onResultFromUpdateProfile() {
        onAuthFinished()
    }

    /**
     * Mirrors the SMS fallback in onActivityResult. RESULT_FIRST_USER leads to registration with
     * the extra data from the returned intent, and other codes are ignored.
     */
    private fun onResultFromOutgoingAuth(resultCode: Int, data: Intent?) {
        when (resultCode) {
            Activity.RESULT_OK -> onAuthFinished()

            Activity.RESULT_FIRST_USER -> startRegistration(
                ConfirmSmsFragment.getExtraData(data)
            )
        }
    }

    private fun onAuthFinished() {
        // If the fragment is detached, it returns without setting a result.
        val activity = activity ?: return
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }

    /**
     * The profile-update screen opens only when the account is logged in and the customer scheme
     * requires more data. Its result then finishes authorisation through
     * onResultFromUpdateProfile.
     */
    override fun onAuthSuccess(isFromSms: Boolean) {
        val profileSettings = accountPrefs.getSettings()
        val isFullRequired =
            ProfileUtils.isCustomerDataUpdateRequired(
                profileSettings,
                franchisePrefs.customerScheme
            )
        if (accountPrefs.isLoggedIn && isFullRequired) {
            startDesignRefilling(this, REQUEST_UPDATE_PROFILE)
        } else {
            onAuthFinished()
        }
    }

    /**
     * Launches the outgoing flow, whose result comes back to onResultFromOutgoingAuth.
     */
    override fun goToOutgoingAuth(method: String, phone: String) {
        startDesignAuthOutgoing(this, method, phone, REQUEST_OUTGOING_AUTH)
    }

    override fun goToSmsCode() {
        // Uses the formatted phone. The result falls into the fallback branch of onActivityResult,
        // since REQUEST_SEND_SMS has no branch of its own.
        startDesignSmsCode(phoneFieldController.getPhoneFormatted(), requestCode = REQUEST_SEND_SMS)
    }

    private fun applyToOutgoingViews(function: (View) -> Unit) {
        // Applies the action to all three outgoing buttons, whether or not they are visible.
        for (button in listOf(outgoingCall, outgoingTelegram, outgoingWhatsapp)) {
            function(button)
        }
    }

    private fun applyToIngoingViews(function: (View) -> Unit) {
        // Covers only the phone buttons; the email button is updated separately in
        // updateSendIngoing.
        for (button in listOf(ingoingCall, ingoingSms, ingoingWhatsApp)) {
            function(button)
        }
    }
}
