/*
 * Tests the web page's uploadImage action end to end with SFFoodApplication. PhotoCamera and
 * PhotoStore replace the device's camera and image store with a test-set JPEG and three files
 * written before each test. Helpers send the action, tap the sheet's second row and build
 * ImageUploaderActivity from the captured intent, because Robolectric records started activities
 * without launching them. Further helpers open the album and pick pictures. The tests check
 * uploads, preview, delete and the URLs returned to the page. They also cover a retry after
 * refusal, recreation with the album open, a model in a Bundle and a denied permission.
 */
package com.evrario.sffood.user.websdk

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.hardware.Camera
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.evrario.lib.nxdesignx.imguploader.ImageUploadHelper
import com.evrario.lib.nxdesignx.imguploader.NXImageUploaderFragment
import com.evrario.lib.nxdesignx.imguploader.PicView
import com.evrario.lib.nxdesignx.imguploader.album.AlbumFragment
import com.evrario.lib.nxdesignx.imguploader.album.AlbumImageThumbnailModel
import com.evrario.lib.nxdesignx.imguploader.album.AlbumThumbnailPic
import com.evrario.lib.nxdesignx.imguploader.camera.CameraButton
import com.evrario.lib.nxdesignx.imguploader.camera.CameraFragment
import com.evrario.lib.nxdesignx.imguploader.upload.PictureListPreviewFragment
import com.evrario.lib.nxdesignx.imguploader.view.PicViewContainer
import com.evrario.lib.nxdesignx.imguploader.view.PlaceHolderView
import com.evrario.lib.support.websdk.NXWebView
import com.evrario.lib.support.websdk.imageupload.ImageUploaderActivity
import com.evrario.sffood.user.MainActivity
import com.evrario.sffood.user.R
import com.evrario.sffood.user.SFFoodApplication
import com.evrario.sffood.user.lib.pass.PassManager
import com.evrario.sffood.user.pass.UserSession
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URL
import java.time.Duration
import javax.imageio.ImageIO
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowToast

/** Robolectric's camera, whose shutter gives the JPEG the test made (the stock one gives no bytes). */
@Implements(Camera::class)
class PhotoCamera : ShadowCamera() {
    companion object {
        /**
         * Shared through the companion object. device() sets it to a fresh yellow JPEG before each
         * test.
         */
        var photo = ByteArray(0)
    }

    @Implementation
    override fun takePicture(shutter: Camera.ShutterCallback?, raw: Camera.PictureCallback?, jpeg: Camera.PictureCallback?) {
        // The shutter callback runs first. The JPEG callback then gets the test's bytes
        // synchronously, and the raw callback is never called.
        shutter?.onShutter()
        jpeg?.onPictureTaken(photo, null)
    }
}

/** The device's MediaStore images: the files the test made, newest first. */
class PhotoStore : ContentProvider() {
    companion object {
        /**
         * List order is row order. Row i gets _id i + 1, so IMG_0 is _id 1 and IMG_2 is _id 3.
         */
        val photos = mutableListOf<File>()
    }

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
        // Without a projection the default columns are used. Any other requested column is filled
        // with null.
        val columns = projection ?: arrayOf("_id", "_data", "_size", "_display_name", "datetaken")
        return MatrixCursor(columns).apply {
            photos.forEachIndexed { i, f ->
                addRow(columns.map {
                    // datetaken drops by one per row, so the list's first file is also the newest.
                    when (it) {
                        "_id" -> i + 1
                        "_data" -> f.absolutePath
                        "_size" -> f.length()
                        "_display_name" -> f.name
                        "datetaken" -> 1_700_000_000_000L - i
                        else -> null
                    }
                })
            }
        }
    }

    /**
     * Maps the Uri's last segment back to the list, so a Uri ending in 3 opens photos[2]. A
     * missing or non-numeric segment becomes 0, which gives index -1 and null.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor? =
        photos.getOrNull((uri.lastPathSegment?.toIntOrNull() ?: 0) - 1)?.let { ParcelFileDescriptor.open(it, ParcelFileDescriptor.MODE_READ_ONLY) }

    override fun getType(uri: Uri) = "image/jpeg"
    /**
     * Read-only: insert returns null, and delete and update report no rows changed.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
}

/** The page's uploadImage action: the uploader screen, the album, the camera, the upload to the server and the URLs back. */
@RunWith(RobolectricTestRunner::class)
@Config(application = SFFoodApplication::class, shadows = [PhotoCamera::class])
class ImageUploadTest : AppWebTestBase() {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Granted by every test except permissionDeniedAnswersWithoutTheUploader, so that the upload
     * action skips the system request.
     */
    private val photoPermissions = arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * Encodes a 320×240 solid-colour JPEG with java.awt, so the colour of each upload can be
     * recognised after its round trip through the server.
     */
    private fun jpeg(color: Color): ByteArray {
        val image = BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply { this.color = color; fillRect(0, 0, 320, 240); dispose() }
        return ByteArrayOutputStream().also { ImageIO.write(image, "jpg", it) }.toByteArray()
    }

