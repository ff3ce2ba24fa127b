/*
 * Opens the component named by the component system property, authorization by default, lets the
 * main looper run for about a second, then prints the visible view tree.
 */
package com.elsanor.mobifitnessdemo

import android.os.Looper
import android.view.*
import android.widget.TextView
import com.elsanor.mobifitnessdemo.api.network.json.CustomerJson
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Starts the app and prints what the screen shows (see README); not part of the test run. */
class StartApp : AppTest() {
    @Test
    fun start() {
        app.accountPrefs.save(CustomerJson("100", null, null))
        val root = start(System.getProperty("component") ?: "authorization", "ids" to "p1").window.decorView
        repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        print(root, "")
    }

    /**
     * Hidden views and their children are skipped. Text views print their text and disabled state,
     * and other groups print only when they have an id.
     */
    private fun print(view: View, indent: String) {
        if (!view.isShown) return
        val text = (view as? TextView)?.let { " \"${it.text}\"" + if (it.isEnabled) "" else " (disabled)" }
        if (text != null || view is ViewGroup && view.id != View.NO_ID) println(indent + view.javaClass.simpleName + text.orEmpty())
        (view as? ViewGroup)?.let { group -> (0 until group.childCount).forEach { print(group.getChildAt(it), "$indent  ") } }
    }
}
