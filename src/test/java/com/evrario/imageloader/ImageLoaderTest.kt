/*
 * Exercises ImageLoader under Robolectric. The first test writes a small red PNG to the cache dir
 * and loads it into a 40×40 ImageView. It then pumps the main looper until the listener reports a
 * result. The second test installs a header delegate that records each URL it is asked about. It
 * then loads one URL twice. ImageLoader is a shared object, so the second test resets
 * headerInitModel in finally so that later tests don't inherit the delegate.
 */
package com.evrario.imageloader

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.view.ViewGroup
import android.widget.ImageView
import com.evrario.imageloader.model.ImgHeaderInitModel
import com.evrario.imageloader.model.LoadResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ImageLoaderTest {

    @Test
    fun loadsALocalFileIntoTheViewAfterShowingThePlaceholder() {
        val app = RuntimeEnvironment.getApplication()
        val file = File(app.cacheDir, "red.png")
        file.outputStream().use {
            // An 8×8 bitmap filled with red, so any pixel read back after decoding, such as (0,
            // 0), must be Color.RED.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        val view = ImageView(app).apply { layoutParams = ViewGroup.LayoutParams(40, 40) }
        var result: LoadResult? = null

        // The drawable is read right after the call, before the looper runs, so the placeholder
        // must already be set by the time loadImage returns.
        ImageLoader.loadImage(view, file, listener = { result = it })
        val placeholder = view.drawable
        assertTrue(placeholder is GradientDrawable)

        // The result is posted back to the main thread, so the loop idles the main looper and
        // sleeps 10 ms per pass, for at most ten seconds. On timeout, result stays null and the
        // cast below fails the test.
        val end = System.currentTimeMillis() + 10000
        while (result == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals(Color.RED, (result as LoadResult.BitmapSuccess).bitmap.getPixel(0, 0))
        assertNotSame(placeholder, view.drawable)
    }

    @Test
    fun headersForAUrlComeFromTheAppsDelegateOnceThenFromTheCache() {
        val asked = mutableListOf<String>()
        ImageLoader.headerInitModel = ImgHeaderInitModel(delegate = { url, answer -> asked += url; answer(mapOf("token" to "t"), Long.MAX_VALUE) })
        try {
            val view = ImageView(RuntimeEnvironment.getApplication())
            // Both calls use the same view and URL. Only the header lookup is asserted, so the
            // loads need not finish.
            repeat(2) { ImageLoader.loadImage(view, "http://127.0.0.1:9/a.png") }
            assertEquals(listOf("http://127.0.0.1:9/a.png"), asked)
        } finally {
            ImageLoader.headerInitModel = null
        }
    }
}
