/*
 * Starts the app's launcher activity, as the manifest names it, and drives the main looper's clock
 * in two steps. Nothing has been started after 1.9 seconds; after 2.1 seconds, exactly one
 * activity has started: the menu, with the task cleared.
 */
package at.tripwire.cardsetapp

import android.content.Intent
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import at.tripwire.cardsetapp.activities.MenuActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun launcherOpensMenuAsTaskRootAfterTwoSeconds() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // The launcher class is resolved from the launch intent, so the test follows whatever
        // activity the manifest makes the launcher.
        val activityClass = Class.forName(launch.component!!.className).asSubclass(android.app.Activity::class.java)
        val splash = Robolectric.buildActivity(activityClass, launch).setup().get()

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900))
        // peek leaves the queue untouched, so the later nextStartedActivity still sees the first
        // start.
        assertNull(shadowOf(splash).peekNextStartedActivity())

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        val menu = shadowOf(splash).nextStartedActivity
        assertEquals(MenuActivity::class.java.name, menu.component!!.className)
        // FLAG_ACTIVITY_CLEAR_TASK makes the menu the task root, so going back does not return to
        // the splash.
        assertTrue(menu.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        // A second start, for example from a timer firing twice, would appear here.
        assertNull(shadowOf(splash).nextStartedActivity)
    }
}
