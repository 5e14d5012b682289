/*
 * Opens a named entry from an APK expansion zip as a prepared MediaPlayer, and converts a fixed
 * corner radius to pixels.
 */
package at.tripwire.cardsetapp.utils

import android.content.Context
import android.content.res.Resources
import android.media.MediaPlayer

import at.tripwire.cardsetapp.bo.ExpansionFile

import com.google.android.vending.expansion.zipfile.APKExpansionSupport

object Utils {

    fun prepareExpansionMedia(context: Context, fileInfo: ExpansionFile?, filename: String?) : MediaPlayer? {
        fileInfo ?: return null
        // The versionCode fills the main slot when mainFile is true and the patch slot otherwise,
        // with 0 in the other slot. For example, mainFile false with versionCode 7 requests (0,
        // 7).
        return APKExpansionSupport
            .getAPKExpansionZipFile(
                context,
                if (fileInfo.mainFile) fileInfo.versionCode else 0,
                if (fileInfo.mainFile) 0 else fileInfo.versionCode
            )
            ?.getAssetFileDescriptor(filename)
            ?.let { afd ->
                MediaPlayer()
                    .apply {
                        // A missing zip or entry leaves a null descriptor, so the whole call
                        // returns null, as it does for a null fileInfo.
                        setDataSource(
                            afd.fileDescriptor,
                            afd.startOffset,
                            afd.declaredLength
                        )
                        afd.close()
                    }
                    .apply { prepare() }
            }
    }

    fun roundedCornerRadius(): Int {
        // Converts 5 dp to pixels using the system display density, truncating the result. For
        // example, density 2.75 gives 13.75, which becomes 13.
        return (5 * Resources.getSystem().displayMetrics.density).toInt()
    }
}
