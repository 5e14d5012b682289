/*
 * Creates CardVideoActivity and shows that no player is made until the surface callback fires. It
 * then plays for a simulated second and checks that pause releases the player and that the saved
 * state keeps its position. Finally it touches the resumed activity.
 */
package at.tripwire.cardsetapp.activities

import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.SurfaceView
import at.tripwire.cardsetapp.R
import at.tripwire.cardsetapp.createdMediaPlayers
import at.tripwire.cardsetapp.idle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class CardVideoActivityTest {

    @Test
    fun playerStartsOnceTheSurfaceExists() {
        val players = createdMediaPlayers(5000)
        val intent = Intent(RuntimeEnvironment.getApplication(), CardVideoActivity::class.java)
            .putExtra(CardVideoActivity.EXTRA_VIDEO_ID, R.raw.card_1)
        val controller = Robolectric.buildActivity(CardVideoActivity::class.java, intent).setup()
        // setup() alone creates no player, because the fake surface has not reported creation.
        assertTrue(players.isEmpty())

        val holder = shadowOf(controller.get().findViewById<SurfaceView>(R.id.surfaceviewVideo)!!).fakeSurfaceHolder
        // The fake holder does not call its callbacks itself, so the test fires surfaceCreated on
        // every registered one.
        holder.callbacks.forEach { it.surfaceCreated(holder) }
        assertEquals(ShadowMediaPlayer.State.STARTED, players.single().state)

        // EMULATE keeps calls on the released player from throwing in later lifecycle steps.
        players.single().invalidStateBehavior = ShadowMediaPlayer.InvalidStateBehavior.EMULATE
        idle(1000)
        val position = players.single().currentPositionRaw
        controller.pause()
        // Pause ends the player (state END) rather than pausing it.
        assertEquals(ShadowMediaPlayer.State.END, players.single().state)
        val outState = Bundle()
        controller.saveInstanceState(outState)
        assertEquals(position, outState.getInt(CardVideoActivity.EXTRA_CURRENT_POSITION))
        // The saved position is the one read before pause, at least the simulated 1000 ms of
        // playback.
        assertTrue(position >= 1000)

        // Resumed with its surface kept, a touch brings up the controller without the released player.
        controller.resume().get().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
    }
}
