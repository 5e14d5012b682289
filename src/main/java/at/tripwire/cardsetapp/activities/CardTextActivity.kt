/*
 * Shows one card's title and body text, looked up as string resources by ids passed in the intent,
 * and adds print, copy and optional video actions. onCreate reads the extras and wires a gesture
 * detector to the text view. The detector reports back to this activity's gesture callbacks, and
 * only the long-press callback acts. onLongPress reads the same extras again when the user picks
 * the copy item.
 */
package at.tripwire.cardsetapp.activities

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.GestureDetectorCompat
import at.tripwire.cardsetapp.R
import at.tripwire.cardsetapp.utils.MediaType
import com.bluejamesbond.text.DocumentView

class CardTextActivity : BaseActivity(), GestureDetector.OnGestureListener {

    companion object {
        const val EXTRA_TITLE_ID = "title_id"
        const val EXTRA_TEXT_ID = "text_id"
        const val EXTRA_ADDITIONAL_MEDIA_ID = "add_media_id"
        const val EXTRA_ADDITIONAL_MEDIA_FILENAME = "add_media_filename"
        const val EXTRA_CARD_PICTURE_ID = "raw_id"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_card_text)

        // Each missing extra falls back to 0, and that value is passed on to getString and
        // printCard unchanged.
        val coverRawId = intent.getIntExtra(EXTRA_CARD_PICTURE_ID, 0)
        val textId = intent.getIntExtra(EXTRA_TEXT_ID, 0)
        val titleId = intent.getIntExtra(EXTRA_TITLE_ID, 0)
        findViewById<TextView>(R.id.textviewTitle).text = getString(titleId)
        findViewById<DocumentView>(R.id.documentviewText).text = getString(textId)

        val gestureDetector = GestureDetectorCompat(this, this).apply {
            setIsLongpressEnabled(true)
        }
        // The listener returns whatever the detector returns. Because onDown returns false, a
        // touch-down is not consumed here, so DocumentView still handles the touch itself while
        // the detector keeps watching the events for a long press.
        findViewById<DocumentView>(R.id.documentviewText).setOnTouchListener { _, event ->
            gestureDetector.onTouchEvent(event)
        }

        // The print icon is hidden below KitKat or when the model turns printing off. Its click
        // listener is still attached, but a gone view can't be tapped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || !model.printingEnabled())
            findViewById<ImageView>(R.id.imageviewPrint).visibility = View.GONE
        findViewById<ImageView>(R.id.imageviewPrint).setOnClickListener { printCard(titleId, coverRawId) }

        // The video button appears in two cases: the media type is TEXT_VIDEO and a resource id
        // extra exists, or a filename extra exists whatever the media type. For example, a
        // filename extra with a different media type still shows the button.
        if ((model.mediaType() == MediaType.TEXT_VIDEO && intent.hasExtra(EXTRA_ADDITIONAL_MEDIA_ID)) ||
            intent.hasExtra(EXTRA_ADDITIONAL_MEDIA_FILENAME)) {
            findViewById<Button>(R.id.buttonStartVideo).visibility = View.VISIBLE
            findViewById<Button>(R.id.buttonStartVideo).setOnClickListener {
                // The id stays null when the extra is absent, so a missing id can be told apart
                // from a real 0. The filename is null when it has no extra.
                val additionalMediaId: Int? = if (intent.hasExtra(EXTRA_ADDITIONAL_MEDIA_ID))
                    intent.getIntExtra(EXTRA_ADDITIONAL_MEDIA_ID, 0) else null
                val additionalMediaFilename: String? = intent.getStringExtra(EXTRA_ADDITIONAL_MEDIA_FILENAME)
                showVideo(additionalMediaId, additionalMediaFilename)
            }
        }
    }

    override fun onLongPress(event: MotionEvent?) {
        event?.let {
            // Moving the hidden helper view to the touch point makes the popup below open where
            // the finger is.
            findViewById<View>(R.id.viewHelper).x = it.x
            findViewById<View>(R.id.viewHelper).y = it.y
        }
        PopupMenu(baseContext, findViewById(R.id.viewHelper)).apply {
            inflate(R.menu.popup_card_text)
            setOnMenuItemClickListener {
                // The clipboard entry uses the title as its label and the card text as its
                // content, both read again from the intent ids.
                if (it.itemId == R.id.menuitem_copy) {
                    val textId = intent.getIntExtra(EXTRA_TEXT_ID, 0)
                    val titleId = intent.getIntExtra(EXTRA_TITLE_ID, 0)
                    val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val clip = ClipData.newPlainText(getString(titleId), getString(textId))
                    clipboard.primaryClip = clip
                    Toast.makeText(baseContext, getString(R.string.text_copied), Toast.LENGTH_SHORT).show()
                }
                // Returns true only for the copy item, marking that click as handled. Any other
                // item falls through unhandled.
                it.itemId == R.id.menuitem_copy
            }
            show()
        }
    }

    /**
     * None of the remaining gesture callbacks consume events, so taps, scrolls and flings get no
     * extra handling here.
     */
    override fun onDown(e: MotionEvent?): Boolean {
        return false
    }

    override fun onShowPress(e: MotionEvent?) {
    }

    override fun onSingleTapUp(e: MotionEvent?): Boolean {
        return false
    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
        return false
    }

    override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
        return false
    }

}
