package com.evrario.scan.camera

import android.app.Activity
import android.graphics.ImageFormat
import android.graphics.Point
import android.graphics.Rect
import android.hardware.Camera
import android.view.SurfaceHolder
import com.evrario.scan.ScannerOptions
import java.io.IOException
import kotlin.math.abs

/**
 * The back camera for the scanner: opens it on the preview surface, hands single NV21 preview frames
 * to the decoder, switches the torch, and maps the scan frame (screen coordinates) onto the preview.
 */
@Suppress("DEPRECATION")
class CameraManager2(private val activity: Activity, private val options: ScannerOptions) {

    private var camera: Camera? = null

    /** Size of the frames the camera delivers, known once it is open. */
    var previewSize: Point? = null
        private set

    private var framingRect: Rect? = null
    private var previewFramingRect: Rect? = null

    @Synchronized
    @Throws(IOException::class)
    fun open(holder: SurfaceHolder) {
        val theCamera = camera ?: Camera.open() ?: throw IOException("no back-facing camera")
        camera = theCamera
        theCamera.setPreviewDisplay(holder)
        val parameters = theCamera.parameters
        bestPreviewSize(parameters)?.let { parameters.setPreviewSize(it.width, it.height) }
        parameters.previewFormat = ImageFormat.NV21
        theCamera.parameters = parameters
        previewSize = theCamera.parameters.previewSize?.let { Point(it.width, it.height) }
        theCamera.startPreview()
    }

    @Synchronized
    fun isOpen(): Boolean = camera != null

    @Synchronized
    fun close() {
        camera?.run {
            setOneShotPreviewCallback(null)
            stopPreview()
            release()
        }
        camera = null
        framingRect = null
        previewFramingRect = null
    }

    /** Torch on or off, where the camera has one. */
    @Synchronized
    fun setTorch(on: Boolean) {
        val theCamera = camera ?: return
        val parameters = theCamera.parameters
        val mode = if (on) Camera.Parameters.FLASH_MODE_TORCH else Camera.Parameters.FLASH_MODE_OFF
        if (parameters.supportedFlashModes?.contains(mode) == true && parameters.flashMode != mode) {
            parameters.flashMode = mode
            theCamera.parameters = parameters
        }
    }

    /** The next preview frame goes to [callback] as (NV21 data, width, height). */
    @Synchronized
    fun requestPreviewFrame(callback: (ByteArray, Int, Int) -> Unit) {
        val theCamera = camera ?: return
        val size = previewSize ?: return
        theCamera.setOneShotPreviewCallback { data, _ -> if (data != null) callback(data, size.x, size.y) }
    }

    /** The scan frame on screen: the options' frameRect, else a centred square of 5/8 of the short side. */
    @Synchronized
    fun getFramingRect(): Rect? {
        if (framingRect == null) {
            if (camera == null) return null
            framingRect = options.frameRect?.let { Rect(it) } ?: run {
                val screen = screenSize()
                val side = minOf(screen.x, screen.y) * 5 / 8
                val left = (screen.x - side) / 2
                val top = (screen.y - side) / 2
                Rect(left, top, left + side, top + side)
            }
        }
        return framingRect
    }

    /** The scan frame in preview-frame coordinates (a landscape camera on a portrait screen is turned). */
    @Synchronized
    fun getPreviewFramingRect(): Rect? {
        if (previewFramingRect == null) {
            val frame = getFramingRect() ?: return null
            val preview = previewSize ?: return null
            val screen = screenSize()
            val rect = if (screen.x < screen.y && preview.x > preview.y) {
                Rect(frame.top * preview.x / screen.y, frame.left * preview.y / screen.x,
                    frame.bottom * preview.x / screen.y, frame.right * preview.y / screen.x)
            } else {
                Rect(frame.left * preview.x / screen.x, frame.top * preview.y / screen.y,
                    frame.right * preview.x / screen.x, frame.bottom * preview.y / screen.y)
            }
            if (!rect.intersect(0, 0, preview.x, preview.y)) return null
            previewFramingRect = rect
        }
        return previewFramingRect
    }

    private fun screenSize(): Point =
        activity.resources.displayMetrics.let { Point(it.widthPixels, it.heightPixels) }

    /** The supported preview size with the pixel count nearest the screen's. */
    private fun bestPreviewSize(parameters: Camera.Parameters): Camera.Size? {
        val screen = screenSize()
        val pixels = screen.x.toLong() * screen.y
        return parameters.supportedPreviewSizes?.minByOrNull { abs(it.width.toLong() * it.height - pixels) }
    }
}
