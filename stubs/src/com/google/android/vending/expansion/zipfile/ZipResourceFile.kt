/*
 * Stand-in for Google's APK expansion zip library: hands out an uncompressed entry of the expansion
 * zip files as an AssetFileDescriptor at its data offset (a later file's entry wins, as a patch
 * overrides the main file). Commons Compress reads the zip directory and gives the offsets.
 */
package com.google.android.vending.expansion.zipfile

import android.content.res.AssetFileDescriptor
import android.os.ParcelFileDescriptor
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry
import org.apache.commons.compress.archivers.zip.ZipFile
import java.io.File

class ZipResourceFile(private val files: List<File>) {

    fun getAssetFileDescriptor(assetPath: String?): AssetFileDescriptor? {
        assetPath ?: return null
        for (file in files.asReversed()) {
            val entry = ZipFile(file).use { it.getEntry(assetPath) } ?: continue
            if (entry.method != ZipArchiveEntry.STORED) return null
            val descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
            return AssetFileDescriptor(descriptor, entry.dataOffset, entry.size)
        }
        return null
    }
}
