/*
 * Base class of every hosted screen. It picks the layout from the franchise's design preferences
 * and exposes app-wide preferences through the App object. It calls onScreenReady once the view is
 * built and turns errors into a message. Subclasses supply the component name and the layout ids.
 */
package com.elsanor.mobifitnessdemo.ui.common

import android.app.Fragment
import android.content.res.Resources
import android.os.Bundle
import android.view.*
import android.widget.Toast
import com.elsanor.mobifitnessdemo.App
import com.elsanor.mobifitnessdemo.R
import com.elsanor.mobifitnessdemo.api.ApiException
import com.elsanor.mobifitnessdemo.domain.model.preferences.AccountPrefs
import com.elsanor.mobifitnessdemo.domain.model.preferences.FranchisePrefs
import com.elsanor.mobifitnessdemo.mvp.MvpView

abstract class DesignFragment : Fragment(), MvpView {

    /**
     * DesignMvpFragment passes this name to the app to create the matching presenter, and
     * DesignActivity's mapping uses the same names.
     */
    abstract val componentName: String

    abstract fun getCanvasLayoutId(variant: String): Int

    /**
     * A screen without its own cards layout reuses the canvas one.
     */
    open fun getCardsLayoutId(variant: String): Int = getCanvasLayoutId(variant)

    /**
     * Reads the hosting activity on every access, so this property and the preferences below work
     * only while the fragment is attached.
     */
    val app: App get() = activity.application as App

    val franchisePrefs: FranchisePrefs get() = app.franchisePrefs

    val accountPrefs: AccountPrefs get() = app.accountPrefs

    val spellingResHelper: Resources get() = resources

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val variant = franchisePrefs.designVariant
        // Only the style "cards" picks the cards layout; any other style picks the canvas one. The
        // variant is passed on so subclasses can choose between layouts by it.
        val layoutId = if (franchisePrefs.designStyle == "cards") getCardsLayoutId(variant) else getCanvasLayoutId(variant)
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(layoutId, container, false)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        onScreenReady()
    }

    /** Called once the view and the subclass's onViewCreated are done. */
    open fun onScreenReady() {}

    fun showSnackbar(resId: Int) {
        Toast.makeText(activity, resId, Toast.LENGTH_LONG).show()
    }

    /**
     * An ApiException whose type is set shows that type's message. Any other error, or an
     * ApiException without a type, shows R.string.error_external.
     */
    override fun showError(error: Throwable) {
        showSnackbar((error as? ApiException)?.type?.messageRes ?: R.string.error_external)
    }

    companion object {
        const val ARG_SCREEN_NAME = "screen_name"

        /**
         * A bundle holding only the screen name. DesignActivity uses it when a new fragment has no
         * arguments yet.
         */
        fun getArgBundle(screenName: String): Bundle = Bundle().apply { putString(ARG_SCREEN_NAME, screenName) }
    }
}
