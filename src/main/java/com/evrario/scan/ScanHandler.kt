/*
 * Drives the scan loop between the main thread and a private decode thread. A requested preview
 * frame is decoded on the "ScanDecode" thread. The outcome comes back to this main-thread handler
 * as a message that either requests the next frame or passes the result to the fragment. A new
 * frame is requested only after the previous one has been answered. quit ends the loop; any frame
 * or message that arrives afterwards is ignored through the running flag.
 */
package com.evrario.scan

import android.graphics.Rect
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import com.evrario.scan.camera.CameraManager2
import com.evrario.scan.decode.ScanResult
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer

/**
 * Runs preview frames through decoding, one at a time, until a code is found; then it waits for
 * message 0 (ScannerFragment.restartPreviewDelayed) before it takes frames again.
 * CommonMode decodes the scan frame with ZXing; LimitedMode hands the whole frame to SDScanner.
 */
class ScanHandler(
    private val fragment: ScannerFragment,
    private val options: ScannerOptions,
    private val cameraManager: CameraManager2,
) : Handler(Looper.getMainLooper()) {

    /**
     * The thread is started here, before decodeHandler reads its looper.
     */
    private val decodeThread = HandlerThread("ScanDecode").apply { start() }
    private val decodeHandler = Handler(decodeThread.looper)
    /**
     * When the options' formats hold no BarcodeFormat, no format hint is set and the reader tries
     * every format it supports.
     */
    private val reader = MultiFormatReader().apply {
        val hints = HashMap<DecodeHintType, Any>()
        options.formats?.filterIsInstance<BarcodeFormat>()?.takeIf { it.isNotEmpty() }?.let {
            hints[DecodeHintType.POSSIBLE_FORMATS] = it
        }
        setHints(hints)
    }

    /**
     * Volatile because decode reads it on the decode thread while quit sets it on the main thread.
     */
    @Volatile
    private var running = true

    /**
     * Scanning starts as soon as the handler exists.
     */
    init {
        requestFrame()
    }

    override fun handleMessage(msg: Message) {
        if (!running) return
        when (msg.what) {
            RESTART -> {
                fragment.resetViewfinder()
                requestFrame()
            }
            DECODED -> fragment.onScanResult(msg.obj as ScanResult, null, 1f)
            NOT_FOUND -> requestFrame()
        }
    }

    fun quit() {
        running = false
        // Queued messages are dropped. HandlerThread.quit also discards a decode that was posted
        // but has not started.
        removeCallbacksAndMessages(null)
        decodeThread.quit()
    }

    private fun requestFrame() {
        cameraManager.requestPreviewFrame { data, width, height ->
            decodeHandler.post { decode(data, width, height) }
        }
    }

    private fun decode(data: ByteArray, width: Int, height: Int) {
        val result = if (options.sdk is ScannerOptions.ScanSdk.LimitedMode) {
            ScannerFragment.getScannerInstance()?.decodeImage(data)?.let { ScanResult(it, it.toByteArray(), width, height) }
        } else {
            val turn = cameraManager.frameTurn()
            // A turned frame swaps width and height, so a 1280x720 frame turned 90 degrees decodes
            // as 720x1280. That matches the coordinates of getPreviewFramingRect.
            val (plane, w, h) = if (turn == 0) Triple(data, width, height) else Triple(turned(data, width, height, turn), height, width)
            // With no scan frame, the whole plane is decoded.
            val rect = cameraManager.getPreviewFramingRect() ?: Rect(0, 0, w, h)
            val source = PlanarYUVLuminanceSource(plane, w, h, rect.left, rect.top, rect.width(), rect.height(), false)
            try {
                // ScanResult receives the frame's original width and height, not the swapped ones.
                reader.decodeWithState(BinaryBitmap(HybridBinarizer(source))).let { ScanResult(it.text, it.rawBytes, width, height) }
            } catch (e: ReaderException) {
                null
            } finally {
                // The reader is reset after every frame, whether decoding succeeded or failed.
                reader.reset()
            }
        }
        // This drops a result decoded after quit. handleMessage checks running again for messages
        // already queued.
        if (!running) return
        if (result != null) obtainMessage(DECODED, result).sendToTarget() else sendEmptyMessage(NOT_FOUND)
    }

    /** The luminance plane of a [width] by [height] frame turned a quarter: clockwise for 90, the other way for 270. */
    private fun turned(data: ByteArray, width: Int, height: Int, degrees: Int): ByteArray {
        val out = ByteArray(width * height)
        for (y in 0 until height) for (x in 0 until width) {
            // For 90, pixel (x, y) moves to row x, column height-1-y of an output that is height
            // pixels wide. With width 4 and height 2, pixel (0,0) goes to index 1, the top right.
            // For 270 it goes to index 6, the bottom left.
            out[if (degrees == 90) x * height + height - 1 - y else (width - 1 - x) * height + y] = data[y * width + x]
        }
        return out
    }

    private companion object {
        const val RESTART = 0
        const val DECODED = 1
        const val NOT_FOUND = 2
    }
}
