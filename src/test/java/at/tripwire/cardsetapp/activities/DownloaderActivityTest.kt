/*
 * Checks how DownloaderActivity, run under Robolectric, asks for storage access at start and
 * reacts to download-state broadcasts. Each test gets a fresh activity, because JUnit builds a new
 * instance of the class for every test method and the fields create and set it up. broadcastState
 * sends the same package-bound state-change broadcast that DownloaderService sends. It then idles,
 * so the activity's registered receiver can handle it before the assertions read the screen text,
 * the result code and the result intent.
 */
package at.tripwire.cardsetapp.activities

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.widget.TextView
import at.tripwire.cardsetapp.R
import at.tripwire.cardsetapp.idle
import com.google.android.vending.expansion.downloader.IDownloaderClient
import com.google.android.vending.expansion.downloader.impl.BroadcastDownloaderClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DownloaderActivityTest {

    /**
     * setup() runs the activity through create, start, resume and becoming visible, so any
     * receiver it registers in those steps is in place before a test broadcasts.
     */
    private val controller = Robolectric.buildActivity(DownloaderActivity::class.java).setup()
    private val activity = controller.get()

    private fun broadcastState(state: Int) {
        // setPackage keeps the broadcast inside the app, and a receiver registered as not exported
        // still gets it.
        activity.sendBroadcast(Intent(BroadcastDownloaderClient.ACTION_STATE_CHANGED)
            .setPackage(activity.packageName)
            .putExtra(BroadcastDownloaderClient.EXTRA_NEW_STATE, state))
        idle()
    }

    @Test
    fun asksForTheStoragePermissions() {
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
            request.requestedPermissions.toList())
    }

    @Test
    fun failureStatesFinishWithTheFailedResult() {
        broadcastState(IDownloaderClient.STATE_FAILED_UNLICENSED)
        assertEquals(activity.getString(R.string.state_failed_unlicensed),
            activity.findViewById<TextView>(R.id.textviewDescription)!!.text.toString())
        assertEquals(DownloaderActivity.RESULT_FAILED, shadowOf(activity).resultCode)
        assertEquals(IDownloaderClient.STATE_FAILED_UNLICENSED,
            shadowOf(activity).resultIntent.getIntExtra(DownloaderActivity.EXTRA_STATE, 0))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun completionFinishesWithOk() {
        broadcastState(IDownloaderClient.STATE_COMPLETED)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }
}
