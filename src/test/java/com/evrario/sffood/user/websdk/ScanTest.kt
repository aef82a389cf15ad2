/*
 * Checks the page's scan action from end to end. openScanner sends "scan", takes the
 * activity-for-result intent MainActivity started, builds WebScanActivity from it, and fires the
 * preview surface's creation by hand. scanInPreview registers a back camera mounted at 90° and
 * feeds one NV21 preview frame drawn by qr and nv21, while the picked-picture test feeds a PNG
 * through a gallery answer instead. returnResult hands the scanner's result back to MainActivity
 * as Android would, and MainActivity answers the page's callback. The camera info that
 * ShadowCamera holds is process-wide, so scanInPreview clears it after each scan.
 */
package com.evrario.sffood.user.websdk

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.hardware.Camera
import android.media.SoundPool
import android.net.Uri
import android.view.SurfaceView
import android.view.View
import com.evrario.lib.support.websdk.NXWebView
import com.evrario.lib.support.websdk.scan.WebScanActivity
import com.evrario.scan.ScannerFragment
import com.evrario.sffood.user.MainActivity
import com.evrario.sffood.user.R
import com.evrario.sffood.user.SFFoodApplication
import com.evrario.sffood.user.lib.utils.SoundUtil
import com.google.zxing.BarcodeFormat
import com.google.zxing.common.BitMatrix
import com.google.zxing.oned.Code128Writer
import com.google.zxing.qrcode.QRCodeWriter
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.fakes.BaseCursor
import org.robolectric.shadows.ShadowCamera
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** The page's scan action: WebScanActivity with the camera's preview frames or a picked picture, and leaving it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = SFFoodApplication::class)
class ScanTest : AppWebTestBase() {

