/*
 * Keeps one looping music track playing while any activity exists, by counting activity creations
 * and destructions. The first creation that finds the player idle starts it, and it pauses when
 * the count drops to zero or below. All other lifecycle callbacks do nothing. The callbacks only
 * arrive once this object is registered with the Application.
 */
package at.tripwire.cardsetapp.utils

import android.app.Activity
import android.app.Application
import android.content.Context
import android.media.MediaPlayer
import android.os.Bundle

import at.tripwire.cardsetapp.AppConfigImpl

class BackgroundMusicCallback(context: Context) : Application.ActivityLifecycleCallbacks {

    private val mediaPlayer = MediaPlayer.create(context, AppConfigImpl.backgroundMusicResource() ?: 0)

    private var activityCounter = 0

    init {
        mediaPlayer.isLooping = true
        mediaPlayer.setVolume(0.9f, 0.9f)
    }

    override fun onActivityDestroyed(activity: Activity) {
        minus()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        plus()
    }

    private fun minus() {
        // Pauses rather than stops, so that a later plus() can resume playback with start() from
        // the same position.
        if (--activityCounter <= 0) {
            mediaPlayer.pause()
        }
    }

    private fun plus() {
        if (++activityCounter > 0) {
            if (!mediaPlayer.isPlaying) {
                mediaPlayer.start()
            }
        }
    }

    override fun onActivityPaused(activity: Activity) = Unit

    override fun onActivityResumed(activity: Activity) = Unit

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

    override fun onActivityStarted(activity: Activity) = Unit

    override fun onActivityStopped(activity: Activity) = Unit
}