    @Before
    fun device() {
        // Set before jpeg() is first called below, since it uses BufferedImage and ImageIO.
        System.setProperty("java.awt.headless", "true")
        // Clears fsUss and ussExtend and then syncs cookies. Each test therefore starts without a
        // session, and tests that need one sign in themselves.
        PassManager.fsUss = ""
        PassManager.ussExtend = ""
        UserSession.syncCookies(true)
        val dir = File(app.filesDir, "DCIM/Camera").apply { mkdirs() }
        PhotoStore.photos.clear()
        listOf(Color.RED, Color.GREEN, Color.BLUE).forEachIndexed { i, c ->
            PhotoStore.photos += File(dir, "IMG_$i.jpg").apply { writeBytes(jpeg(c)) }
        }
        // Registered under the media authority, so MediaStore content URIs resolve to PhotoStore.
        Robolectric.setupContentProvider(PhotoStore::class.java, "media")
        PhotoCamera.photo = jpeg(Color.YELLOW)
        // A single back camera, id 0, with orientation 90, for CameraFragment to open.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK; orientation = 90 })
    }

    /**
     * Advances the looper's clock by ms, so delayed posts due within that time also run, unlike a
     * plain idle().
     */
    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Measures and lays out at exactly 1080×1920, so a RecyclerView creates its child rows and
     * findViewHolderForAdapterPosition can find them.
     */
    private fun layout(view: View) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 1920)
    }

    /**
     * Depth-first list of root and every descendant view.
     */
    private fun all(root: View): List<View> =
        listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { all(root.getChildAt(it)) } else emptyList()

    private inline fun <reified T : View> views(root: View): List<T> = all(root).filterIsInstance<T>()

    private lateinit var uploaderIntent: android.content.Intent
    private lateinit var uploaderController: org.robolectric.android.controller.ActivityController<ImageUploaderActivity>

    /** The page asks for an upload (permission already granted); "相册" is tapped in the sheet. */
    private fun pageAsksForUpload(main: MainActivity, web: NXWebView, maxCount: Int): ImageUploaderActivity {
        // maxCount is sent as a string. onUpload is the name the answer is later read under
        // through AppWeb.answer.
        AppWeb.send(web, "uploadImage", JSONObject().put("path", "/fsweb/userapp/common/uploadImage")
            .put("maxCount", maxCount.toString()).put("uploadFileName", "img").put("reason", "上传照片"), "onUpload")
        val sheet = shadowOf(app).latestPopupWindow
        val rows = sheet.contentView.findViewById<RecyclerView>(R.id.actionSheetContentRv)
        layout(rows)
        // Child 1 is the sheet's second row, the one that leads to ImageUploaderActivity.
        rows.getChildAt(1).performClick()
        AppWeb.idle()
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(ImageUploaderActivity::class.java.name, started.intent.component!!.className)
        uploaderIntent = started.intent
        // uploaderIntent is kept so that commitTv's result can be handed back to main later.
        // idleFor(300) lets the screen settle.
        uploaderController = Robolectric.buildActivity(ImageUploaderActivity::class.java, started.intent).setup()
        idleFor(300)
        return uploaderController.get()
    }

    private fun grid(uploader: ImageUploaderActivity): PicViewContainer =
        views<PicViewContainer>(uploader.findViewById(R.id.photoAreaFl)).single()

    /**
     * The !! fails the test if the helper returns null for photoAreaFl.
     */
    private fun tiles(uploader: ImageUploaderActivity): List<PicView> = ImageUploadHelper.getPicViewList(uploader, R.id.photoAreaFl)!!.toList()

    private fun picker(uploader: ImageUploaderActivity): NXImageUploaderFragment? =
        uploader.supportFragmentManager.findFragmentByTag(NXImageUploaderFragment::class.java.name) as? NXImageUploaderFragment

    /**
     * The picker stacks its screens as child fragments, and the last one of the requested type is
     * treated as the current one.
     */
    private inline fun <reified T : Fragment> screen(uploader: ImageUploaderActivity): T? =
        picker(uploader)?.childFragmentManager?.fragments?.filterIsInstance<T>()?.lastOrNull()

    /** Taps the "+" tile; the album opens and lists the device's images (after the camera cell). */
    private fun openAlbum(uploader: ImageUploaderActivity): RecyclerView {
        views<PlaceHolderView>(grid(uploader)).single().performClick()
        idleFor(500)
        val album = screen<AlbumFragment>(uploader)!!
        val rv = album.requireView().findViewById<RecyclerView>(R.id.albumRv)
        // One camera cell plus one cell per stored photo: 1 + 3 = 4 here.
        AppWeb.waitFor("album pictures") { rv.adapter!!.itemCount == 1 + PhotoStore.photos.size }
        layout(rv)
        return rv
    }

    private fun pickFromAlbum(uploader: ImageUploaderActivity, vararg positions: Int) {
        val rv = openAlbum(uploader)
        // Positions are adapter positions, so 1 and 2 are the first two photos after the camera
        // cell at 0. With newest-first rows, those are the red and green files.
        positions.forEach { (rv.findViewHolderForAdapterPosition(it)!!.itemView as AlbumThumbnailPic).findViewById<View>(R.id.select).performClick() }
        screen<AlbumFragment>(uploader)!!.requireView().findViewById<View>(R.id.confirmTv).performClick()
        idleFor(500)
    }

    @Test
    fun pageUploadImageRoundTrip() {
        AppWeb.signIn(server.login("13800000002", "10001"), server.url)
        shadowOf(app).grantPermissions(*photoPermissions)
        val main = AppWeb.launchMain()
        val web = AppWeb.webView(main)
        val uploader = pageAsksForUpload(main, web, 3)

        // Two images from the album.
        pickFromAlbum(uploader, 1, 2)
        // Confirming removes the picker fragment, and the picks appear as tiles.
        assertNull(picker(uploader))
        assertEquals(2, tiles(uploader).size)

        // One photo: the album's camera cell, the camera, the shutter, confirm.
        val rv = openAlbum(uploader)
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idleFor(500)
        val camera = screen<CameraFragment>(uploader)!!
        val surface = camera.requireView().findViewById<SurfaceView>(R.id.surfaceView)
        // The surface is never created by itself here, so each registered holder callback is told
        // it was. toList() copies the callbacks first, so a callback that changes the list can't
        // break the loop.
        shadowOf(surface).fakeSurfaceHolder.callbacks.toList().forEach { it.surfaceCreated(surface.holder) }
        camera.requireView().findViewById<CameraButton>(R.id.cameraButton).performClick()
        val confirm = camera.requireView().findViewById<TextView>(R.id.confirmTv)
        // confirmTv turns enabled once the shutter's JPEG has been handled, which the loop waits
        // for.
        AppWeb.waitFor("the photo") { confirm.isEnabled }
        confirm.performClick()
        idleFor(500)
        assertNull(picker(uploader))
        assertEquals(3, tiles(uploader).size)

        // Uploads begin without any further tap. The loop polls until all three tiles report
        // SUCCESS.
        AppWeb.waitFor("uploads") { tiles(uploader).all { it.status == PicView.PicStatus.SUCCESS } }
        tiles(uploader).forEach {
            assertEquals(100, it.uploadableData.progress)
            assertEquals("100%", it.findViewById<TextView>(R.id.uploadProgressText).text.toString())
        }

        // Preview the second picture, then close the preview.
        tiles(uploader)[1].performClick()
        idleFor(500)
        val preview = uploader.supportFragmentManager.findFragmentByTag(PictureListPreviewFragment::class.java.name)!!
        // The index is 1-based over all tiles, so the second of three reads "2/3".
        assertEquals("2/3", preview.requireView().findViewById<TextView>(R.id.indexText).text.toString())
        preview.requireView().findViewById<View>(R.id.closeIcon).performClick()
        idleFor(500)

        // Delete the first picture.
        val deleted = tiles(uploader)[0]
        // After a successful upload, data.uri holds the file's server URL. That is how it is later
        // checked to be missing from the answer.
        val deletedUrl = deleted.data.uri
        deleted.findViewById<View>(R.id.deleteIcon).performClick()
        AppWeb.idle()
        val remaining = tiles(uploader).map { it.data.uri }
        assertEquals(2, remaining.size)

        uploader.findViewById<View>(R.id.commitTv).performClick()
        assertTrue(uploader.isFinishing)
        // The result is delivered to main by hand, with the saved intent and the uploader's result
        // code and intent. That is what produces the page's onUpload answer.
        shadowOf(main).receiveResult(uploaderIntent, shadowOf(uploader).resultCode, shadowOf(uploader).resultIntent)
        val answer = AppWeb.answer(web, "onUpload")
        assertEquals(0, answer.getInt("status"))
        val urls = answer.getJSONObject("result").getJSONArray("responseBodyList").let { a -> (0 until a.length()).map { a.getString(it) } }
        // The answer lists the remaining tiles' URLs in tile order, which places green first and
        // yellow second.
        assertEquals(remaining, urls)
        assertFalse(deletedUrl in urls)
        // The server serves them back: the second album image (green) and the photo (yellow).
        val colours = urls.map { url ->
            assertTrue(url, url.startsWith(server.url + "/fox/files/"))
            val image = ImageIO.read(URL(url))
            // Samples the centre pixel. JPEG compression shifts colours slightly, hence the
            // tolerance in near().
            Color(image.getRGB(image.width / 2, image.height / 2))
        }
        // Colours count as equal when the summed channel difference is under 30. For example, (5,
        // 250, 3) against (0, 255, 0) gives 13.
        fun near(a: Color, b: Color) = Math.abs(a.red - b.red) + Math.abs(a.green - b.green) + Math.abs(a.blue - b.blue) < 30
        assertTrue(colours.toString(), near(colours[0], Color.GREEN) && near(colours[1], Color.YELLOW))
    }

    @Test
    fun aRefusedUploadIsRetried() {
        // No sign-in here, unlike the round trip, so the first upload has no session.
        shadowOf(app).grantPermissions(*photoPermissions)
        val main = AppWeb.launchMain()
        val web = AppWeb.webView(main)
        val uploader = pageAsksForUpload(main, web, 3)
        pickFromAlbum(uploader, 1)

        // No session yet: the server refuses the upload.
        val tile = tiles(uploader).single()
        // The refusal leaves the tile in FAIL, and its progress text shows the retry prompt.
        AppWeb.waitFor("refusal") { tile.status == PicView.PicStatus.FAIL }
        assertEquals("点击重新上传", tile.findViewById<TextView>(R.id.uploadProgressText).text.toString())

        // Signed in, a tap on the tile uploads it again.
        AppWeb.signIn(server.login("13800000002", "10001"), server.url)
        // Tapping a failed tile uploads it again, this time with the session cookies from signIn.
        tile.performClick()
        AppWeb.waitFor("upload") { tile.status == PicView.PicStatus.SUCCESS }
        assertTrue(tile.data.uri.startsWith(server.url + "/fox/files/"))
    }

    @Test
    fun aRecreatedScreenClosesThePickerThatLostItsCallbacks() {
        shadowOf(app).grantPermissions(*photoPermissions)
        val main = AppWeb.launchMain()
        val uploader = pageAsksForUpload(main, AppWeb.webView(main), 3)
        openAlbum(uploader)
        // Recreated while the album is open. The restored picker must close itself, and a fresh
        // pick on the new activity must still add a tile.
        val recreated = uploaderController.recreate().get()
        idleFor(500)
        assertNull(picker(recreated))
        pickFromAlbum(recreated, 1)
        assertEquals(1, tiles(recreated).size)
    }

    @Test
    fun anAlbumPictureGoesThroughABundle() {
        // The model, Uri included, must survive being written to a Parcel inside a Bundle and read
        // back, and must compare equal afterwards.
        val picture = AlbumImageThumbnailModel(1, 1, PhotoStore.photos[0].path, Uri.parse("content://media/external/images/media/1"))
        val parcel = android.os.Parcel.obtain()
        android.os.Bundle().apply { putSerializable("picture", picture) }.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        // readBundle is given the test's class loader, so the model class resolves when it is
        // deserialised.
        assertEquals(picture, parcel.readBundle(javaClass.classLoader)!!.getSerializable("picture"))
    }

    @Test
    fun permissionDeniedAnswersWithoutTheUploader() {
        val main = AppWeb.launchMain()
        val web = AppWeb.webView(main)
        // No permissions were granted in this test, so the action has to ask the system first.
        AppWeb.send(web, "uploadImage", JSONObject().put("path", "/fsweb/userapp/common/uploadImage").put("reason", "上传就餐照片"), "onUpload")
        val asked = shadowOf(main).lastRequestedPermission
        assertTrue(asked.requestedPermissions.contains(Manifest.permission.CAMERA))
        // Denies every requested permission directly, as the system dialog would.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { android.content.pm.PackageManager.PERMISSION_DENIED })
        AppWeb.idle()
        // The toast begins with the reason the page sent.
        assertEquals("上传就餐照片，请前往设置打开", ShadowToast.getTextOfLatestToast())
        // Drains every recorded started activity, and none may be the uploader. No action sheet
        // popup may have appeared either.
        assertTrue(generateSequence { shadowOf(main).nextStartedActivity }.none { it.component?.className == ImageUploaderActivity::class.java.name })
        assertNull(shadowOf(app).latestPopupWindow)
    }
}
