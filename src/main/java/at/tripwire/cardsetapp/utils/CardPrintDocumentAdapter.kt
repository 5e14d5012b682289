package at.tripwire.cardsetapp.utils

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import android.print.pdf.PrintedPdfDocument
import java.io.FileOutputStream

/**
 * Prints one card on one page: its title (string titleId) at the top and its cover (raw image
 * coverId) below, scaled to fit the rest of the page.
 */
class CardPrintDocumentAdapter(
    private val context: Context,
    private val titleId: Int,
    private val coverId: Int
) : PrintDocumentAdapter() {

    private var attributes: PrintAttributes? = null

    override fun onLayout(oldAttributes: PrintAttributes?, newAttributes: PrintAttributes,
                          cancellationSignal: CancellationSignal?, callback: LayoutResultCallback, extras: Bundle?) {
        if (cancellationSignal?.isCanceled == true) {
            callback.onLayoutCancelled()
            return
        }
        attributes = newAttributes
        val info = PrintDocumentInfo.Builder(context.getString(titleId) + ".pdf")
            .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
            .setPageCount(1)
            .build()
        callback.onLayoutFinished(info, newAttributes != oldAttributes)
    }

    override fun onWrite(pages: Array<out PageRange>?, destination: ParcelFileDescriptor,
                         cancellationSignal: CancellationSignal?, callback: WriteResultCallback) {
        val document = PrintedPdfDocument(context, attributes!!)
        val page = document.startPage(0)
        val canvas = page.canvas
        val margin = 36
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 24f }
        canvas.drawText(context.getString(titleId), margin.toFloat(), margin + paint.textSize, paint)

        val cover = context.resources.openRawResource(coverId).use { BitmapFactory.decodeStream(it) }
        if (cover != null) {
            val top = margin * 2 + paint.textSize.toInt()
            val width = canvas.width - 2 * margin
            val height = canvas.height - top - margin
            val scale = minOf(width.toFloat() / cover.width, height.toFloat() / cover.height)
            val left = margin + (width - (cover.width * scale).toInt()) / 2
            canvas.drawBitmap(cover, null, Rect(left, top, left + (cover.width * scale).toInt(), top + (cover.height * scale).toInt()), null)
        }
        document.finishPage(page)

        if (cancellationSignal?.isCanceled == true) {
            document.close()
            callback.onWriteCancelled()
            return
        }
        FileOutputStream(destination.fileDescriptor).use { document.writeTo(it) }
        document.close()
        callback.onWriteFinished(arrayOf(PageRange.ALL_PAGES))
    }
}
