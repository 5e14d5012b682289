/*
 * Stand-in for Google's APK expansion downloader library, which no registry serves here. A download
 * needs Google Play's licence server, which cannot be had: the stand-in's licence check always
 * refuses. When an expansion file is in the app's OBB folder no download is required; otherwise the
 * registered clients get STATE_FAILED_UNLICENSED by broadcast and a download-required value returns.
 */
package com.google.android.vending.expansion.downloader.impl

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.google.android.vending.expansion.downloader.IDownloaderClient

object DownloaderService {
    const val NO_DOWNLOAD_REQUIRED = 0
    const val LVL_CHECK_REQUIRED = 1

    fun startDownloadServiceIfRequired(context: Context, channelId: String, notificationClient: PendingIntent,
                                       salt: ByteArray, publicKey: String): Int {
        val present = context.obbDir.list { _, name -> name.endsWith("." + context.packageName + ".obb") }
        if (!present.isNullOrEmpty()) return NO_DOWNLOAD_REQUIRED
        if (!licensed(publicKey, salt)) {
            context.sendBroadcast(Intent(BroadcastDownloaderClient.ACTION_STATE_CHANGED)
                .setPackage(context.packageName)
                .putExtra(BroadcastDownloaderClient.EXTRA_NEW_STATE, IDownloaderClient.STATE_FAILED_UNLICENSED))
        }
        return LVL_CHECK_REQUIRED
    }

    /** The licence server stand-in: it always refuses. */
    private fun licensed(publicKey: String, salt: ByteArray) = false
}
