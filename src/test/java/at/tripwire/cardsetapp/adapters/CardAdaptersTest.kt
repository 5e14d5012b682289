/*
 * Pins the free-card boundary of CardAdapter and StackCardAdapter against the app's configured
 * card list and free count, both before and after fullVersion is switched on.
 */
package at.tripwire.cardsetapp.adapters

import at.tripwire.cardsetapp.AppConfigImpl
import at.tripwire.cardsetapp.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CardAdaptersTest {

    private val cards = AppConfigImpl.cards()
    private val free = AppConfigImpl.freeCardsCount()

    @Test
    fun onlyTheFreeCardsAreAllowedUntilTheFullVersion() {
        val adapter = CardAdapter(cards, free, true, false)
        // The boundary is exact: index free - 1 is the last free card and index free is the first
        // locked one.
        assertTrue(adapter.isAllowed(free - 1))
        assertFalse(adapter.isAllowed(free))
        adapter.fullVersion = true
        assertTrue(adapter.isAllowed(cards.size - 1))
    }

    @Test
    fun theStackMapsItsPositionsPastTheSwipedCards() {
        val adapter = StackCardAdapter(RuntimeEnvironment.getApplication(), cards, free, false)
        // Swiping free - 1 cards leaves the last free card (index free - 1) at position 0 and the
        // first locked card at position 1. isAllowed therefore has to map positions past the
        // removed cards rather than treat them as card indices.
        repeat(free - 1) { adapter.removeFirstObjectInAdapter() }
        assertEquals(cards.size - free + 1, adapter.count)
        assertEquals(R.string.card_10, adapter.getItem(0).titleStringId)
        assertTrue(adapter.isAllowed(0))
        assertFalse(adapter.isAllowed(1))
        adapter.fullVersion = true
        assertTrue(adapter.isAllowed(1))
    }
}
