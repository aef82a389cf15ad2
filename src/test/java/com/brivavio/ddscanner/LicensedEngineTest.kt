/*
 * Opens the scanner with the same open, setParams and startScan sequence that ScannerFragment
 * uses, with activation sent to a local HTTP server whose address goes in through a system
 * property. It then checks two things: the server logs a refused activation, and a frame with a
 * real QR code drawn into it decodes to null. The server's log is the only evidence the activation
 * request arrived. The finally block stops and closes the scanner and clears the property so none
 * of it carries into later tests.
 */
package com.brivavio.ddscanner

import com.brivavio.ddscanner.util.HttpUtils
import com.evrario.sffood.user.SFFoodApplication
import com.evrario.sffood.user.launch.StandInServer
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The licensed engine (LimitedMode) as ScannerFragment drives it: activation is refused, and it decodes nothing. */
@RunWith(RobolectricTestRunner::class)
@Config(application = SFFoodApplication::class)
class LicensedEngineTest {

    @Test
    fun activationIsRefusedAndNoFrameIsDecoded() {
        // use closes the server even when an assertion inside throws.
        StandInServer().use { server ->
            System.setProperty(HttpUtils.ACTIVATE_URL_SETTING, server.url + "/doAct")
            val scanner = SDScanner.getInstance(RuntimeEnvironment.getApplication())
            try {
                // The 640x480 size passed here must match the frame built below, since decodeImage
                // gets a bare byte array with no dimensions.
                assertTrue(scanner.open(640, 480))
                scanner.setParams(SDScanner.REGION_MODE, SDScanner.WINDOWING)
                scanner.setParams(SDScanner.QR, 1)
                assertTrue(scanner.startScan())
                // Waits up to 15 s, checking every 50 ms, for a log line starting with the refusal
                // text; if the deadline passes first, the assertTrue after the loop fails.
                val end = System.currentTimeMillis() + 15000
                while (server.log.none { it.startsWith("ACTIVATE refused") } && System.currentTimeMillis() < end) Thread.sleep(50)
                assertTrue(server.log.any { it.startsWith("ACTIVATE refused") })

                val code = QRCodeWriter().encode("SF-TABLE-0042", BarcodeFormat.QR_CODE, 200, 200)
                // Buffer of 640*480*3/2 = 460800 bytes; the first 307200 bytes (one per pixel) are
                // 0xEB and the remaining 153600 are 0x80.
                val frame = ByteArray(640 * 480 * 3 / 2) { if (it < 640 * 480) 0xEB.toByte() else 0x80.toByte() }
                // Writes the 200x200 code at column 220, row 140, so it covers columns 220 to 419
                // and rows 140 to 339, inside the 640x480 area; the index is row*640 + column.
                for (y in 0 until 200) for (x in 0 until 200) if (code[x, y]) frame[(140 + y) * 640 + 220 + x] = 0x10
                assertNull(scanner.decodeImage(frame))
            } finally {
                // Stop comes before close, and the property is cleared last, even when an
                // assertion failed.
                scanner.stopScan()
                scanner.close()
                System.clearProperty(HttpUtils.ACTIVATE_URL_SETTING)
            }
        }
    }
}
