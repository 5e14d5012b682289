/*
 * Stand-in for Google's APK expansion downloader library: a client that receives the download state
 * and progress as broadcasts from DownloaderService while it is registered.
 */
package com.google.android.vending.expansion.downloader.impl

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import com.google.android.vending.expansion.downloader.DownloadProgressInfo
import com.google.android.vending.expansion.downloader.IDownloaderClient

abstract class BroadcastDownloaderClient : IDownloaderClient {

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                ACTION_STATE_CHANGED -> onDownloadStateChanged(intent.getIntExtra(EXTRA_NEW_STATE, IDownloaderClient.STATE_FAILED))
                ACTION_PROGRESS -> onDownloadProgress(DownloadProgressInfo(
                    intent.getLongExtra(EXTRA_TOTAL, 0), intent.getLongExtra(EXTRA_PROGRESS, 0)))
            }
        }
    }

    fun register(context: Context) {
        val filter = IntentFilter(ACTION_STATE_CHANGED).apply { addAction(ACTION_PROGRESS) }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(receiver, filter)
        }
    }

    fun unregister(context: Context) {
        context.unregisterReceiver(receiver)
    }

    companion object {
        const val ACTION_STATE_CHANGED = "com.google.android.vending.expansion.downloader.STATE_CHANGED"
        const val ACTION_PROGRESS = "com.google.android.vending.expansion.downloader.PROGRESS"
        const val EXTRA_NEW_STATE = "new_state"
        const val EXTRA_TOTAL = "total"
        const val EXTRA_PROGRESS = "progress"
    }
}
