/*
 * Builds a CardStackActivity anew for each test, since JUnit creates one instance per test. It
 * swipes through the fling stack via its top-card listener, taps the top card at its centre, and
 * reads the adapter's offset to check that swiped cards and the lock survive recreation.
 */
package at.tripwire.cardsetapp.activities

import android.view.View
import at.tripwire.cardsetapp.R
import at.tripwire.cardsetapp.idle
import at.tripwire.cardsetapp.modelOf
import at.tripwire.cardsetapp.tap
import com.lorentzos.flingswipe.SwipeFlingAdapterView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CardStackActivityTest {

    private val controller = Robolectric.buildActivity(CardStackActivity::class.java).setup().also { idle(100) }

    private fun stack() = controller.get().findViewById<SwipeFlingAdapterView>(R.id.swipeflingCards)!!

    /**
     * selectedView is the top card, and the tap goes to its centre in its own coordinates.
     */
    private fun tapTopCard() = stack().selectedView.let { tap(it, it.width / 2f, it.height / 2f) }

    @Test
    fun tapOnTheTopCardShowsItsText() {
        tapTopCard()
        val text = shadowOf(controller.get()).nextStartedActivity
        assertEquals(CardTextActivity::class.java.name, text.component!!.className)
        assertEquals(R.string.card_1, text.getIntExtra(CardTextActivity.EXTRA_TITLE_ID, 0))
    }

    @Test
    fun swipingReachesTheLockedCardsAndTheOffsetSurvivesRecreation() {
        repeat(10) {
            // Each left swipe removes the top card and advances the offset by one, and 1000 ms
            // lets the fling animation finish.
            stack().topCardListener.selectLeft()
            idle(1000)
        }
        assertEquals(10, controller.get().adapter.offset)
        // After 10 swipes the top item is the eleventh card, the first locked one.
        assertEquals(R.string.card_11, controller.get().adapter.getItem(0).titleStringId)
        assertEquals(View.VISIBLE, stack().selectedView.findViewById<View>(R.id.viewOverlay)!!.visibility)

        // the tap on a locked card runs the purchase, which billing cannot complete here
        tapTopCard()
        idle(100)
        // A tap on a locked card opens no text; it goes to the purchase, which stays unpaid here.
        assertNull(shadowOf(controller.get()).nextStartedActivity)
        assertFalse(modelOf(controller.get()).paid().value!!)

        controller.recreate()
        idle(100)
        assertEquals(10, controller.get().adapter.offset)
        assertEquals(R.string.card_11, controller.get().adapter.getItem(0).titleStringId)
    }
}
