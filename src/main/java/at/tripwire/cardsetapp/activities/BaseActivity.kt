/*
 * Base activity for the card screens. It wraps the context for custom fonts, creates the shared
 * BaseViewModel, draws spark particles and prints cards. It also opens a card's media in a text or
 * video activity, or plays it as sound in place. The fields mediaPlayer, currentMediaId and
 * currentMediaFilename are shared by playSound, onSaveInstanceState and hideCardMedia, so sound
 * keeps playing across recreation. model is only set in onCreate, so showCardMedia and playSound
 * must not run before super.onCreate.
 */
package at.tripwire.cardsetapp.activities

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Point
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Bundle
import android.print.PrintManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import at.tripwire.cardsetapp.AppConfigImpl
import at.tripwire.cardsetapp.R
import at.tripwire.cardsetapp.bo.Card
import at.tripwire.cardsetapp.bo.ExpansionFile
import at.tripwire.cardsetapp.utils.CardPrintDocumentAdapter
import at.tripwire.cardsetapp.utils.MediaType
import at.tripwire.cardsetapp.utils.ParticleAlphaModifier
import at.tripwire.cardsetapp.utils.Utils
import at.tripwire.cardsetapp.viewmodels.BaseViewModel
import com.google.android.vending.expansion.downloader.Helpers
import com.plattysoft.leonids.ParticleSystem
import io.github.inflationx.viewpump.ViewPumpContextWrapper

open class BaseActivity : AppCompatActivity() {

    companion object {
        private const val EXTRA_CARD_MEDIA_ID = "card_media_id"
        private const val EXTRA_CARD_MEDIA_FILENAME = "card_media_filename"
        private const val EXTRA_PLAY_POSITION = "play_position"
        private const val EXTRA_IS_PLAYING = "is_playing"
    }

    private var mediaPlayer: MediaPlayer? = null
    private var currentMediaId: Int? = null
    private var currentMediaFilename: String? = null

    protected lateinit var model : BaseViewModel

