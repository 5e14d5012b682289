package at.tripwire.cardsetapp

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import at.tripwire.cardsetapp.viewmodels.BaseViewModel
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

/** Lets the main looper's clock run on by [millis]. */
fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

/** Runs the main looper until [condition] holds; work on background threads gets real time too. */
fun idleUntil(condition: () -> Boolean) {
    repeat(200) {
        if (condition()) return
        Thread.sleep(10)
        idle(20)
    }
    fail("condition not reached")
}

/**
 * Run by Robolectric before each test (META-INF/services): lifecycle keeps the model factory, and with
 * it the first test's Application, in a static field; dropping it lets each test's models use its own.
 */
class FreshViewModelFactory : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance")
            .apply { isAccessible = true }.set(null, null)
    }
}

/** The model that the activity itself holds, so a test can set the paid state as a purchase would. */
fun modelOf(activity: AppCompatActivity): BaseViewModel = ViewModelProvider(activity).get(BaseViewModel::class.java)

/** A tap (down, then up at once) at ([x], [y]) in the view's own coordinates. */
fun tap(view: View, x: Float, y: Float) {
    val time = SystemClock.uptimeMillis()
    view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
    view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
}

/** Gives each MediaPlayer that the app creates a media of [duration] ms, and collects their shadows. */
fun createdMediaPlayers(duration: Int): List<ShadowMediaPlayer> {
    val players = mutableListOf<ShadowMediaPlayer>()
    ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(duration, 0) }
    ShadowMediaPlayer.setCreateListener { _, shadow -> players.add(shadow) }
    return players
}
