/*
 * Restores an activity from a saved Bundle holding a playing card sound and checks that playback
 * resumes at the saved position. It then checks that the state is saved again, and that after a
 * stop and restart without recreation no playing state is saved.
 */
package at.tripwire.cardsetapp.activities

import android.os.Bundle
import at.tripwire.cardsetapp.R
import at.tripwire.cardsetapp.createdMediaPlayers
import at.tripwire.cardsetapp.idle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class BaseActivityTest {

    @Test
    fun playingCardSoundResumesAtItsPositionAfterRecreation() {
        // The fake media is 60 s long, so position 1234 ms lies inside it and seeking there is
        // valid.
        val players = createdMediaPlayers(60000)
        val saved = Bundle().apply {
            putBoolean("is_playing", true)
            putInt("card_media_id", R.raw.card_1)
            putInt("play_position", 1234)
        }
        val controller = Robolectric.buildActivity(InstructionsActivity::class.java).create(saved).start().resume()
        idle()
        assertEquals(ShadowMediaPlayer.State.STARTED, players.single().state)
        assertEquals(1234, players.single().currentPositionRaw)

        // EMULATE lets calls on a player in the wrong state pass quietly instead of throwing, so
        // later lifecycle steps can touch the released player.
        players.single().invalidStateBehavior = ShadowMediaPlayer.InvalidStateBehavior.EMULATE
        val outState = Bundle()
        controller.saveInstanceState(outState)
        assertTrue(outState.getBoolean("is_playing"))
        assertEquals(R.raw.card_1, outState.getInt("card_media_id"))
        assertEquals(1234, outState.getInt("play_position"))

        // Back in the foreground without recreation, the next save finds no released player.
        val again = Bundle()
        controller.pause().stop().restart().start().resume().saveInstanceState(again)
        // The key is absent rather than false, so the stop-time save left no playing sound to
        // restore.
        assertFalse(again.containsKey("is_playing"))
    }
}
