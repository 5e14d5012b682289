/*
 * Shows a splash screen that decides whether a paid user must fetch an expansion file before the
 * menu opens. Once purchase info is loaded, downloadOrStart either launches the downloader for a
 * result or schedules startApp after a two second delay. The downloader's result then either
 * starts the app or shows a failure dialog. startApp replaces the whole task with the menu.
 */
package at.tripwire.cardsetapp.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import at.tripwire.cardsetapp.R
import com.google.android.vending.expansion.downloader.Helpers
import com.google.android.vending.expansion.downloader.IDownloaderClient
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SplashActivity : BaseBillingActivity() {

    companion object {
        private const val REQUEST_DOWNLOAD = 3322
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // If purchase info is not ready yet, nothing starts here and the flow runs from the
        // initialPurchaseInfosLoaded override instead.
        if (model.initialPurchaseInfosLoaded()) {
            downloadOrStart()
        }
    }

    override fun initialPurchaseInfosLoaded() {
        downloadOrStart()
    }

    private fun downloadOrStart() {
        var downloadActivityLaunched = false
        // The downloader opens only when paid is exactly true, the expansion file is non-null and
        // it is not installed; a false or null paid value falls through to the delayed start.
        if (model.paid().value == true) {
            model.expansionFile()?.also { expFile ->
                if (!expansionFileInstalled(expFile)) {
                    val downloadIntent = Intent(this, DownloaderActivity::class.java)
                    startActivityForResult(downloadIntent, REQUEST_DOWNLOAD)
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                    downloadActivityLaunched = true
                }
            }
        }
        if (!downloadActivityLaunched) {
            // lifecycleScope cancels this delay if the activity is destroyed, so a splash closed
            // early does not open the menu.
            lifecycleScope.launch {
                delay(2000)
                startApp()
            }
        }
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_DOWNLOAD -> when (resultCode) {
                Activity.RESULT_OK -> startApp()
                // RESULT_FAILED shows the downloader's failure state; STATE_FAILED is the fallback
                // when the extra is missing. Any other code leaves the splash open.
                DownloaderActivity.RESULT_FAILED -> data?.also { resultData ->
                    AlertDialog.Builder(this)
                        .setTitle(R.string.state_failed)
                        .setMessage(Helpers.getDownloaderStringResourceIDFromState(resultData.getIntExtra(DownloaderActivity.EXTRA_STATE, IDownloaderClient.STATE_FAILED)))
                        .show()
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun startApp() {
        // Keeps a finishing splash from opening the menu. Clearing the task removes the splash
        // from the back stack.
        if (!isFinishing) {
            val menuIntent = Intent(this, MenuActivity::class.java)
            menuIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(menuIntent)
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
    }
}
