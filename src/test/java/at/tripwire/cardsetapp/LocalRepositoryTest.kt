/*
 * Uses LocalRepository's paid state and its initial-purchase-info flag, and checks with fresh
 * instances on the same Application that both values persist beyond the instance that set them.
 */
package at.tripwire.cardsetapp

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LocalRepositoryTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun paidStateReachesObserversOnceAndIsStored() {
        val repository = LocalRepository(app)
        assertFalse(repository.paid().value!!)
        val seen = mutableListOf<Boolean>()
        repository.paid().observeForever { seen.add(it) }
        repository.paid(true)
        // Setting the same value twice must not notify observers again.
        repository.paid(true)
        idle()
        // observeForever delivers the current false first, then true once.
        assertEquals(listOf(false, true), seen)
        assertTrue(LocalRepository(app).paid().value!!)
    }

    @Test
    fun initialPurchaseInfoFlagIsStored() {
        // Runs against a fresh Robolectric app, so the flag starts false here whatever the other
        // test stored.
        assertFalse(LocalRepository(app).initialPurchaseInfosLoaded())
        LocalRepository(app).initialPurchaseInfosLoaded(true)
        assertTrue(LocalRepository(app).initialPurchaseInfosLoaded())
    }
}
