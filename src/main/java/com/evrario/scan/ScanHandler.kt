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

    private val decodeThread = HandlerThread("ScanDecode").apply { start() }
    private val decodeHandler = Handler(decodeThread.looper)
    private val reader = MultiFormatReader().apply {
        val hints = HashMap<DecodeHintType, Any>()
        options.formats?.filterIsInstance<BarcodeFormat>()?.takeIf { it.isNotEmpty() }?.let {
            hints[DecodeHintType.POSSIBLE_FORMATS] = it
        }
        setHints(hints)
    }

    @Volatile
    private var running = true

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
            val rect = cameraManager.getPreviewFramingRect() ?: Rect(0, 0, width, height)
            val source = PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top, rect.width(), rect.height(), false)
            try {
                reader.decodeWithState(BinaryBitmap(HybridBinarizer(source))).let { ScanResult(it.text, it.rawBytes, width, height) }
            } catch (e: ReaderException) {
                null
            } finally {
                reader.reset()
            }
        }
        if (!running) return
        if (result != null) obtainMessage(DECODED, result).sendToTarget() else sendEmptyMessage(NOT_FOUND)
    }

    private companion object {
        const val RESTART = 0
        const val DECODED = 1
        const val NOT_FOUND = 2
    }
}
