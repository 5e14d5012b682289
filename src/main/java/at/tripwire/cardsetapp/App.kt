/*
 * Sets up process-wide behaviour once at application start, taking every switch from
 * AppConfigImpl. It deletes a stored downloads database when an expansion file is configured, and
 * installs a font-injecting view interceptor when custom fonts are on. It then registers the
 * general notification channel, and attaches a background-music lifecycle callback when music is
 * enabled.
 */
package at.tripwire.cardsetapp

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.database.sqlite.SQLiteDatabase
import android.os.Build
import android.util.Log
import at.tripwire.cardsetapp.utils.BackgroundMusicCallback
import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump

/**
 * @see [AppConfig]
 */
class App : Application() {
    override fun onCreate() {
        super.onCreate()

        // This runs only when an expansion file is configured. AppConfigImpl currently returns
        // null, so the step is skipped.
        if (AppConfigImpl.expansionFile() != null) {
            resetDownloadsDb()
        }

        if (AppConfigImpl.customFontEnabled()) {
            val calligraphyConfig: CalligraphyConfig = CalligraphyConfig.Builder()
                    .setFontAttrId(R.attr.fontPath)
                    .build()

            // ViewPump.init installs a global inflation interceptor, so it belongs here, before
            // any activity inflates views. Calligraphy reads each view's font path from the
            // fontPath attribute.
            ViewPump.init(ViewPump.builder()
                    .addInterceptor(CalligraphyInterceptor(calligraphyConfig))
                    .build())
        }

        initNotificationChannels()

        if (AppConfigImpl.backgroundMusicEnabled()) {
            registerActivityLifecycleCallbacks(BackgroundMusicCallback(this))
        }
    }

    private fun resetDownloadsDb() {
        val db = getDatabasePath("DownloadsDB")

        if (db.exists()) {
            if (SQLiteDatabase.deleteDatabase(db)) {
                Log.i("DB", "Successfully deleted database for downloads.")
            }
        }
    }

    private fun initNotificationChannels() {
        // Notification channels exist only from Android O onward, so on older versions no channel
        // is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = getSystemService(NotificationManager::class.java)

            // general
            NotificationChannel(CHANNEL_GENERAL, getString(R.string.notification_channel_general), NotificationManager.IMPORTANCE_DEFAULT).apply {
                notificationManager?.createNotificationChannel(this)
            }
        }
    }

    companion object {
        const val CHANNEL_GENERAL = "general"

        /**
         * Some salt.
         */
        val SALT = byteArrayOf(0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00)
    }
}
