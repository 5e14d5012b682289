/*
 * Checks where MenuActivity's entries lead. click performs a click and returns the next intent
 * Robolectric recorded as started. The draw and browse entries both open CardCarouselActivity and
 * differ only in the preview extra, so both the target class and the extra are asserted.
 */
package at.tripwire.cardsetapp.activities

import android.view.View
import android.view.ViewGroup
import at.tripwire.cardsetapp.R
import at.tripwire.cardsetapp.idle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MenuActivityTest {

    private val activity = Robolectric.buildActivity(MenuActivity::class.java).setup().get()

    /**
     * nextStartedActivity removes the intent it returns from Robolectric's queue, so calling click
     * in turn pairs each entry with the one activity that entry started.
     */
    private fun click(id: Int) = shadowOf(activity).run {
        activity.findViewById<View>(id)!!.performClick()
        nextStartedActivity
    }

    @Test
    fun entriesOpenImprintAndTheCards() {
        // twelve particle emitters draw into the particle layer
        idle(500)
        assertEquals(12, activity.findViewById<ViewGroup>(R.id.layoutParticles)!!.childCount)

        assertEquals(ImprintActivity::class.java.name, click(R.id.imageviewInfo).component!!.className)
        val browse = click(R.id.textviewBrowseCards)
        assertEquals(CardCarouselActivity::class.java.name, browse.component!!.className)
        // The defaults passed to getBooleanExtra are the opposite of the expected values, so an
        // intent without the extra fails both checks.
        assertTrue(browse.getBooleanExtra(CardCarouselActivity.EXTRA_PREVIEW_CARD, false))
        val draw = click(R.id.textviewDrawCards)
        assertEquals(CardCarouselActivity::class.java.name, draw.component!!.className)
        assertFalse(draw.getBooleanExtra(CardCarouselActivity.EXTRA_PREVIEW_CARD, true))
    }

    @Test
    fun instructionsEntryOpensInstructions() {
        val intent = click(R.id.textviewInstructions)
        assertEquals(InstructionsActivity::class.java.name, intent.component!!.className)
        // The instructions screen is built from the exact intent the menu sent, so it gets the
        // extras it would really receive, and it must not finish at once with them.
        val instructions = Robolectric.buildActivity(InstructionsActivity::class.java, intent).setup().get()
        assertFalse(instructions.isFinishing)
    }
}
