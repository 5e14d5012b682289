/*
 * Stand-in for Google's APK expansion downloader library, which no registry serves here. Written from
 * this app's callers: expansion file names, the check that a file is in the app's OBB folder with the
 * expected size, and the text for each download state.
 */
package com.google.android.vending.expansion.downloader

import android.content.Context
import java.io.File

object Helpers {
    fun getExpansionAPKFileName(c: Context, mainFile: Boolean, versionCode: Int): String =
        (if (mainFile) "main." else "patch.") + versionCode + "." + c.packageName + ".obb"

    fun doesFileExist(c: Context, fileName: String, fileSize: Long, deleteFileOnMismatch: Boolean): Boolean {
        val file = File(c.obbDir, fileName)
        if (!file.exists()) return false
        if (file.length() == fileSize) return true
        if (deleteFileOnMismatch) file.delete()
        return false
    }

    fun getDownloaderStringResourceIDFromState(state: Int): Int = when (state) {
        IDownloaderClient.STATE_COMPLETED -> R.string.state_completed
        IDownloaderClient.STATE_FAILED_UNLICENSED -> R.string.state_failed_unlicensed
        IDownloaderClient.STATE_FAILED -> R.string.state_failed
        else -> R.string.state_unknown
    }
}
