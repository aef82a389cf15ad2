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

    /** Degrees the preview is turned on screen: the back camera's orientation less the screen's rotation. */
    private var displayOrientation = 0

    private var framingRect: Rect? = null
    private var previewFramingRect: Rect? = null

    @Synchronized
    @Throws(IOException::class)
    fun open(holder: SurfaceHolder) {
        // Reuses the camera if it is already open. Camera.open() opens the first back-facing
        // camera and returns null when there is none.
        val theCamera = camera ?: Camera.open() ?: throw IOException("no back-facing camera")
        camera = theCamera
        // The preview surface must be attached before startPreview below.
        theCamera.setPreviewDisplay(holder)
        val info = Camera.CameraInfo()
        // Finds the back camera's info for its sensor orientation, stopping at the first
        // back-facing one.
        for (id in 0 until Camera.getNumberOfCameras()) {
            Camera.getCameraInfo(id, info)
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) break
        }
        // Adding 360 keeps the result non-negative. For example, sensor 90 with rotation 3 (270°)
        // gives (90 - 270 + 360) % 360 = 180; with rotation 0 it gives 90.
        displayOrientation = (info.orientation - activity.windowManager.defaultDisplay.rotation * 90 + 360) % 360
        theCamera.setDisplayOrientation(displayOrientation)
        val parameters = theCamera.parameters
        // Without a supported-size list, the camera keeps its default size.
        bestPreviewSize(parameters)?.let { parameters.setPreviewSize(it.width, it.height) }
        parameters.previewFormat = ImageFormat.NV21
        theCamera.parameters = parameters
        // Read back from the camera, so this is the size actually in effect, whether or not a best
        // size was set.
        previewSize = theCamera.parameters.previewSize?.let { Point(it.width, it.height) }
        theCamera.startPreview()
    }

    @Synchronized
    fun isOpen(): Boolean = camera != null

    @Synchronized
    fun close() {
        // The frame callback is cleared before stopping and releasing, so no pending frame reaches
        // a released camera.
        camera?.run {
            setOneShotPreviewCallback(null)
            stopPreview()
            release()
        }
        camera = null
        // The cached rects are dropped so they are worked out again after the next open, whose
        // preview size may differ.
        framingRect = null
        previewFramingRect = null
    }

    /** Torch on or off, where the camera has one. */
    @Synchronized
    fun setTorch(on: Boolean) {
        val theCamera = camera ?: return
        val parameters = theCamera.parameters
        val mode = if (on) Camera.Parameters.FLASH_MODE_TORCH else Camera.Parameters.FLASH_MODE_OFF
        // Only a supported mode that differs from the current one is written, so a camera without
        // a torch is left untouched.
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
        // A one-shot callback delivers one frame per request; the caller asks again for the next.
        // The size is taken at request time.
        theCamera.setOneShotPreviewCallback { data, _ -> if (data != null) callback(data, size.x, size.y) }
    }

    /** The scan frame on screen: the options' frameRect, else a centred square of 5/8 of the short side. */
    @Synchronized
    fun getFramingRect(): Rect? {
        if (framingRect == null) {
            // Nothing is cached before the camera opens, so the rect is worked out once it is
            // open.
            if (camera == null) return null
            framingRect = options.frameRect?.let { Rect(it) } ?: run {
                val screen = screenSize()
                // Example: a 1080x1920 screen gives side 675, left 202 and top 622, i.e. Rect(202,
                // 622, 877, 1297).
                val side = minOf(screen.x, screen.y) * 5 / 8
                val left = (screen.x - side) / 2
                val top = (screen.y - side) / 2
                Rect(left, top, left + side, top + side)
            }
        }
        return framingRect
    }

    /**
     * Degrees a frame's luminance plane is turned before decoding: a landscape preview on a portrait
     * screen a quarter, as the screen shows it (270 the other way), else 0.
     */
    @Synchronized
    fun frameTurn(): Int {
        val preview = previewSize ?: return 0
        val screen = screenSize()
        // The frame is only turned when a portrait screen shows a landscape preview.
        if (screen.x >= screen.y || preview.x <= preview.y) return 0
        return if (displayOrientation == 270) 270 else 90
    }

    /** The scan frame in the coordinates of the preview frame as [frameTurn] turns it. */
    @Synchronized
    fun getPreviewFramingRect(): Rect? {
        if (previewFramingRect == null) {
            val frame = getFramingRect() ?: return null
            val preview = previewSize ?: return null
            val screen = screenSize()
            // A turned frame swaps width and height. For example, a 1280x720 preview becomes
            // 720x1280.
            val (width, height) = if (frameTurn() == 0) preview.x to preview.y else preview.y to preview.x
            // Scaled per axis. The screen rect (202, 622, 877, 1297) on a 1080x1920 screen, with a
            // turned 720x1280 frame, becomes (134, 414, 584, 864).
            val rect = Rect(frame.left * width / screen.x, frame.top * height / screen.y,
                frame.right * width / screen.x, frame.bottom * height / screen.y)
            // intersect clips the rect to the frame. A rect lying wholly outside gives null and is
            // not cached.
            if (!rect.intersect(0, 0, width, height)) return null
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
        // Worked in Long. A 1080x1920 screen has 2,073,600 pixels, so 1920x1080 matches exactly.
        // Returns null when the camera lists no sizes.
        return parameters.supportedPreviewSizes?.minByOrNull { abs(it.width.toLong() * it.height - pixels) }
    }
}