    /**
     * The incoming context is wrapped with ViewPump only when custom fonts are enabled; in that
     * branch a null newBase throws at the non-null assertion.
     */
    override fun attachBaseContext(newBase: Context?) {
        if (AppConfigImpl.customFontEnabled()) {
            super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase!!))
        } else {
            super.attachBaseContext(newBase)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        model = ViewModelProvider(this).get(BaseViewModel::class.java)

        // Playback is resumed only if it was saved as playing. A missing media id key becomes
        // null, which makes playSound read the saved filename from the expansion file instead.
        savedInstanceState?.let {
            if (it.getBoolean(EXTRA_IS_PLAYING, false)) {
                playSound(
                    if (it.containsKey(EXTRA_CARD_MEDIA_ID)) it.getInt(EXTRA_CARD_MEDIA_ID) else null,
                    it.getString(EXTRA_CARD_MEDIA_FILENAME),
                    it.getInt(EXTRA_PLAY_POSITION)
                )
            }
        }
    }

    /**
     * Places a 4-row by 3-column grid of 12 emitters inside the view whose id is res. Integer
     * division puts columns at quarters and rows at fifths of the screen: on 1080x1920, x is 270,
     * 540 or 810 and y is 384, 768, 1152 or 1536.
     */
    protected fun initParticles(res: Int) {
        val display = Point()
        windowManager.defaultDisplay.getSize(display)

        // One modifier instance is shared by all twelve particle systems.
        val modifier = ParticleAlphaModifier(2000, 150)

        for (i in 1..4)
            for(j in 1..3) {
                val x = (display.x / 4) * j
                val y = (display.y / 5) * i
                ParticleSystem(
                    this,
                    100,
                    R.drawable.spark,
                    2000,
                    res
                )
                .setSpeedRange(0.0f, 0.1f)
                .addModifier(modifier)
                .emit(x, y, 2)
        }
    }

    /**
     * The adapter gets baseContext and both resource ids; the job is named after the app, and null
     * attributes leave print settings at their defaults.
     */
    protected fun printCard(titleId : Int, coverId : Int){
        val printManager = getSystemService(Context.PRINT_SERVICE) as PrintManager
        val printDocument = CardPrintDocumentAdapter(baseContext, titleId, coverId)
        printManager.print(getString(R.string.app_name), printDocument, null)
    }

    /**
     * The branch is chosen by the model's app-wide media type, not by anything on the card. TEXT
     * and TEXT_VIDEO both pass mediaId as the text id; only TEXT_VIDEO forwards the additional
     * media extras, and each one only when it is non-null.
     */
    protected fun showCardMedia(card: Card) {
        when(model.mediaType()) {
            MediaType.TEXT -> {
                val intent = Intent(this, CardTextActivity::class.java)
                intent.putExtra(CardTextActivity.EXTRA_TITLE_ID, card.titleStringId)
                intent.putExtra(CardTextActivity.EXTRA_TEXT_ID, card.mediaId)
                intent.putExtra(CardTextActivity.EXTRA_CARD_PICTURE_ID, card.coverRawId)
                startActivity(intent)
            }
            MediaType.SOUND -> {
                playSound(card.mediaId, card.mediaFilename)
            }
            MediaType.VIDEO -> {
                showVideo(card.mediaId, card.mediaFilename)
            }

            MediaType.TEXT_VIDEO -> {
                val intent = Intent(this, CardTextActivity::class.java)
                intent.putExtra(CardTextActivity.EXTRA_TITLE_ID, card.titleStringId)
                intent.putExtra(CardTextActivity.EXTRA_TEXT_ID, card.mediaId)
                intent.putExtra(CardTextActivity.EXTRA_CARD_PICTURE_ID, card.coverRawId)
                card.additionalMediaId?.let{
                    intent.putExtra(CardTextActivity.EXTRA_ADDITIONAL_MEDIA_ID, it)
                }
                card.additionalMediaFilename?.let{
                    intent.putExtra(CardTextActivity.EXTRA_ADDITIONAL_MEDIA_FILENAME, it)
                }
                startActivity(intent)
            }
        }
    }

    /**
     * Extras are added only for non-null arguments, so the video activity sees an absent key
     * rather than a null value.
     */
    protected fun showVideo(mediaId: Int?, mediaFilename: String?) {
        val intent = Intent(this, CardVideoActivity::class.java)
        mediaId?.let{intent.putExtra(CardVideoActivity.EXTRA_VIDEO_ID, it)}
        mediaFilename?.let{intent.putExtra(CardVideoActivity.EXTRA_VIDEO_FILENAME, it)}
        startActivity(intent)
    }

    /**
     * The player is stopped and released here rather than surviving recreation. isPlaying is read
     * before stop so onCreate knows whether to resume, and the id is written only when set, which
     * onCreate reads as the filename case.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        mediaPlayer?.let {
            outState.putBoolean(EXTRA_IS_PLAYING, it.isPlaying)
            currentMediaId?.let { mediaId -> outState.putInt(EXTRA_CARD_MEDIA_ID, mediaId) }
            it.stop()
            outState.putString(EXTRA_CARD_MEDIA_FILENAME, currentMediaFilename)
            outState.putInt(EXTRA_PLAY_POSITION, it.currentPosition)
            it.release()
            mediaPlayer = null
        }
        super.onSaveInstanceState(outState)
    }

    protected fun hideCardMedia() {
        // Stop throws IllegalStateException in some player states; the catch keeps hideCardMedia
        // from failing, and the player is released and the field cleared either way.
        mediaPlayer?.let{
            try {
                it.stop()
            }
            catch (ex: IllegalStateException){
                // catch when MediaPlayer is not playing
            }
            finally {
                it.release()
            }
        }
        mediaPlayer = null
    }

    /**
     * A resource id wins over a filename; without one the media is read from the model's expansion
     * file. The id and filename are kept so onSaveInstanceState can save them. If no player is
     * created, nothing plays, but both fields stay updated.
     */
    private fun playSound(mediaId: Int?, mediaFilename: String?, currentPosition: Int = 0) {
        currentMediaId = mediaId
        currentMediaFilename = mediaFilename

        mediaPlayer = if (mediaId != null) {
            MediaPlayer.create(this, mediaId)
        } else {
            Utils.prepareExpansionMedia(this,
                model.expansionFile(), mediaFilename
            )
        }

        mediaPlayer?.let {
            // Seeking before start lets a restored sound resume at its saved position; new plays
            // use the default of 0.
            it.seekTo(currentPosition)
            it.setAudioStreamType(AudioManager.STREAM_MUSIC)
            it.setVolume(100f, 100f)
            it.start()
        }
    }

    /**
     * Builds the main expansion file's name from the version code and checks that the file exists
     * with the expected size.
     */
    protected fun expansionFileInstalled(expansionFile: ExpansionFile) : Boolean {
            // Check that expansion file is on storage already
        Helpers.doesFileExist(this, Helpers.getExpansionAPKFileName(
            this,
                expansionFile.mainFile, expansionFile.versionCode
        ), expansionFile.size, false
        ).let { mainFileExist ->
            if (!mainFileExist) {
                return false
            }
        }
        return true
    }

    /**
     * Returns false at the first permission not granted; an empty array yields true.
     */
    protected fun checkForPermissions(permissions: Array<String>) : Boolean {
        // Check for permissions from list
        permissions.forEach { permission ->
            if (ContextCompat.checkSelfPermission(
                    this,
                    permission)
                            != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }

        return true
    }
}
