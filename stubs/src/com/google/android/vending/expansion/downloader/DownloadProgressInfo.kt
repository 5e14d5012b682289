/*
 * Stand-in for Google's APK expansion downloader library: the progress of a download, in bytes.
 */
package com.google.android.vending.expansion.downloader

class DownloadProgressInfo(val mOverallTotal: Long, val mOverallProgress: Long)
