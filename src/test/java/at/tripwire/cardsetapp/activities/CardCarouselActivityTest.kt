/*
 * Drives CardCarouselActivity through its RecyclerView: it waits for scrolling and image loading
 * by polling with idleUntil, opens the centre card into the zoom layout, and checks the paid lock
 * on cards from position 10 on. It also checks that recreation keeps the centre position and the
 * open card. Fixed idle times cover the open and close animations.
 */
package at.tripwire.cardsetapp.activities

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import at.tripwire.cardsetapp.R
import at.tripwire.cardsetapp.adapters.CardAdapter
import at.tripwire.cardsetapp.idle
import at.tripwire.cardsetapp.idleUntil
import at.tripwire.cardsetapp.modelOf
import at.tripwire.cardsetapp.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class CardCarouselActivityTest {

    private fun start(preview: Boolean): ActivityController<CardCarouselActivity> {
        val intent = Intent(RuntimeEnvironment.getApplication(), CardCarouselActivity::class.java)
            .putExtra(CardCarouselActivity.EXTRA_PREVIEW_CARD, preview)
        // The 100 ms idle lets the first layout and centring settle before any position is read.
        return Robolectric.buildActivity(CardCarouselActivity::class.java, intent).setup().also { idle(100) }
    }

    private fun CardCarouselActivity.cards() = findViewById<RecyclerView>(R.id.recyclerviewCards)!!

    private fun CardCarouselActivity.holder(position: Int) =
        cards().findViewHolderForAdapterPosition(position) as CardAdapter.ViewHolder

    private fun CardCarouselActivity.scrollTo(position: Int) {
        cards().smoothScrollToPosition(position)
        // Smooth scrolling runs over looper time, so this polls until the centre position reports
        // the target.
        idleUntil { currentCenterPosition == position }
    }

    private fun CardCarouselActivity.openCentreCard() {
        val card = holder(currentCenterPosition).imageviewCard
        // A click before the image has loaded would open nothing, so the test waits for the
        // drawable.
        idleUntil { card.drawable != null }  // Glide has shown the card
        card.performClick()
        idleUntil { findViewById<View>(R.id.zoomlayoutImage)!!.visibility == View.VISIBLE }
        // Gives the zoom animation time to finish; the scale check below reads its end value.
        idle(600)
    }

    @Test
    fun centreCardOpensShowsItsTextAndClosesOnBack() {
        val activity = start(preview = true).get()
        // With preview on, the adapter holds 75 items and starts centred on position 0.
        assertEquals(75, activity.cards().adapter!!.itemCount)
        assertEquals(0, activity.currentCenterPosition)

        activity.openCentreCard()
        assertEquals(1.6f, activity.findViewById<View>(R.id.imageviewMainCard)!!.scaleX, 0.01f)
        val zoom = activity.findViewById<View>(R.id.zoomlayoutImage)!!
        // A tap in the middle of the zoomed card opens its text; title and text ids follow card_1
        // for position 0.
        tap(zoom, zoom.width / 2f, zoom.height / 2f)
        val text = shadowOf(activity).nextStartedActivity
        assertEquals(CardTextActivity::class.java.name, text.component!!.className)
        assertEquals(R.string.card_1, text.getIntExtra(CardTextActivity.EXTRA_TITLE_ID, 0))
        assertEquals(R.string.card_1_desc, text.getIntExtra(CardTextActivity.EXTRA_TEXT_ID, 0))

        activity.onBackPressed()
        idle(600)
        // After back and the close animation, the zoom layout is gone and the card at position 0
        // shows again.
        assertEquals(View.GONE, zoom.visibility)
        assertEquals(View.VISIBLE, activity.holder(0).itemView.visibility)
    }

    @Test
    fun cardsBeyondTheFreeOnesStayLockedUntilPaid() {
        val activity = start(preview = false).get()
        activity.scrollTo(10)
        // Positions 0 to 9 are free, and position 10 (card_11) is the first to carry the lock
        // overlay.
        assertEquals(View.GONE, activity.holder(9).viewOverlay.visibility)
        assertEquals(View.VISIBLE, activity.holder(10).viewOverlay.visibility)

        // the tap on a locked card runs the purchase, which billing cannot complete here
        activity.holder(10).imageviewCard.performClick()
        idle(500)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.zoomlayoutImage)!!.visibility)
        // With no billing service in Robolectric, paid stays false and the card stays locked.
        assertFalse(modelOf(activity).paid().value!!)
        assertEquals(View.VISIBLE, activity.holder(10).viewOverlay.visibility)

        // Sets the paid state directly on the activity's model, as a completed purchase would.
        modelOf(activity).paid(true)
        idle()
        assertEquals(View.GONE, activity.holder(10).viewOverlay.visibility)
        activity.openCentreCard()
        // Position 10 is card_11, since ids are one-based while positions are zero-based.
        assertEquals(R.string.card_11, activity.currentCard!!.titleStringId)
    }

    @Test
    fun openCardSurvivesRecreation() {
        val controller = start(preview = true)
        controller.get().scrollTo(3)
        controller.get().openCentreCard()

        // recreate() runs the full save-and-restore cycle.
        controller.recreate()
        idle(100)
        val activity = controller.get()
        assertEquals(3, activity.currentCenterPosition)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.zoomlayoutImage)!!.visibility)
        assertEquals(R.string.card_4, activity.currentCard!!.titleStringId)
        // A restored open card must not start the text activity again.
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
