/*
 * Runs SplashActivity with purchase state preset in LocalRepository and counts how many times it
 * starts MenuActivity. The tests check that the menu opens exactly once and that the stored
 * purchase state is left as expected when billing cannot answer.
 */
package at.tripwire.cardsetapp.activities

import android.content.Context
import at.tripwire.cardsetapp.LocalRepository
import at.tripwire.cardsetapp.idle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    private fun menuStartsAfterSplash(): Int {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        idle(2100)
        var starts = 0
        // Each nextStartedActivity call consumes one recorded intent, so the loop counts
        // consecutive MenuActivity starts and stops at the first other intent or at null.
        while (shadowOf(splash).nextStartedActivity?.component?.className == MenuActivity::class.java.name) starts++
        return starts
    }

    @Test
    fun unavailableBillingNeitherClearsAStoredPurchaseNorMarksTheInfoLoaded() {
        LocalRepository(app).paid(true)
        assertEquals(1, menuStartsAfterSplash())
        assertTrue(LocalRepository(app).paid().value!!)
        assertFalse(LocalRepository(app).initialPurchaseInfosLoaded())
    }

    @Test
    fun infoLoadedBeforeGoesOnOnceWithoutWaitingForBilling() {
        LocalRepository(app).initialPurchaseInfosLoaded(true)
        assertEquals(1, menuStartsAfterSplash())
        // Reading the raw "prefs" file shows that no "paid" entry was written at all, neither true
        // nor false.
        assertNull(app.getSharedPreferences("prefs", Context.MODE_PRIVATE).all["paid"])
    }
}
