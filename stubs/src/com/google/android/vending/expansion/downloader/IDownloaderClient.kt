/*
 * Stand-in for Google's APK expansion downloader library, which no registry serves here: the
 * download states that this app reads. Failure states are STATE_FAILED_UNLICENSED and above.
 */
package com.google.android.vending.expansion.downloader

interface IDownloaderClient {
    fun onDownloadStateChanged(newState: Int)

    fun onDownloadProgress(progress: DownloadProgressInfo?)

    companion object {
        const val STATE_COMPLETED = 5
        const val STATE_FAILED_UNLICENSED = 15
        const val STATE_FAILED = 19
    }
}
