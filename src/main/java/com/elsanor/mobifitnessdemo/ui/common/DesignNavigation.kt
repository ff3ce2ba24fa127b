/*
 * Launch helpers for the hosted screens. Each one builds an intent for DesignActivity that names a
 * component and adds that screen's inputs as extras. The screen later reads them back from its
 * fragment arguments. Helpers that take a request code start the screen for a result, so the
 * outcome returns to the caller's onActivityResult.
 */
package com.elsanor.mobifitnessdemo.ui.common

import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Extra keys shared by the launchers here and by the fragments that read them, so both sides
 * always use the same key.
 */
const val EXTRA_COMPONENT = "component"
const val EXTRA_URL = "url"
const val EXTRA_PHONE = "phone"
const val EXTRA_NUMBER = "number"
const val EXTRA_IS_PASS = "isPass"
const val EXTRA_TITLE = "title"

/**
 * Explicit intent for DesignActivity; every helper below starts from it.
 */
fun Context.designIntent(component: String): Intent =
    Intent(this, DesignActivity::class.java).putExtra(EXTRA_COMPONENT, component)

/**
 * Opens the in-app web screen without expecting a result.
 */
fun Activity.startDesignWeb(url: String) = startActivity(designIntent("web").putExtra(EXTRA_URL, url))

/**
 * Hands the URL to whichever installed app handles ACTION_VIEW for it. If no app can,
 * startActivity throws ActivityNotFoundException.
 */
fun startWebExternal(activity: Activity, url: String) =
    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))

/**
 * BarcodeFragment reads these three extras. With isPass true it draws a QR code; with false it
 * draws a linear code.
 */
fun Activity.startDesignBarcode(number: String, isPass: Boolean, title: String) = startActivity(
    designIntent("barcode").putExtra(EXTRA_NUMBER, number).putExtra(EXTRA_IS_PASS, isPass).putExtra(EXTRA_TITLE, title)
)

/**
 * The SMS screen ends with RESULT_OK once signed in, or with RESULT_FIRST_USER and data that
 * ConfirmSmsFragment.getExtraData reads.
 */
fun Fragment.startDesignSmsCode(phone: String, requestCode: Int) =
    startActivityForResult(activity.designIntent("sms_code").putExtra(EXTRA_PHONE, phone), requestCode)

/**
 * Started from the fragment so the result reaches its own onActivityResult. The fragment's
 * activity builds the intent, so the fragment must be attached.
 */
fun Fragment.startDesignClubList(showOnlineOption: Boolean, requestCode: Int) =
    startActivityForResult(activity.designIntent("club_list").putExtra("showOnlineOption", showOnlineOption), requestCode)

fun startDesignAuthOutgoing(fragment: Fragment, method: String, phone: String, requestCode: Int) =
    fragment.startActivityForResult(
        fragment.activity.designIntent("auth_outgoing").putExtra("method", method).putExtra(EXTRA_PHONE, phone),
        requestCode
    )

fun startDesignNavigation(activity: Activity, action: String) =
    activity.startActivity(activity.designIntent("navigation").putExtra("action", action))

fun startDesignRefilling(fragment: Fragment, requestCode: Int) =
    fragment.startActivityForResult(fragment.activity.designIntent("profile_refilling"), requestCode)

fun startDesignRegistration(fragment: Fragment, extraData: String, requestCode: Int) =
    fragment.startActivityForResult(fragment.activity.designIntent("registration").putExtra("extraData", extraData), requestCode)

fun startDesignRegistrationWelcome(fragment: Fragment, requestCode: Int) =
    fragment.startActivityForResult(fragment.activity.designIntent("registration_welcome"), requestCode)