    @Test
    fun pageScanGetsTheCodeInThePreview() {
        val main = AppWeb.launchMain()
        shadowOf(main.application).grantPermissions(Manifest.permission.CAMERA)
        val web = AppWeb.webView(main)
        // soundPool is private to SoundUtil, so it is read by reflection; clearing its played list
        // lets the check at the end see only this test's sounds.
        val pool = SoundUtil::class.java.getDeclaredField("soundPool").apply { isAccessible = true }.get(SoundUtil) as SoundPool
        shadowOf(pool).clearPlayed()
        // Each content gets its own scanner run with the callback onScan0 or onScan1, so the wait
        // for the second answer cannot match the first one.
        for ((n, content) in listOf("SF-TABLE-0042", "取餐码 7319").withIndex()) {
            // The QR side is a third of the smaller frame side; a 640×480 preview gives a
            // 160-pixel square in the middle of the frame.
            val answer = scanInPreview(main, web, "onScan$n") { width, height -> nv21(qr(content, minOf(width, height) / 3), width, height) }
            assertEquals(0, answer.getInt("status"))
            assertEquals(content, answer.getJSONObject("result").getString("content"))
        }
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.scan))
    }

    @Test
    fun pageScanReadsABarCodeAcrossAnUprightScreen() {
        val main = AppWeb.launchMain()
        shadowOf(main.application).grantPermissions(Manifest.permission.CAMERA)
        val web = AppWeb.webView(main)
        // A width of 0 lets the writer choose its minimum width; the bars are 40 rows tall.
        val code = Code128Writer().encode("SF-0042", BarcodeFormat.CODE_128, 0, 40)
        // across=true draws the bars as the upright screen shows a frame from the 90° camera, so
        // the code reads across the screen while it lies along the frame's height.
        val answer = scanInPreview(main, web, "onScan") { width, height -> nv21(code, width, height, across = true) }
        assertEquals("SF-0042", answer.getJSONObject("result").getString("content"))
    }

    @Test
    fun pageScanGetsTheCodeInAPickedPicture() {
        val main = AppWeb.launchMain()
        // The storage permissions let the scanner read the picked file from its path.
        shadowOf(main.application).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val web = AppWeb.webView(main)
        val (request, scan) = openScanner(main, web, "onScan")
        val picture = File(main.cacheDir, "code.png")
        val matrix = qr("SF-PICKED-5501", 240)
        val image = BufferedImage(matrix.width, matrix.height, BufferedImage.TYPE_INT_RGB)
        // Set modules become black (0) and the rest white (0xFFFFFF), in a 240-pixel square PNG.
        for (y in 0 until matrix.height) for (x in 0 until matrix.width) image.setRGB(x, y, if (matrix[x, y]) 0 else 0xFFFFFF)
        ImageIO.write(image, "png", picture)

        // The album button must start ACTION_PICK for a result, which is answered below.
        scan.get().findViewById<View>(R.id.albumView).performClick()
        AppWeb.idle()
        val pick = shadowOf(scan.get()).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        val uri = Uri.parse("content://test.gallery/images/77")
        // The scanner resolves the picked URI through a content query; DataCursor answers the
        // PNG's path for any column.
        shadowOf(scan.get().contentResolver).setCursor(uri, DataCursor(picture.absolutePath))
        shadowOf(scan.get()).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
        AppWeb.waitFor("the scan to finish") { scan.get().isFinishing }
        returnResult(main, request, scan)
        assertEquals("SF-PICKED-5501", AppWeb.answer(web, "onScan").getJSONObject("result").getString("content"))
    }

    @Test
    fun leavingTheScannerAnswersThePageWithTheCancelCode() {
        val main = AppWeb.launchMain()
        shadowOf(main.application).grantPermissions(Manifest.permission.CAMERA)
        val web = AppWeb.webView(main)
        val (request, scan) = openScanner(main, web, "onScan")
        // Closing the scanner must finish it with status 1 and no content.
        scan.get().findViewById<View>(R.id.btnClose).performClick()
        AppWeb.idle()
        assertTrue(scan.get().isFinishing)
        returnResult(main, request, scan)
        val answer = AppWeb.answer(web, "onScan")
        assertEquals(1, answer.getInt("status"))
        // The check passes whether result is missing or only lacks "content".
        assertFalse(answer.optJSONObject("result")?.has("content") ?: false)
    }

    /** The page asks to scan; the activity MainActivity starts is run, its surface created. */
    private fun openScanner(main: MainActivity, web: NXWebView, callback: String): Pair<Intent, ActivityController<WebScanActivity>> {
        AppWeb.send(web, "scan", JSONObject().put("reason", "扫码取餐"), callback)
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(WebScanActivity::class.java.name, started.intent.component!!.className)
        // The scanner is built from MainActivity's own intent so that it gets the same extras;
        // setup() takes it through create, start and resume.
        val scan = Robolectric.buildActivity(WebScanActivity::class.java, started.intent).setup()
        AppWeb.idle()
        val surface = scan.get().scanFragment!!.requireView().findViewById<SurfaceView>(R.id.scanner_surface)
        // Robolectric never creates the SurfaceView's surface, so surfaceCreated is called on each
        // callback by hand; toList copies the list in case a callback adds or removes callbacks
        // while it runs.
        shadowOf(surface).fakeSurfaceHolder.let { holder -> holder.callbacks.toList().forEach { it.surfaceCreated(holder) } }
        AppWeb.idle()
        return started.intent to scan
    }

    /** The page scans; a phone's back camera (mounted a quarter turned) hands [frame] (width, height) as its preview; the page's answer. */
    private fun scanInPreview(main: MainActivity, web: NXWebView, callback: String, frame: (Int, Int) -> ByteArray): JSONObject {
        // Camera 0 is a back camera whose sensor is turned 90°, which is why the preview must be
        // shown at displayOrientation 90.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK; orientation = 90 })
        val (request, scan) = openScanner(main, web, callback)
        val camera = cameraOf(scan.get())
        assertEquals("the preview is shown upright", 90, shadowOf(camera).displayOrientation)
        // The frame is drawn at the preview size the scanner set on the camera.
        val size = camera.parameters.previewSize
        AppWeb.waitFor("the scanner to ask for a frame") { shadowOf(camera).isPreviewing }
        // Delivers one frame's bytes to the preview callback the scanner registered, as if the
        // camera had captured it.
        shadowOf(camera).invokePreviewCallback(frame(size.width, size.height))
        AppWeb.waitFor("the scan to finish") { scan.get().isFinishing }
        returnResult(main, request, scan)
        // Camera info is process-wide in ShadowCamera, so it is cleared to keep the next scan or
        // test from seeing an extra camera.
        ShadowCamera.clearCameraInfo()
        return AppWeb.answer(web, callback)
    }

    /** What the finished WebScanActivity set goes back to MainActivity, as Android delivers it; then it ends. */
    private fun returnResult(main: MainActivity, request: Intent, scan: ActivityController<WebScanActivity>) {
        // The result code and intent are whatever WebScanActivity passed to setResult before it
        // finished.
        shadowOf(main).receiveResult(request, shadowOf(scan.get()).resultCode, shadowOf(scan.get()).resultIntent)
        scan.pause().stop().destroy()
        AppWeb.idle()
    }

    /** The device's camera, as the scanner opened it. */
    private fun cameraOf(scan: WebScanActivity): Camera {
        // The camera is private to the scanner's camera manager, so both fields are read by
        // reflection.
        val manager = ScannerFragment::class.java.getDeclaredField("cameraManager").apply { isAccessible = true }.get(scan.scanFragment)
        return manager.javaClass.getDeclaredField("camera").apply { isAccessible = true }.get(manager) as Camera
    }

    private fun qr(content: String, side: Int): BitMatrix =
        QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, side, side, mapOf(com.google.zxing.EncodeHintType.CHARACTER_SET to "UTF-8"))

    /** An NV21 frame, white, with the code in its middle; [across], as a screen turned a quarter clockwise shows the frame. */
    private fun nv21(code: BitMatrix, width: Int, height: Int, across: Boolean = false): ByteArray {
        // NV21 holds width×height luma bytes and then half as many interleaved chroma bytes:
        // 640×480 gives 307200 + 153600 = 460800. Luma 0xEB is white, chroma 0x80 has no colour,
        // and set modules get luma 0x10, which is black.
        val frame = ByteArray(width * height * 3 / 2) { if (it < width * height) 0xEB.toByte() else 0x80.toByte() }
        // When across is true, the code is laid out in a height-by-width picture, as the turned
        // screen shows it.
        val (shownWidth, shownHeight) = if (across) height to width else width to height
        val left = (shownWidth - code.width) / 2
        val top = (shownHeight - code.height) / 2
        for (y in 0 until code.height) for (x in 0 until code.width) {
            // Across, shown pixel (left+x, top+y) goes to frame row height-1-left-x and column
            // top+y. For a 640×480 frame and a 100-wide, 40-tall code, left = 190 and top = 300,
            // so x=0, y=0 lands at row 289, column 300.
            if (code[x, y]) frame[if (across) (height - 1 - left - x) * width + top + y else (top + y) * width + left + x] = 0x10
        }
        return frame
    }

    /** A gallery app's answer to the `_data` query for the picked picture. */
    private class DataCursor(private val path: String) : BaseCursor() {
        /**
         * Every column resolves to index 0, and every string read gives the picture's path,
         * whichever column the scanner asks for.
         */
        override fun moveToFirst() = true
        override fun getColumnIndexOrThrow(columnName: String) = 0
        override fun getString(columnIndex: Int) = path
        override fun close() {}
    }
}
