/*
 * Starts CardTextActivity with card_2's ids. One test long-presses the text and checks the
 * clipboard and toast. The other swaps in a shadow PrintManager that only records the job, then
 * drives the captured adapter through layout and write itself and inspects the PDF bytes.
 */
package at.tripwire.cardsetapp.activities

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.os.SystemClock
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import android.print.PrintJob
import android.print.PrintManager
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.TextView
import at.tripwire.cardsetapp.R
import at.tripwire.cardsetapp.idle
import com.bluejamesbond.text.DocumentView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CardTextActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    private fun start() = Robolectric.buildActivity(CardTextActivity::class.java,
        Intent(app, CardTextActivity::class.java)
            .putExtra(CardTextActivity.EXTRA_TITLE_ID, R.string.card_2)
            .putExtra(CardTextActivity.EXTRA_TEXT_ID, R.string.card_2_desc)
            .putExtra(CardTextActivity.EXTRA_CARD_PICTURE_ID, R.raw.card_2)).setup().get()

    @Test
    fun showsTheCardAndCopiesItsTextOnLongPress() {
        val activity = start()
        assertEquals(app.getString(R.string.card_2), activity.findViewById<TextView>(R.id.textviewTitle)!!.text.toString())
        val document = activity.findViewById<DocumentView>(R.id.documentviewText)!!
        assertEquals(app.getString(R.string.card_2_desc), document.text.toString())
        // card_2 has no video, so the start button is hidden.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.buttonStartVideo)!!.visibility)

        val time = SystemClock.uptimeMillis()
        // Only a down event is sent; letting time pass beyond the long-press timeout triggers the
        // long press, which opens the popup menu.
        document.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 20f, 20f, 0))
        idle(ViewConfiguration.getLongPressTimeout() + 100L)
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // The menu listener is called directly, as a tap on the copy item would do.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(R.id.menuitem_copy))

        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        // The clip label carries the title, and its first item carries the description.
        assertEquals(app.getString(R.string.card_2), clip.description.label.toString())
        assertEquals(app.getString(R.string.card_2_desc), clip.getItemAt(0).text.toString())
        assertEquals(app.getString(R.string.text_copied), ShadowToast.getTextOfLatestToast())
    }

    @Test
    @Config(shadows = [RecordingPrintManager::class])
    fun printIconPrintsAOnePagePdfWithTheTitle() {
        start().findViewById<View>(R.id.imageviewPrint)!!.performClick()
        // The print job is named after the app, not the card.
        assertEquals(app.getString(R.string.app_name), RecordingPrintManager.jobName)
        val adapter = RecordingPrintManager.adapter!!

        // The resolution and margins are required by the builder, and A4 sets the page size that
        // the write then uses.
        val attributes = PrintAttributes.Builder()
            .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
            .setResolution(PrintAttributes.Resolution("pdf", "pdf", 300, 300))
            .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
            .build()
        var info: PrintDocumentInfo? = null
        // Layout runs before write, so the adapter has taken this media size before it builds the
        // PDF.
        adapter.onLayout(null, attributes, CancellationSignal(), object : PrintDocumentAdapter.LayoutResultCallback() {
            override fun onLayoutFinished(documentInfo: PrintDocumentInfo, changed: Boolean) {
                info = documentInfo
            }
        }, Bundle())
        assertEquals(1, info!!.pageCount)

        val file = File.createTempFile("card", ".pdf").apply { deleteOnExit() }
        var written = false
        // The descriptor is closed after onWrite, which has already closed its own stream on the
        // same file descriptor.
        ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE).use {
            adapter.onWrite(arrayOf(PageRange.ALL_PAGES), it, CancellationSignal(), object : PrintDocumentAdapter.WriteResultCallback() {
                override fun onWriteFinished(pages: Array<out PageRange>) {
                    written = true
                }
            })
        }
        assertTrue(written)
        // ISO-8859-1 maps each byte to one char, so the binary image data cannot break the string
        // search.
        val pdf = String(file.readBytes(), Charsets.ISO_8859_1)
        assertTrue(pdf.startsWith("%PDF-") && pdf.trimEnd().endsWith("%%EOF"))
        // The title appears in a Tj text operator; this assumes card_2's title has no parentheses
        // or backslashes to escape.
        assertTrue(pdf.contains("(" + app.getString(R.string.card_2) + ") Tj"))
        assertTrue(pdf.contains("/Subtype /Image"))
    }
}

/** Records the job that the app hands to the PrintManager, which has no print service here. */
@Implements(PrintManager::class)
class RecordingPrintManager {
    /**
     * Replaces the real print() for tests that use this shadow, and returns no job.
     */
    @Implementation
    fun print(printJobName: String, documentAdapter: PrintDocumentAdapter, attributes: PrintAttributes?): PrintJob? {
        jobName = printJobName
        adapter = documentAdapter
        return null
    }

    /**
     * Static fields, because Robolectric creates the shadow instance and the test has no reference
     * to it.
     */
    companion object {
        var jobName: String? = null
        var adapter: PrintDocumentAdapter? = null
    }
}
