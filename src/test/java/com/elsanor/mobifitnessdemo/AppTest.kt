package com.elsanor.mobifitnessdemo

import android.os.Looper
import com.elsanor.mobifitnessdemo.ui.common.DesignActivity
import com.elsanor.mobifitnessdemo.ui.common.designIntent
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import stubs.server.StandInServer

/** Runs the app in Robolectric against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val server = StandInServer()
    val app: App get() = RuntimeEnvironment.getApplication() as App

    @Before
    fun startServer() = server.start()

    @After
    fun stopServer() = server.stop()

    fun start(component: String, vararg extras: Pair<String, String>): DesignActivity {
        val intent = app.designIntent(component)
        extras.forEach { intent.putExtra(it.first, it.second) }
        return Robolectric.buildActivity(DesignActivity::class.java, intent).setup().get()
    }

    /**
     * Runs pending main-looper tasks and then checks the condition, for up to 400 rounds with 20
     * ms sleeps, about eight seconds, before failing.
     */
    fun await(condition: () -> Boolean) {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        fail("timed out")
    }
}
