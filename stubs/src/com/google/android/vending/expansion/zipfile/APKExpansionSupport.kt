/*
 * Stand-in for Google's APK expansion zip library, which no registry serves here: opens the app's
 * main and patch expansion files (in its OBB folder) as one ZipResourceFile.
 */
package com.google.android.vending.expansion.zipfile

import android.content.Context
import com.google.android.vending.expansion.downloader.Helpers
import java.io.File

object APKExpansionSupport {
    fun getAPKExpansionZipFile(ctx: Context, mainVersion: Int, patchVersion: Int): ZipResourceFile? {
        val files = listOf(true to mainVersion, false to patchVersion)
            .filter { it.second > 0 }
            .map { File(ctx.obbDir, Helpers.getExpansionAPKFileName(ctx, it.first, it.second)) }
            .filter { it.exists() }
        return if (files.isEmpty()) null else ZipResourceFile(files)
    }
}
