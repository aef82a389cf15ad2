/*
 * Decodes a code from an image file into a ScanEvent. load runs decode on a new thread and posts
 * the event back through a main-looper Handler, so the callback runs on the main thread. decode
 * copies the pixels out, frees the bitmap, then has MultiFormatReader try with TRY_HARDER. A file
 * BitmapFactory can't read, or an image with no code, gives NotFound.
 */
package com.evrario.scan.decode

import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import com.evrario.scan.event.ScanEvent
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer

/** Decodes a picked picture (by file path) off the main thread and reports the event on it. */
object ImageLoader {

    fun load(path: String, callback: ((ScanEvent) -> Boolean)?) {
        val main = Handler(Looper.getMainLooper())
        Thread {
            val event = decode(path)
            // With a null callback the image is still decoded and the event is dropped; the
            // callback's Boolean result is ignored.
            main.post { callback?.invoke(event) }
        }.start()
    }

    private fun decode(path: String): ScanEvent {
        val bitmap = BitmapFactory.decodeFile(path) ?: return ScanEvent.NotFound
        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        bitmap.recycle()
        return try {
            val result = MultiFormatReader().decode(
                BinaryBitmap(HybridBinarizer(RGBLuminanceSource(width, height, pixels))),
                mapOf(DecodeHintType.TRY_HARDER to true)
            )
            ScanEvent.ScanEventData(result.text, result.rawBytes, width, height)
        } catch (e: ReaderException) {
            ScanEvent.NotFound
        }
    }
}
