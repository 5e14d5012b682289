/*
 * Plays a card video on a SurfaceView, taken either from a raw resource id or from the app's
 * expansion file, with a MediaController overlay. onCreate restores the last playback position and
 * registers for surface callbacks. The player is built only in surfaceCreated, once there is a
 * surface to draw on, or again in onResume when the surface outlived a pause, and onPause records
 * the position, then stops and releases the player. The control object is the bridge the
 * MediaController uses to drive whatever player is current.
 */
package at.tripwire.cardsetapp.activities

import android.content.Intent
import android.graphics.PixelFormat
import android.media.MediaPlayer
import android.os.Bundle
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.MediaController
import at.tripwire.cardsetapp.R
import at.tripwire.cardsetapp.utils.Utils

class CardVideoActivity : BaseActivity(), SurfaceHolder.Callback {

    companion object {
        const val EXTRA_VIDEO_FILENAME = "video_filename"
        const val EXTRA_VIDEO_ID = "video_id"
        const val EXTRA_CURRENT_POSITION = "current_position"
    }

    private var mediaPlayer: MediaPlayer? = null
    private var mediaController: MediaController? = null
    /**
     * Playback position in milliseconds. It is written in onPause, restored from the saved state
     * in onCreate, and applied with seekTo when a player starts.
     */
    private var savedPosition = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFormat(PixelFormat.UNKNOWN)
        setContentView(R.layout.activity_card_video)
        if (savedInstanceState != null) {
            savedPosition = savedInstanceState.getInt(EXTRA_CURRENT_POSITION)
        }
        findViewById<SurfaceView>(R.id.surfaceviewVideo).holder.apply {
            addCallback(this@CardVideoActivity)
            // The surface buffer is fixed at these dimensions, whatever size the view is laid out
            // at.
            setFixedSize(700, 1000)
        }
        mediaController = MediaController(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The position that onPause recorded (or onCreate restored) is saved; the player itself is
        // already released by then. Before any playback it is 0.
        outState.putInt(EXTRA_CURRENT_POSITION, savedPosition)
        super.onSaveInstanceState(outState)
    }

    /**
     * Any touch the activity receives brings up the controller. Returning false leaves the event
     * unconsumed.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        mediaController?.show()
        return false
    }

    override fun onPause() {
        mediaController?.hide()
        mediaPlayer?.let {
            // Reading the position can throw IllegalStateException when the player is not in a
            // valid state. The fallback of 0 makes the next start play from the beginning.
            savedPosition = try {
                it.currentPosition
            } catch (e: IllegalStateException) {
                0
            }
            it.stop()
            it.release()
            mediaPlayer = null
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // A pause that kept the surface brings no surfaceCreated, so the player is built again here.
        findViewById<SurfaceView>(R.id.surfaceviewVideo).holder.let {
            if (mediaPlayer == null && it.surface?.isValid == true) surfaceCreated(it)
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder?, format: Int, width: Int, height: Int) {
    }

    override fun surfaceDestroyed(holder: SurfaceHolder?) {
    }

    override fun surfaceCreated(holder: SurfaceHolder?) {
        mediaPlayer = if (intent.hasExtra(EXTRA_VIDEO_ID)) {
            val resID = intent.getIntExtra(EXTRA_VIDEO_ID, -1)
            MediaPlayer.create(this, resID)
        } else {
            // An expansion file that is configured but not installed sends the user to
            // DownloaderActivity. The early return also skips the controller setup below.
            model.expansionFile()?.let {
                if (!expansionFileInstalled(it)) {
                    startActivity(Intent(this, DownloaderActivity::class.java))
                    return
                }
            }
            val filename = intent.getStringExtra(EXTRA_VIDEO_FILENAME)
            // A null result here skips the apply block, so no player is started.
            Utils.prepareExpansionMedia(this, model.expansionFile(), filename)
        }?.apply {
            setDisplay(findViewById<SurfaceView>(R.id.surfaceviewVideo).holder)
            start()
            // The seek comes after start, so playback resumes from savedPosition. On a first
            // launch that position is 0.
            seekTo(savedPosition)
            setOnCompletionListener { finish() }
        }
        // The controller gets the control adapter and is anchored to the surface. show is posted
        // so that it runs after the view has been laid out.
        mediaController?.apply {
            setMediaPlayer(control)
            setAnchorView(this@CardVideoActivity.findViewById(R.id.surfaceviewVideo))
            isEnabled = true
            this@CardVideoActivity.findViewById<SurfaceView>(R.id.surfaceviewVideo).post { show() }
        }
    }

    /**
     * Every call is forwarded to the current mediaPlayer. When no player exists, the defaults are
     * returned instead: not playing, duration and position 0, and audio session -1.
     */
    private val control = object : MediaController.MediaPlayerControl {
        override fun isPlaying(): Boolean {
            return mediaPlayer?.isPlaying ?: false
        }

        override fun canSeekBackward(): Boolean {
            return true
        }

        override fun getDuration(): Int {
            return mediaPlayer?.duration ?: 0
        }

        override fun pause() {
            mediaPlayer?.pause()
        }

        override fun seekTo(pos: Int) {
            mediaPlayer?.seekTo(pos)
        }

        override fun getBufferPercentage(): Int {
            // No buffering progress is ever reported to the controller.
            return 0
        }

        override fun getCurrentPosition(): Int {
            return mediaPlayer?.currentPosition ?: 0
        }

        override fun start() {
            mediaPlayer?.start()
        }

        override fun canSeekForward(): Boolean {
            return true
        }

        override fun getAudioSessionId(): Int {
            return mediaPlayer?.audioSessionId ?: -1
        }

        override fun canPause(): Boolean {
            return true
        }
    }
}
