/*
 * onLayout stores the printer's media size, and onWrite calls pdf(), which builds the whole PDF in
 * memory for that size. pdf() lays out one page, converts the cover bitmap to compressed RGB bytes
 * and assembles six numbered objects, followed by the cross-reference table and trailer. stream()
 * wraps the content and image data. Layout must run first for a chosen size to take effect;
 * otherwise A4 is used.
 */
package at.tripwire.cardsetapp.utils

import android.content.Context
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import java.io.ByteArrayOutputStream
import java.io.FileOutputStream
import java.util.zip.DeflaterOutputStream

/**
 * Prints one card on one page: its title (string titleId) at the top and its cover (raw image
 * coverId) below, scaled to fit the rest of the page. The page is written as a plain PDF with the
 * title as text in the standard Helvetica font and the cover as an RGB image.
 */
class CardPrintDocumentAdapter(
    private val context: Context,
    private val titleId: Int,
    private val coverId: Int
) : PrintDocumentAdapter() {

    /**
     * Stays A4 until a layout supplies a media size, and also when the new attributes carry none.
     */
    private var mediaSize: PrintAttributes.MediaSize = PrintAttributes.MediaSize.ISO_A4

    override fun onLayout(oldAttributes: PrintAttributes?, newAttributes: PrintAttributes,
                          cancellationSignal: CancellationSignal?, callback: LayoutResultCallback, extras: Bundle?) {
        if (cancellationSignal?.isCanceled == true) {
            callback.onLayoutCancelled()
            return
        }
        newAttributes.mediaSize?.let { mediaSize = it }
        // The document name is the card title with ".pdf"; the page count is always one, whatever
        // the attributes.
        val info = PrintDocumentInfo.Builder(context.getString(titleId) + ".pdf")
            .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
            .setPageCount(1)
            .build()
        // On the first layout oldAttributes is null, so this reports a change and the framework
        // asks for a write.
        callback.onLayoutFinished(info, newAttributes != oldAttributes)
    }

    override fun onWrite(pages: Array<out PageRange>?, destination: ParcelFileDescriptor,
                         cancellationSignal: CancellationSignal?, callback: WriteResultCallback) {
        if (cancellationSignal?.isCanceled == true) {
            callback.onWriteCancelled()
            return
        }
        FileOutputStream(destination.fileDescriptor).use { it.write(pdf()) }
        // Reports all pages written, whichever ranges were requested, because the document has
        // only one page.
        callback.onWriteFinished(arrayOf(PageRange.ALL_PAGES))
    }

    private fun pdf(): ByteArray {
        // page size in points (1/72 inch); the media size is given in mils (1/1000 inch)
        val width = mediaSize.widthMils * 72 / 1000
        // Integer arithmetic: for example, 8268 mils gives 8268 * 72 / 1000 = 595 points, with the
        // fraction dropped.
        val height = mediaSize.heightMils * 72 / 1000
        // Half an inch (36 points) on every side.
        val margin = 36
        // Backslashes are escaped first; otherwise the backslashes added before parentheses would
        // be doubled again.
        val title = context.getString(titleId).replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")
        val cover = context.resources.openRawResource(coverId).use { BitmapFactory.decodeStream(it) }

        // getPixels fills one ARGB int per pixel, row by row, matching the image's top-to-bottom
        // sample order.
        val colors = IntArray(cover.width * cover.height)
        cover.getPixels(colors, 0, cover.width, 0, 0, cover.width, cover.height)
        val rgb = ByteArray(colors.size * 3)
        // Alpha is dropped, and toByte keeps the low 8 bits: 0xFF112233 becomes 0x11, 0x22, 0x33.
        colors.forEachIndexed { i, color ->
            rgb[3 * i] = (color shr 16).toByte()
            rgb[3 * i + 1] = (color shr 8).toByte()
            rgb[3 * i + 2] = color.toByte()
        }
        val pixels = ByteArrayOutputStream()
        // use() closes the deflater, so the zlib stream is finished before its bytes are read; it
        // matches /FlateDecode below.
        DeflaterOutputStream(pixels).use { it.write(rgb) }
        // The page height minus the top margin, a 24-point title line, a margin gap and the bottom
        // margin. With a height of 842, that is 842 - 108 - 24 = 710.
        val boxHeight = height - 3 * margin - 24
        // The smaller ratio keeps the aspect ratio and fits both directions. For a 1000x1400 cover
        // on a 595-point page: 523/1000 = 0.523 and 710/1400 ≈ 0.507, so 0.507 wins.
        val scale = minOf((width - 2f * margin) / cover.width, boxHeight.toFloat() / cover.height)
        val imageWidth = (cover.width * scale).toInt()
        val imageHeight = (cover.height * scale).toInt()
        // PDF y grows upward. The title baseline sits 24 points below the top margin. The cm
        // matrix stretches the unit-square image to imageWidth x imageHeight, centred
        // horizontally, with its top at margin + boxHeight.
        val content = "BT /F1 24 Tf $margin ${height - margin - 24} Td ($title) Tj ET\n" +
            "q $imageWidth 0 0 $imageHeight ${(width - imageWidth) / 2} ${margin + boxHeight - imageHeight} cm /Im1 Do Q\n"

        // List position fixes each object's number (index + 1), and the "n 0 R" references in the
        // dictionaries depend on this order.
        val objects = listOf(
            "<< /Type /Catalog /Pages 2 0 R >>".toByteArray(),
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>".toByteArray(),
            ("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 $width $height] /Contents 4 0 R " +
                "/Resources << /Font << /F1 5 0 R >> /XObject << /Im1 6 0 R >> >> >>").toByteArray(),
            stream("", content.toByteArray(Charsets.ISO_8859_1)),
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>".toByteArray(),
            stream("/Type /XObject /Subtype /Image /Width ${cover.width} /Height ${cover.height} " +
                "/ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode ", pixels.toByteArray())
        )
        val out = ByteArrayOutputStream()
        out.write("%PDF-1.4\n".toByteArray())
        // Each offset is taken before the object header is written, because the xref table needs
        // the byte position where "n 0 obj" starts.
        val offsets = objects.mapIndexed { index, body ->
            out.size().also {
                out.write("${index + 1} 0 obj\n".toByteArray())
                out.write(body)
                out.write("\nendobj\n".toByteArray())
            }
        }
        val xref = out.size()
        // Entry 0 is the required free-list head, so Size and the count are one more than the
        // number of objects.
        out.write("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n".toByteArray())
        // Each entry is exactly 20 bytes: a 10-digit offset, a generation number, "n" and a
        // two-character line end.
        offsets.forEach { out.write(String.format("%010d 00000 n \n", it).toByteArray()) }
        // startxref gives the byte offset of the "xref" keyword recorded above.
        out.write("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n".toByteArray())
        return out.toByteArray()
    }

    /**
     * /Length counts only the data, not the newlines around it.
     */
    private fun stream(dictionary: String, data: ByteArray) =
        "<< $dictionary/Length ${data.size} >>\nstream\n".toByteArray() + data + "\nendstream".toByteArray()
}
