/*
 * Makes sure the expansion file is present and reports the outcome to the caller as an activity
 * result. The flow first requests storage permissions. It then checks whether the file is
 * installed, and starts DownloaderService only when needed. While the activity is visible, the
 * receiver shows state text and progress, finishes with RESULT_OK on completion, and finishes with
 * RESULT_FAILED for failure states.
 */
package at.tripwire.cardsetapp.activities

import android.Manifest
import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.os.Bundle
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.app.ActivityCompat
import at.tripwire.cardsetapp.App
import at.tripwire.cardsetapp.AppConfigImpl
import at.tripwire.cardsetapp.R
import com.google.android.vending.expansion.downloader.DownloadProgressInfo
import com.google.android.vending.expansion.downloader.Helpers
import com.google.android.vending.expansion.downloader.IDownloaderClient
import com.google.android.vending.expansion.downloader.impl.BroadcastDownloaderClient
import com.google.android.vending.expansion.downloader.impl.DownloaderService

class DownloaderActivity : BaseActivity() {

    companion object {
        const val RESULT_FAILED = 45807
        const val EXTRA_STATE = "extra_state"
        private const val REQUEST_PERMISSIONS = 4444
    }

    private val permissions = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    private val receiver = object : BroadcastDownloaderClient() {
        override fun onDownloadStateChanged(newState: Int) {
            // Each downloader state is turned into a string resource that is shown as the
            // description.
            val state = Helpers.getDownloaderStringResourceIDFromState(newState)
            this@DownloaderActivity.findViewById<TextView>(R.id.textviewDescription).setText(state)
            if (newState == IDownloaderClient.STATE_COMPLETED) {
                setResult(Activity.RESULT_OK)
                finish()
            }
            else if (newState in IDownloaderClient.STATE_FAILED_UNLICENSED..Int.MAX_VALUE) {
                setResult(RESULT_FAILED, Intent().putExtra(EXTRA_STATE, newState))
                finish()
            }
        }

        override fun onDownloadProgress(progress: DownloadProgressInfo?) {
            progress?.let {
                // The progress is shown as a whole percentage. For example, 25 of 200 gives 12.5,
                // which is truncated to 12.
                this@DownloaderActivity.findViewById<ProgressBar>(R.id.progressbarDownload).progress = (it.mOverallProgress.toDouble() / it.mOverallTotal.toDouble() * 100).toInt()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_downloader)

        if (!checkForPermissions(permissions)) {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS)
        } else {
            downloadExpansionFiles()
        }
    }

    override fun onStart() {
        super.onStart()
        receiver.register(this)
    }

    override fun onStop() {
        receiver.unregister(this)
        super.onStop()
    }

    /**
     * Back is ignored, so the user can't leave before a result has been set.
     */
    override fun onBackPressed() {
        // do nothing
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when(requestCode) {
            REQUEST_PERMISSIONS -> {
                // The permission state is checked again instead of reading grantResults, so the
                // download starts only if checkForPermissions now passes.
                if (checkForPermissions(this.permissions)) {
                    downloadExpansionFiles()
                } else {
                    finish()
                }
            }
        }
    }

    private fun downloadExpansionFiles() {
        // When the model has no expansion file, nothing is set and the activity does not finish.
        model.expansionFile()?.let {
            if (!expansionFileInstalled(it))
                startExpansionFilesDownload()
            else {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    private fun startExpansionFilesDownload() {
        val notificationIntent = Intent(this, SplashActivity::class.java)
        notificationIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        // The pending intent for the download notification reopens SplashActivity in a new task,
        // clearing any activities above it.
        val pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT)

        val result = DownloaderService.startDownloadServiceIfRequired(baseContext, "general", pendingIntent, App.SALT, AppConfigImpl.base64PublicKey())
        // Any result other than NO_DOWNLOAD_REQUIRED means the service is downloading. The
        // activity then stays open and waits for the receiver's callbacks.
        if(result != DownloaderService.NO_DOWNLOAD_REQUIRED) {
            setContentView(R.layout.activity_downloader)
        } else {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

}
