/*
 * Opens ImprintActivity, checks the version text it shows and clicks the purchase button; after
 * idle(100) gives the click's work time to run, the model's paid value still reads false, so the
 * click alone does not mark the app paid here.
 */
package at.tripwire.cardsetapp.activities

import android.widget.Button
import android.widget.TextView
import at.tripwire.cardsetapp.R
import at.tripwire.cardsetapp.idle
import at.tripwire.cardsetapp.modelOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ImprintActivityTest {

    @Test
    fun showsVersionAndPurchaseButtonRunsThePurchase() {
        val activity = Robolectric.buildActivity(ImprintActivity::class.java).setup().get()
        idle()
        assertEquals("1.0.5", activity.findViewById<TextView>(R.id.textviewAppVersion)!!.text.toString())
        activity.findViewById<Button>(R.id.buttonPurchase)!!.performClick()
        idle(100)
        assertFalse(modelOf(activity).paid().value!!)
    }
}
