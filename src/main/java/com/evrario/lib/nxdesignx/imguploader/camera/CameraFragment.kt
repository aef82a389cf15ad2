/*
 * Drives a camera screen built on the legacy android.hardware.Camera API, where the user shoots
 * one or more photos, reviews them in an overlay and confirms them as a list of file paths. The
 * SurfaceHolder callback opens the camera when the surface appears and releases it when the
 * surface goes away; cameraHolder carries the open camera, its id, info and facing between those
 * calls. Each shot runs through pictureCallback: a placeholder thumbnail appears at once, the JPEG
 * is written, rotated into the gallery and compressed on a background thread, and the UI thread
 * then records the file. photoFiles and the children of the thumbnail container are kept in step,
 * and setButtonState derives the controls from how many photos exist. A long press drags a
 * thumbnail copy over a drop zone that can delete the photo.
 */
package com.evrario.lib.nxdesignx.imguploader.camera

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.hardware.Camera
import android.hardware.SensorManager
import android.media.ExifInterface
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Vibrator
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.OrientationEventListener
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.evrario.resources.AppResources
import com.evrario.imageloader.ImageLoader
import com.evrario.lib.nxdesignx.imguploader.AbsFunctionFragment
import com.evrario.lib.nxdesignx.imguploader.DebugLog
import com.evrario.lib.nxdesignx.imguploader.ImageUploadHelper
import com.evrario.lib.nxdesignx.imguploader.NXImageUploaderDialogFragment
import com.evrario.lib.nxdesignx.imguploader.NXImageUploaderFragment
import com.evrario.lib.nxdesignx.imguploader.OptionResource
import com.evrario.lib.nxdesignx.imguploader.PictureSource
import com.evrario.lib.nxdesignx.imguploader.StatusBarUtil
import com.evrario.lib.nxdesignx.imguploader.album.AlbumFragment
import com.evrario.lib.nxdesignx.imguploader.album.AlbumImageThumbnailModel
import com.evrario.lib.nxdesignx.imguploader.album.AlbumType
import com.evrario.lib.nxdesignx.imguploader.getImageCacheDir
import com.evrario.lib.nxdesignx.imguploader.dpToPx
import com.evrario.lib.nxdesignx.imguploader.saveBitmap
import com.evrario.lib.nxdesignx.imguploader.view.GarbageCollectionView
import com.evrario.lib.nxdesignx.imguploader.view.RoundImageView
import com.evrario.lib.nxdesignx.imguploader.view.SmallPicView
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.LinkedList

/**
 * Non-primitive options (callbacks, optionResource) are set as fields by newInstance; counts,
 * colour and paths come from the arguments bundle and are read in onViewCreated, so the fields
 * below hold their defaults until then.
 */
class CameraFragment : AbsFunctionFragment() {

    /**
     * Set in onAttach by casting the context, so attaching to anything other than an
     * AppCompatActivity throws there.
     */
    private var hostActivity: AppCompatActivity? = null
    private lateinit var mRootView: CameraRootView
    lateinit var orientationEventListener: OrientationEventListener
    /**
     * True while CameraPreview is showing a photo; showPhoto sets it and stopPreview clears it,
     * and onThumbnailClick and removePhoto branch on it.
     */
    private var previewActive = false
    private var backAction: (() -> Unit)? = null
    /**
     * Stays 0 until onViewCreated reads the argument (default 5); setButtonState compares
     * photoFiles.size against this and minPicNumber.
     */
    private var maxPicNumber = 0
    private var minPicNumber = 1
    private var themeColor = Color.GREEN
    private var statusBarHeight = 0
    private var showAlbumEntrance = false
    private var showAlbumSwitch = false
    /**
     * Where originals and compressed copies are written; replaced in onViewCreated by the
     * saving_path argument, falling back to getImageCacheDir() when that is absent.
     */
    private var savingPath: String = getImageCacheDir()
    private var onDestroyAction: (() -> Unit)? = null
    /**
     * Written by applyPreviewSize and read by applyPictureSize, which prefers a picture size equal
     * to it.
     */
    private var previewSize: Camera.Size? = null
    var orientation = 0//设备方向
    private var optionResource: OptionResource? = null//用于设置取消和确认的背景
    var rotation = 0//相机预览图旋转角度

    /**
     * Receives the absolute paths of photoFiles in shot order when the user confirms; lateinit, so
     * it must be set (newInstance does this) before confirmSelection runs.
     */
    lateinit var mDelegateRst: (List<String>) -> Unit

    /**
     * Ties the camera's lifetime to the preview surface: the camera is opened only once a surface
     * exists to draw on, and released as soon as it is destroyed.
     */
    private val surfaceCallback = object : SurfaceHolder.Callback {
        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            Log.e("CameraFragment", "changed")
        }

        override fun surfaceDestroyed(holder: SurfaceHolder) {
            Log.e("CameraFragment", "surfaceDestroyed")
            releaseCamera()
        }

        override fun surfaceCreated(holder: SurfaceHolder) {
            Log.e("CameraFragment", "sufraceCreated")
            // Reopens with the facing saved in cameraHolder.orientation; startCamera treats null
            // as 0, so the first opening uses facing 0.
            startCamera(cameraHolder.orientation)
        }

    }
    /**
     * Guard against overlapping shots: takePicture clears it, and it is set back on each way out
     * (UI-thread success, abandonShot, or an exception while starting the capture).
     */
    private var canTakePic = true
    /**
     * Receives the JPEG bytes from takePicture. Preview work is split: the placeholder thumbnail
     * is added now, file I/O runs on a new HandlerThread, and the photo is recorded in photoFiles
     * only back on the UI thread.
     */
    private val pictureCallback = Camera.PictureCallback { bs, _ ->

        val thumbnailView = createThumbnailView()
        addThumbnail(thumbnailView)

        val dir = File(savingPath)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        // The timestamp keeps names distinct between shots, e.g. original_1700000000000.jpg; the
        // same rawName is reused for the gallery copy below.
        val rawName = "original_${System.currentTimeMillis()}.jpg"
        val path = "$savingPath/$rawName"
        // A fresh background thread is started for each shot; the block posted to it does all disk
        // and bitmap work off the caller's thread.
        val handlerThread = HandlerThread("background")
        handlerThread.start()
        val handler = Handler(handlerThread.looper)
        handler.post {
            val original = File(path)
            try {
                val fileOutputStream = FileOutputStream(original)
                fileOutputStream.use { it.write(bs) }
            } catch (e: IOException) {
                e.printStackTrace()
                abandonShot(thumbnailView)
                return@post
            }


            //旋转相应的角度
            try {
                // The EXIF orientation of the file just written decides the turn; any value other
                // than 90, 180 or 270, or an unreadable file, gives 0 degrees.
                val degree = try {
                    when (ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, 1)) {
                        ExifInterface.ORIENTATION_ROTATE_90 -> 90
                        ExifInterface.ORIENTATION_ROTATE_180 -> 180
                        ExifInterface.ORIENTATION_ROTATE_270 -> 270
                        else -> 0
                    }
                } catch (e: IOException) {
                    0
                }
                val matrix = Matrix()
                matrix.setRotate(degree.toFloat())
                // Decodes the full-size JPEG bytes again to apply the matrix; a null decode or any
                // exception in this block only skips the gallery copy, and the flow still
                // compresses the unrotated original.
                val rawBitmap = BitmapFactory.decodeByteArray(bs, 0, bs.size)
                if (rawBitmap != null) {
                    val bitmap = Bitmap.createBitmap(rawBitmap, 0, 0, rawBitmap.width, rawBitmap.height, matrix, false)
                    if (bitmap != null) {
                        // Saves the rotated bitmap under rawName via the saveBitmap extension with
                        // the label Camera-Img.
                        bitmap.saveBitmap(context, rawName, "Camera-Img")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Downscales to within 1200 x 900 into a separate compress_ file. If compression
            // yields null, the shot is abandoned and the rest of the block is skipped.
            val file = ImageUploadHelper.compressImage(original.absolutePath, savingPath, "compress_${System.currentTimeMillis()}.jpg", 1200, 900) ?: run {
                abandonShot(thumbnailView)
                return@post
            }

            // Skipped silently when the fragment is detached, in which case canTakePic also stays
            // false.
            activity?.runOnUiThread {
                //mark thumbnail with selected if only one photo
                if (maxPicNumber == 1) {
                    ImageLoader.loadImage(thumbnailView, file)
                    photoFiles.addLast(file)
                    thumbnailView.setTag(AppResources.IdRes.tagFile, file)
                    indexOfPhoto(file)
                    showPhoto(file, EmptyResult, true)
                    setButtonState(BTN_PREVIEW_ONLY)
                    canTakePic = true
                } else {
                    // Camera.takePicture stops the preview, so it is restarted here to let the
                    // user take the next photo.
                    startPreview(cameraHolder.camera, (findViewCached(AppResources.IdRes.surfaceView) as SurfaceView).holder)
                    ImageLoader.loadImage(thumbnailView, file)
                    photoFiles.addLast(file)
                    thumbnailView.setTag(AppResources.IdRes.tagFile, file)
                    setButtonState(BTN_OPEN_CAMERA)
                    thumbnailView.setOnClickListener {
                        onThumbnailClick(file)
                    }
                    canTakePic = true
                }
            }
        }
    }

    /**
     * Memo for findViewCached keyed by view id; it must be cleared with the view hierarchy
     * (onDestroyView) or it would hand back views of a destroyed layout.
     */
    private val viewCache = mutableMapOf<Int, View>()
    /**
     * Confirmed photos in shot order; the index of each file here is the index CameraPreview and
     * IndexResult use, and removeFromList keeps it aligned with the thumbnail container.
     */
    private val photoFiles: LinkedList<File> = LinkedList()
    /**
     * Shared by startCamera, releaseCamera, the flash toggles and applyPictureSize; its
     * orientation field holds the camera facing (0 or 1), not a rotation angle.
     */
    private var cameraHolder: CameraState = CameraState()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        hostActivity = context as AppCompatActivity
        DebugLog.logError("lifecircle", "onAttach")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The listener only records the latest device angle; applyPictureSize reads it when a shot
        // is taken. It is enabled in onViewCreated and disabled in onDestroyView.
        orientationEventListener = object : OrientationEventListener(context, SensorManager.SENSOR_DELAY_NORMAL) {
            override fun onOrientationChanged(orientation: Int) {
                this@CameraFragment.orientation = orientation
            }

        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        DebugLog.logError("lifecircle", "onCreateView")
        mRootView = inflater.inflate(AppResources.LayoutRes.fragment_camera, container, false) as CameraRootView
        return mRootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        DebugLog.logError("lifecircle", "onActivityCreated")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        //reset ui
        resetUi()

        // Must run before any shot, otherwise orientation stays 0 and every photo gets the
        // rotation for the natural device position.
        orientationEventListener.enable()

        //view config arguments
        minPicNumber = arguments?.getInt("min_pic_number", 1) ?: 1
        // Arguments are read after resetUi above; that call sees an empty photoFiles, so
        // setButtonState takes its empty branch and does not depend on limits not yet read.
        maxPicNumber = arguments?.getInt("max_pic_number", 5) ?: 5
        themeColor = arguments?.getInt("theme_color", Color.GREEN) ?: Color.GREEN
        statusBarHeight = arguments?.getInt("status_bar_height", 0) ?: 0
        showAlbumEntrance = arguments?.getBoolean("show_album_entrance", false) ?: false
        showAlbumSwitch = arguments?.getBoolean("show_album_switch", false) ?: false
        // A null or missing saving_path falls back to the cache directory, matching the field's
        // initial value.
        savingPath = arguments?.getString("saving_path") ?: getImageCacheDir()
        StatusBarUtil.clearStatusBarLightMode(activity)
        applyStatusBarMargin()
        //设置取消与确认的背景
        optionResource?.run {
            (findViewCached(AppResources.IdRes.cancelIv) as ImageView).setBackgroundResource(cancelResource)
            (findViewCached(AppResources.IdRes.confirmTv) as TextView).setBackgroundResource(confirmResource)
        }
        (findViewCached(AppResources.IdRes.backIv) as ImageView).setOnClickListener {
            requireActivity().onBackPressed()
        }
        // Single-photo mode hides the empty hint because the overlay takes over after the first
        // shot.
        findViewCached(AppResources.IdRes.emptyHintView)!!.visibility = if (maxPicNumber == 1) View.GONE else View.VISIBLE
        if (showAlbumEntrance) {
            (findViewCached(AppResources.IdRes.albumEnterIv) as RoundImageView).setOnClickListener {
                delegateAlbumPick()
            }

            // The entrance shows the newest image from the all-images bucket; the lookup key is
            // built the same way loadAlbums builds it. The view is made visible even when that
            // bucket is empty.
            loadAlbums { pictureMap ->
                pictureMap[AlbumType(getString(AppResources.StringRes.all_images), "")]?.let { images ->
                    if (images.isNotEmpty()) {
                        val thumbnail = images[0]
                        ImageLoader.loadImage(findViewCached(AppResources.IdRes.albumEnterIv) as RoundImageView, thumbnail.uri, 10f)
                    }
                }
                (findViewCached(AppResources.IdRes.albumEnterIv) as RoundImageView).visibility = View.VISIBLE
            }
        } else {
            (findViewCached(AppResources.IdRes.albumEnterIv) as RoundImageView).visibility = View.GONE
        }
        (findViewCached(AppResources.IdRes.switchCameraIv) as ImageView).visibility = if (showAlbumSwitch) View.VISIBLE else View.GONE

        // The extra back button appears only when a backAction was passed to newInstance.
        if (backAction == null) {
            (findViewCached(AppResources.IdRes.backActionIv) as ImageView).visibility = View.GONE
        } else {
            (findViewCached(AppResources.IdRes.backActionIv) as ImageView).visibility = View.VISIBLE
            (findViewCached(AppResources.IdRes.backActionIv) as ImageView).setOnClickListener {
                backAction?.invoke()
            }
        }
        (findViewCached(AppResources.IdRes.flashIv) as ImageView).setOnClickListener {
            if ((findViewCached(AppResources.IdRes.flashIv) as ImageView).isSelected) {
                turnFlashOff()
            } else {
                turnFlashOn()
            }
        }

        (findViewCached(AppResources.IdRes.cameraPreview) as CameraPreview).apply {
            // CameraPreview reads the same LinkedList instance, so removals through removeFromList
            // are seen by it without copying.
            fileList = photoFiles
            childFragmentManager = this@CameraFragment.childFragmentManager
            delegateOnSlideTo = { file: File ->
                indexOfPhoto(file)
            }
            // Dismissing the overlay leaves no thumbnail marked selected, so getSelectedPhoto
            // returns null afterwards.
            delegateOnDismiss = {
                val container = findViewCached(AppResources.IdRes.thumbnailContainer) as LinearLayout
                for (i in 0 until container.childCount) {
                    val picView = container.getChildAt(i) as SmallPicView
                    picView.updateSelected(false)
                }
            }
            // Deleting from the overlay goes through removePhoto, which picks the next photo to
            // show.
            delegateOnDeleteClick = { it: File ->
                removePhoto(it)
            }
            onCancelClick = { _: File ->
                this@CameraFragment.goBack()
            }
        }
        (findViewCached(AppResources.IdRes.cancelIv) as ImageView).setOnClickListener {
            takePictureCancel()
        }
        (findViewCached(AppResources.IdRes.switchCameraIv) as ImageView).setOnClickListener {
            toggleCamera()
        }
        (findViewCached(AppResources.IdRes.cameraButton) as CameraButton).apply {
            // Shutter presses are dropped while canTakePic is false, so fast repeated taps yield
            // one capture.
            setTakePicClickListener {
                takePicture()
            }
            // Closes the photo overlay; the camera preview keeps running underneath.
            setBackToCameraClickListener {
                stopPreview()
                setButtonState(BTN_OPEN_CAMERA)
            }
        }

        (findViewCached(AppResources.IdRes.confirmTv) as TextView).setOnClickListener {
            confirmSelection()
        }

        (findViewCached(AppResources.IdRes.surfaceView) as SurfaceView).setOnClickListener {
            autoFocus()
        }

        (findViewCached(AppResources.IdRes.surfaceView) as SurfaceView).holder.addCallback(surfaceCallback)
        // Last finger position, shared by the long-press and finger listeners; each move applies
        // the delta from it to the flying view's margins.
        var lastX = -1
        var lastY = -1
        // A long press only starts a drag when it lands on a thumbnail: the bottom bar and confirm
        // button hide, a floating copy is created, the device vibrates and the drop zone opens.
        mRootView.setLongClickListener(object : CameraRootView.LongClickListener {
            override fun findPicViewAt(x: Int, y: Int): SmallPicView? {
                DebugLog.logError("mRootView", "mRootview:onLongclick")
                val picView = hitTestPicView(x, y)
                if (picView != null) {
                    (findViewCached(AppResources.IdRes.bottomLayout) as ConstraintLayout).visibility = View.GONE
                    (findViewCached(AppResources.IdRes.confirmTv) as TextView).visibility = View.GONE

                    lastX = x
                    lastY = y
                    // The copy, not the thumbnail itself, follows the finger; the original stays
                    // in the container until the drop decides.
                    val smallPicView = createFlyingView(picView, mRootView)
                    val vibrator = requireContext().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                    // Pattern of 0 ms delay then 40 ms vibration; -1 means no repeat.
                    vibrator.vibrate(longArrayOf(0, 40), -1)
                    showGarbage()
                    return smallPicView
                }

                return null
            }
        })
        // Receives move and up events for the drag. On up, the photo is deleted only when
        // updateGarbage last marked the copy tobeRemove; in every case the copy is removed and the
        // hidden controls come back.
        mRootView.setFingerListener(object : CameraRootView.FingerListener {
            override fun onFingerEvent(x: Int, y: Int, pic: SmallPicView?, up: Boolean) {
                if (up) {
                    // The copy carries its source thumbnail under tagOriginView, and that
                    // thumbnail carries its File under tagFile.
                    if (pic != null && pic.tobeRemove) {
                        val originView = pic.getTag(AppResources.IdRes.tagOriginView) as SmallPicView
                        removePhoto(originView.getTag(AppResources.IdRes.tagFile) as File)
                    }
                    mRootView.removeView(pic)
                    (findViewCached(AppResources.IdRes.bottomLayout) as ConstraintLayout).visibility = View.VISIBLE
                    (findViewCached(AppResources.IdRes.confirmTv) as TextView).visibility = View.VISIBLE

                    hideGarbage()
                } else {
                    // Example: lastX 200 and a move to 215 shift the copy 15 px right; zero deltas
                    // skip the relayout.
                    val offsetX = x - lastX
                    val offsetY = y - lastY
                    lastX = x
                    lastY = y
                    // Both leftMargin and marginStart get the delta because the copy's params set
                    // marginStart in createFlyingView.
                    if (pic != null && (offsetX != 0 || offsetY != 0)) {

                        updateGarbage(x, y, pic)

                        (pic.layoutParams as ConstraintLayout.LayoutParams).leftMargin += offsetX
                        (pic.layoutParams as ConstraintLayout.LayoutParams).marginStart += offsetX
                        (pic.layoutParams as ConstraintLayout.LayoutParams).topMargin += offsetY
                        pic.requestLayout()
                    }
                }
            }
        })


    }

    /**
     * Opens the album picker with the same limits, colours and saving path; its result is sent to
     * the parent fragment tagged PictureSource.Album, and parents of any other type receive
     * nothing.
     */
    private fun delegateAlbumPick() {
        pushFragment(AlbumFragment.newInstance({ it: List<String> ->
            val parent = parentFragment
            if (parent is NXImageUploaderFragment) {
                (parentFragment as NXImageUploaderFragment).deliverPictures(PictureSource.Album, it)
            } else if (parent is NXImageUploaderDialogFragment) {
                (parentFragment as NXImageUploaderDialogFragment).returnPictures(PictureSource.Album, it)
            }
        }, maxPicNumber, minPicNumber, themeColor, optionResource, statusBarHeight, false, savingPath))
    }

    /**
     * Discards the current shots: resetUi clears photoFiles and the thumbnails, then the camera
     * preview is restarted on the existing surface.
     */
    private fun takePictureCancel() {
        (findViewCached(AppResources.IdRes.albumEnterIv) as RoundImageView).visibility = View.VISIBLE
        resetUi()
        startPreview(cameraHolder.camera, (findViewCached(AppResources.IdRes.surfaceView) as SurfaceView).holder)
    }

    /**
     * Flash is turned off while the old camera is still open so the setting reaches it; the
     * selected state of the switch icon marks facing 1, for which the flash button is hidden.
     */
    private fun toggleCamera() {
        turnFlashOff()
        releaseCamera()
        if ((findViewCached(AppResources.IdRes.switchCameraIv) as ImageView).isSelected) {
            (findViewCached(AppResources.IdRes.switchCameraIv) as ImageView).isSelected = false
            (findViewCached(AppResources.IdRes.flashIv) as ImageView).visibility = View.VISIBLE
            startCamera(0)
        } else {
            (findViewCached(AppResources.IdRes.switchCameraIv) as ImageView).isSelected = true
            (findViewCached(AppResources.IdRes.flashIv) as ImageView).visibility = View.GONE
            startCamera(1)
        }
    }

    /**
     * A count mismatch means a shot has a thumbnail but its file is not yet in photoFiles, so
     * confirming now would drop it; the user is told processing is still running.
     */
    private fun confirmSelection() {
        if ((findViewCached(AppResources.IdRes.thumbnailContainer) as LinearLayout).childCount != photoFiles.size) {
            Toast.makeText(context, getString(AppResources.StringRes.picture_processing), Toast.LENGTH_SHORT).show()
            return
        }
        //避免重复确认
        (findViewCached(AppResources.IdRes.confirmTv) as TextView).setOnClickListener { }
        // Paths keep the order of photoFiles, which is the order the shots were recorded.
        val paths = ArrayList<String>()
        for (file in photoFiles) {
            paths.add(file.absolutePath)
        }
        mDelegateRst.invoke(paths)
    }

    /**
     * Starts a focus cycle on tap and cancels it as soon as the callback reports, so the next tap
     * can start a new one.
     */
    private fun autoFocus() {
        cameraHolder.camera?.autoFocus { _, camera ->
            camera?.cancelAutoFocus()
        }
    }

    /**
     * Queries MediaStore images newest first on a plain thread and groups them into an all-images
     * bucket plus one bucket per parent directory. The LinkedHashMap keeps the all-images bucket
     * first. The callback runs on the UI thread.
     */
    private fun loadAlbums(callback: (HashMap<AlbumType, ArrayList<AlbumImageThumbnailModel>>) -> Unit) {
        val allPhotosTemp = LinkedHashMap<AlbumType, ArrayList<AlbumImageThumbnailModel>>()
        Thread {
            val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            val projection = arrayOf("_id", "_data", "_size", "_display_name", "datetaken")
            // If the fragment is already detached the thread ends and the callback is never
            // called.
            val hostActivity = activity ?: return@Thread
            val cursor = hostActivity.contentResolver?.query(uri, projection, null, null, "datetaken DESC")
            val allImages = ArrayList<AlbumImageThumbnailModel>()
            // Every image goes into this list in query order, so its first element is the newest
            // by datetaken.
            allPhotosTemp[AlbumType(hostActivity.getString(AppResources.StringRes.all_images), "")] = allImages
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    val id = cursor.getInt(cursor.getColumnIndex("_id"))
                    // Rows without a file path are skipped entirely, so they appear in no bucket.
                    val path = cursor.getString(cursor.getColumnIndex("_data")) ?: continue
                    val size = cursor.getInt(cursor.getColumnIndex("_size")) / 1024
                    val name = cursor.getString(cursor.getColumnIndex("_display_name"))
                    // Builds a content URI from the row id, e.g. id 42 gives the images collection
                    // URI with /42 appended.
                    val imageUri = Uri.withAppendedPath(uri, "" + id)
                    val dirPath = File(path).parentFile?.absolutePath
                    allImages.add(AlbumImageThumbnailModel(id, id, path, imageUri))
                    if (dirPath != null) {
                        // The bucket name is the last path segment, e.g. /sdcard/DCIM/Camera gives
                        // Camera, keyed together with the full directory path.
                        val dirName = dirPath.split("/").last()
                        val albumType = AlbumType(dirName, dirPath)
                        if (allPhotosTemp.containsKey(albumType)) {
                            allPhotosTemp[albumType]?.add(AlbumImageThumbnailModel(id, id, path, imageUri))
                        } else {
                            val images = ArrayList<AlbumImageThumbnailModel>()
                            images.add(AlbumImageThumbnailModel(id, id, path, imageUri))
                            allPhotosTemp[albumType] = images
                        }
                    }
                }
                cursor.close()
            }
            // Nothing is delivered if the fragment has been detached by the time the query
            // finishes.
            activity?.runOnUiThread {
                callback(allPhotosTemp)
            }
        }.start()
    }

    /**
     * A zero height leaves the layout as designed; otherwise the top-row icons move down by the
     * given amount and CameraPreview receives the same value.
     */
    private fun applyStatusBarMargin() {
        if (statusBarHeight != 0) {
            ((findViewCached(AppResources.IdRes.backIv) as ImageView).layoutParams as ConstraintLayout.LayoutParams).topMargin = statusBarHeight
            ((findViewCached(AppResources.IdRes.switchCameraIv) as ImageView).layoutParams as ConstraintLayout.LayoutParams).topMargin = statusBarHeight
            ((findViewCached(AppResources.IdRes.flashIv) as ImageView).layoutParams as ConstraintLayout.LayoutParams).topMargin = statusBarHeight
            ((findViewCached(AppResources.IdRes.backActionIv) as ImageView).layoutParams as ConstraintLayout.LayoutParams).topMargin = statusBarHeight
            (findViewCached(AppResources.IdRes.cameraPreview) as CameraPreview).setStatusBarHeight(statusBarHeight)
        }
    }

    /**
     * Both garbage helpers pass the root height so the drop zone can animate relative to the full
     * screen; their completion callbacks are empty.
     */
    private fun showGarbage() {
        val height = mRootView.height
        (findViewCached(AppResources.IdRes.garbageView) as GarbageCollectionView).show(height) { }
    }

    private fun hideGarbage() {
        val height = mRootView.height
        (findViewCached(AppResources.IdRes.garbageView) as GarbageCollectionView).dismiss(height) { }
    }

    /**
     * Tracks whether the finger is over the open drop zone; only MODE_OPEN marks the dragged copy
     * for removal, and leaving the zone clears the mark.
     */
    private fun updateGarbage(x: Int, y: Int, pic: SmallPicView) {
        (findViewCached(AppResources.IdRes.garbageView) as GarbageCollectionView?)?.updateModeOnDrag(x, y) { mode ->
            when (mode) {
                // Any other mode clears the mark, so dragging away before lifting cancels the
                // delete.
                GarbageCollectionView.GarbageCollectionMode.MODE_OPEN -> pic.tobeRemove = true
                else -> pic.tobeRemove = false
            }
        }
    }

    /**
     * @return the thumbnail whose area contains the touch point
     */
    private fun hitTestPicView(x: Int, y: Int): SmallPicView? {
        // Converts each thumbnail's bounds from container coordinates to root coordinates: x
        // subtracts the scroll offset, y adds the tops of the scroll view and thumbnail layout.
        if ((findViewCached(AppResources.IdRes.thumbnailContainer) as LinearLayout).childCount > 0) {
            val childCount = (findViewCached(AppResources.IdRes.thumbnailContainer) as LinearLayout).childCount
            for (i in 0 until childCount) {
                val picView = (findViewCached(AppResources.IdRes.thumbnailContainer) as LinearLayout).getChildAt(i) as SmallPicView
                // Example: a thumbnail at left 120 with scrollX 100 starts at x 20 on screen, so
                // it scrolls partly off the left edge as the strip moves.
                val xLeft = picView.left - (findViewCached(AppResources.IdRes.thumbnailScrollView) as HorizontalScrollView).scrollX
                val xRight = picView.width + xLeft
                val yTop = picView.top + (findViewCached(AppResources.IdRes.thumbnailScrollView) as HorizontalScrollView).top +
                        (findViewCached(AppResources.IdRes.thumbnailLayout) as ConstraintLayout).top
                val yBottom = picView.height + yTop
                DebugLog.logError("area", "downX:$x,xLeft:$xLeft,xRight:$xRight,downY:$y,yTop:$yTop,yBottom:$yBottom")
                // The left and top edges are excluded: with xLeft 20 and xRight 70 only x from 21
                // to 69 hits.
                if (x in (xLeft + 1) until xRight && y in (yTop + 1) until yBottom) {
                    DebugLog.logError("areaView", "downX:$x,xLeft:$xLeft,xRight:$xRight,downY:$y,yTop:$yTop,yBottom:$yBottom")
                    return picView
                }
            }
            return null
        }
        return null
    }

    /**
     * Closes the photo overlay, drops all thumbnails and shots, and returns the buttons to camera
     * mode; files already written to disk are left in place.
     */
    private fun resetUi() {
        // This stopPreview only hides the photo overlay; it does not stop the camera preview.
        stopPreview()
        (findViewCached(AppResources.IdRes.thumbnailContainer) as LinearLayout).removeAllViews()
        photoFiles.clear()
        setButtonState(BTN_OPEN_CAMERA)
    }

    /**
     * Opens the first camera whose facing equals backFirstId (null is treated as 0), applies
     * display orientation and preview size, resizes the surface to match, and starts the preview.
     * Failure to open shows a toast and leaves; no matching camera only shows a toast.
     */
    private fun startCamera(backFirstId: Int?) {
        // Inside this block, this is the requested facing value.
        with(backFirstId ?: 0) {
            val cameraCount: Int = Camera.getNumberOfCameras()
            var cameraInfo: Camera.CameraInfo? = null
            var cameraId: Int? = null
            for (i in 0 until cameraCount) {
                cameraInfo = Camera.CameraInfo()
                Camera.getCameraInfo(i, cameraInfo)
                // The first camera with the wanted facing wins; with none, cameraId stays null
                // even though cameraInfo holds the last camera checked.
                if (cameraInfo.facing == this) {
                    cameraId = i
                    break
                }
            }
            // Both must be set, so the else branch covers a device with no camera as well as one
            // lacking the requested facing.
            if (cameraInfo != null && cameraId != null) {
                try {
                    Log.e("CameraFragment", "startCamera")
                    cameraHolder.cameraId = cameraId
                    cameraHolder.camera = Camera.open(cameraId)
                    cameraHolder.orientation = this
                    cameraHolder.cameraInfo = cameraInfo

                    // Must run before applyPreviewSize, which filters sizes by the rotation field
                    // this call sets.
                    setDisplayOrientation(cameraHolder)
                    applyPreviewSize(cameraHolder)

                    // Within this receiver, previewSize resolves to the camera parameters' preview
                    // size, not the fragment field; it is read back after applyPreviewSize wrote
                    // it.
                    cameraHolder.camera?.parameters?.run {
                        previewSize.run {
                            // Example: a 1920x1080 preview gives narrow 1080 and wider 1920, so
                            // the surface ratio becomes 1080:1920.
                            val narrow = Math.min(width, height)
                            val wider = Math.max(width, height)
                            Log.e("CameraFragment", "preview size -> $width,$height")
                            activity?.runOnUiThread {
                                applyPreviewRatio(narrow, wider)
                            }
                        }
                    }

                    startPreview(cameraHolder.camera, (findViewCached(AppResources.IdRes.surfaceView) as SurfaceView).holder)
                } catch (e: RuntimeException) {
                    // RuntimeException covers Camera.open failing, for example when another client
                    // holds the camera.
                    Toast.makeText(activity, getString(AppResources.StringRes.camera_open_failed), Toast.LENGTH_SHORT).show()
                    goBack()
                }
            } else {
                Toast.makeText(activity, getString(AppResources.StringRes.no_camera_found), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Sets a ConstraintLayout dimension ratio so the surface matches the preview's shape and the
     * image is not stretched.
     */
    private fun applyPreviewRatio(narrow: Int, wider: Int) {
        val params = (findViewCached(AppResources.IdRes.surfaceView) as SurfaceView).layoutParams as? ConstraintLayout.LayoutParams
        params?.run {
            dimensionRatio = "$narrow:$wider"
        }
        (findViewCached(AppResources.IdRes.surfaceView) as SurfaceView).layoutParams = params
    }

    /**
     * Keeps only supported sizes with the 1920:1080 shape for the current rotation, sorted widest
     * first, then takes the first wider than 1000, falling back to the widest.
     */
    private fun applyPreviewSize(cameraHolder: CameraState) {
        val camera = cameraHolder.camera ?: return
        camera.parameters?.let { params ->

            val sortedPreviewSizes = params.supportedPreviewSizes
                    .run {
                        // rotation comes from setDisplayOrientation; 180 selects the other
                        // orientation of the same ratio.
                        return@run if (rotation == 180) {
                            this.filter {
                                it.width * 1920 == it.height * 1080
                            }
                        } else {
                            this.filter {
                                it.width * 1080 == it.height * 1920
                            }
                        }

                    }
                    .sortedWith(Comparator { o1, o2 ->
                        o2.width - o1.width
                    })

            try {
                // Example: supported 1920x1080, 1280x720 and 1440x1080 keep the first two after
                // filtering; 1920x1080 is first and wider than 1000, so it is chosen.
                val previewSize = sortedPreviewSizes.firstOrNull {
                    it.width > 1000
                } ?: sortedPreviewSizes[0]
                this@CameraFragment.previewSize = previewSize
                params.setPreviewSize(previewSize.width, previewSize.height)
                Log.e("previewParams", "${previewSize.width} ${previewSize.height}")

            } catch (e: Exception) {
                // An empty filtered list makes sortedPreviewSizes[0] throw; it is only logged, and
                // the unchanged parameters are still written back below.
                DebugLog.logError("setParamsError", "setPictureSize:${e.message}")
            }
            // Parameters are a copy, so changes take effect only when assigned back to the camera.
            cameraHolder.camera?.parameters = params
        }
    }

    /**
     * Chooses the capture size and JPEG rotation just before each shot, so the latest device
     * orientation is used. A picture size equal to the preview size is preferred so the photo
     * matches what was framed.
     */
    private fun applyPictureSize(cameraHolder: CameraState) {
        val camera = cameraHolder.camera ?: return
        camera.parameters?.let { params ->

            val sortedPictureSizes = params.supportedPictureSizes
                    .run {
                        return@run if(rotation == 180){
                            this.filter {
                                it.height*1080 == it.width * 1920
                            }
                        }else{
                            this.filter {
                                it.height*1920 == it.width * 1080
                            }
                        }

                    }
                    .sortedWith(Comparator { o1, o2 ->
                        o2.width - o1.width
                    })

            try {
                // Null previewSize or no exact match falls to the widest size over 1000, then to
                // the widest overall.
                val pictureSize = previewSize?.run {
                    sortedPictureSizes.firstOrNull {
                        this.width == it.width && it.height == this.height
                    }
                }
                        ?: run {
                            sortedPictureSizes.firstOrNull {
                                it.width > 1000
                            } ?: sortedPictureSizes[0]
                        }

                params.setPictureSize(pictureSize.width, pictureSize.height)
            } catch (e: Exception) {
                DebugLog.logError("setParamsError", "setPictureSize:${e.message}")
            }


            params.pictureFormat = ImageFormat.JPEG
            //按设备方向计算照片的旋转角度
            val rat = (orientation + 45) / 90 * 90
            // Back camera: sensor 90 and rat 90 give (90+90)%360 = 180. Front camera: sensor 270
            // and rat 90 give (270-90+360)%360 = 180; the subtraction accounts for the mirrored
            // front sensor.
            params.setRotation(if (cameraHolder.cameraInfo?.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                (cameraHolder.cameraInfo!!.orientation - rat + 360) % 360
            } else {
                (cameraHolder.cameraInfo!!.orientation + rat) % 360
            })

            cameraHolder.camera?.parameters = params
        }
    }


    /**
     * Combines the sensor mounting angle with the current display rotation and stores the result
     * in rotation for the size filters. Without a cameraId it sets 0 and leaves rotation
     * unchanged.
     */
    private fun setDisplayOrientation(changeCamera: CameraState) {
        val cameraId = changeCamera.cameraId
        if (cameraId != null) {
            val camInfo = Camera.CameraInfo()
            Camera.getCameraInfo(cameraId, camInfo)
            val displayRotation = when (activity?.windowManager?.defaultDisplay?.rotation ?: 0) {
                Surface.ROTATION_90 -> 90
                Surface.ROTATION_180 -> 180
                Surface.ROTATION_270 -> 270
                else -> 0
            }
            // Front example: sensor 270 at display 0 gives (360-270)%360 = 90. Back example:
            // sensor 90 at display 0 gives (90-0+360)%360 = 90.
            val rot = if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) (360 - (camInfo.orientation + displayRotation) % 360) % 360      // compensate the mirror
            else (camInfo.orientation - displayRotation + 360) % 360
            rotation = rot
            changeCamera.camera?.setDisplayOrientation(rot)
        } else {
            changeCamera.camera?.setDisplayOrientation(0)
        }
    }


    /**
     * Binds the camera to the surface and starts it; a null camera makes both calls no-ops, and
     * only IOException from binding is caught.
     */
    private fun startPreview(camera: Camera?, holder: SurfaceHolder) {
        try {
            camera?.setPreviewDisplay(holder)
            camera?.startPreview()
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    /**
     * Hiding releases the camera; showing again reopens the lens last used and clears all shots
     * from the previous visit.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        if (hidden) {
            releaseCamera()
        } else {
            startCamera(cameraHolder.orientation)
            resetUi()
        }
    }

    /**
     * Torch mode keeps the light on continuously rather than firing at capture; the icon's
     * selected state is what the flash click handler reads.
     */
    private fun turnFlashOn() {
        (findViewCached(AppResources.IdRes.flashIv) as ImageView).isSelected = true
        val p = cameraHolder.camera?.parameters
        p?.flashMode = Camera.Parameters.FLASH_MODE_TORCH
        cameraHolder.camera?.parameters = p
    }

    /**
     * Also called from toggleCamera, so it must cope with a camera that is about to be released.
     */
    private fun turnFlashOff() {
        (findViewCached(AppResources.IdRes.flashIv) as ImageView).isSelected = false
        val p = cameraHolder.camera?.parameters
        p?.flashMode = Camera.Parameters.FLASH_MODE_OFF
        cameraHolder.camera?.parameters = p
    }

    /**
     * Stops the preview and releases the camera, then clears cameraHolder except for the facing;
     * later calls see a null camera and do nothing.
     */
    private fun releaseCamera() {
        Log.e("CameraFragment", "releaseCamera")
        val c = cameraHolder
        c.camera?.setPreviewCallback(null)
        c.camera?.stopPreview()
        c.camera?.release()
        // The facing is kept, so a later startCamera(orientation) reopens the same lens.
        val facing = c.orientation
        clearCameraState()
        c.orientation = facing
    }

    /**
     * Resets every cameraHolder field; releaseCamera restores the facing straight afterwards.
     */
    private fun clearCameraState() {
        cameraHolder.camera = null
        cameraHolder.orientation = null
        cameraHolder.cameraId = null
        cameraHolder.cameraInfo = null
    }

    /**
     * The size and rotation settings are applied before capture; an exception while starting the
     * capture re-enables the shutter, because pictureCallback will then never run.
     */
    private fun takePicture() {
        if (canTakePic) {
            canTakePic = false

            try {
                applyPictureSize(cameraHolder)
                cameraHolder.camera?.takePicture(null, null, pictureCallback)
            } catch (e: Exception) {
                e.printStackTrace()
                canTakePic = true
            }
        }
    }

    /**
     * Undoes a shot that failed on disk: removes its placeholder thumbnail, restarts the camera
     * preview and re-enables the shutter, all on the UI thread since it is called from the
     * background handler.
     */
    private fun abandonShot(thumbnailView: SmallPicView) {
        activity?.runOnUiThread {
            (findViewCached(AppResources.IdRes.thumbnailContainer) as? LinearLayout)?.removeView(thumbnailView)
            (findViewCached(AppResources.IdRes.surfaceView) as? SurfaceView)?.holder?.let { startPreview(cameraHolder.camera, it) }
            canTakePic = true
        }
    }


    /**
     * Builds the 50 dp square thumbnail with 5 dp side margins; it is long-clickable so the root
     * view's long-press drag can start on it.
     */
    private fun createThumbnailView(): SmallPicView {
        val picView = SmallPicView(requireContext(), themeColor)
        picView.layoutParams = LinearLayout.LayoutParams(dpToPx(requireContext(), 50f), dpToPx(requireContext(), 50f)).apply {
            marginStart = dpToPx(requireContext(), 5f)
            marginEnd = dpToPx(requireContext(), 5f)
        }
        picView.scaleType = ImageView.ScaleType.CENTER_CROP
        picView.isLongClickable = true

        return picView
    }

    /**
     * @return the floating copy of the thumbnail that follows the finger
     */
    private fun createFlyingView(pic: SmallPicView, rootView: ViewGroup): SmallPicView {
        // The source thumbnail must already carry its File, which pictureCallback sets once the
        // shot is processed.
        val file = pic.getTag(AppResources.IdRes.tagFile) as File
        val flyingView = SmallPicView(requireContext(), themeColor)

        flyingView.apply {
            scaleType = ImageView.ScaleType.FIT_XY
            isLongClickable = false
        }
        ImageLoader.loadImage(flyingView, file)
        // Places the copy exactly over the source using the same coordinate sum as hitTestPicView,
        // constrained to the root's top and start.
        flyingView.layoutParams = ConstraintLayout.LayoutParams(dpToPx(requireContext(), 50f), dpToPx(requireContext(), 50f)).apply {
            topMargin = (findViewCached(AppResources.IdRes.thumbnailLayout) as ConstraintLayout).top + pic.top + (findViewCached(AppResources.IdRes.thumbnailScrollView) as HorizontalScrollView).top
            marginStart = pic.left +
                    (findViewCached(AppResources.IdRes.thumbnailScrollView) as HorizontalScrollView).left -
                    (findViewCached(AppResources.IdRes.thumbnailScrollView) as HorizontalScrollView).scrollX
            topToTop = rootView.id
            startToStart = rootView.id
        }
        flyingView.alpha = 0.8f
        flyingView.setTag(AppResources.IdRes.tagOriginView, pic)
        // Added to the root, not the scrolling strip, so it can move over the whole screen; the up
        // event in the finger listener removes it.
        rootView.addView(flyingView, flyingView.layoutParams)
        return flyingView
    }

    /**
     * Hides the empty hint and album entrance and appends the view at the right end of the strip.
     */
    private fun addThumbnail(thumbnailView: SmallPicView) {
        findViewCached(AppResources.IdRes.emptyHintView)!!.visibility = View.GONE
        (findViewCached(AppResources.IdRes.thumbnailContainer) as LinearLayout).addView(thumbnailView)

        (findViewCached(AppResources.IdRes.albumEnterIv) as RoundImageView).visibility = View.GONE

        //move right
        Handler().post {
            (findViewCached(AppResources.IdRes.thumbnailScrollView) as HorizontalScrollView).fullScroll(View.FOCUS_RIGHT)
        }

    }

    /**
     * Marks the thumbnail holding file as selected and every other one as unselected, returning
     * its index or -1 when no thumbnail holds it.
     */
    private fun indexOfPhoto(file: File): Int {
        var result = -1
        val container = findViewCached(AppResources.IdRes.thumbnailContainer) as LinearLayout
        for (i in 0 until container.childCount) {
            val picView = container.getChildAt(i) as SmallPicView
            if (picView.getTag(AppResources.IdRes.tagFile) as? File == file) {
                picView.updateSelected(true)
                result = i
            } else {
                picView.updateSelected(false)
            }
        }
        return result
    }

    /**
     * With the overlay already open this only switches photo; otherwise it opens the overlay with
     * EmptyResult and moves the buttons to preview mode.
     */
    private fun onThumbnailClick(file: File) {
        indexOfPhoto(file)
        if (previewActive) {
            showPhoto(file, null, false)
        } else {
            showPhoto(file, EmptyResult)
            setButtonState(BTN_OPEN_PREVIEW)
        }
    }

    /**
     * Sets previewActive before asking CameraPreview to show file; kind and needAnim are passed
     * through to show3 unchanged.
     */
    private fun showPhoto(file: File, kind: CameraResult? = null, needAnim: Boolean = false) {
        previewActive = true
        (findViewCached(AppResources.IdRes.cameraPreview) as CameraPreview).show3(file, kind, needAnim)
    }

    /**
     * Deletes file and decides what the overlay shows next. If another photo is selected it stays
     * shown; otherwise the neighbour from removeFromList is shown, or the overlay closes when none
     * are left.
     */
    private fun removePhoto(file: File) {
        val selectedPhoto = getSelectedPhoto()

        // IndexResult carries the deleted photo's former position, read before the removal changes
        // photoFiles.
        if (selectedPhoto != null && selectedPhoto != file) {
            val prevSize = photoFiles.indexOf(file)
            removeFromList(file)
            showPhoto(selectedPhoto, IndexResult(prevSize), false)
        } else {
            // Reached when nothing is selected or the selected photo is the one being deleted.
            val prevSize = photoFiles.indexOf(file)
            val newSelected = removeFromList(file)
            if (previewActive) {
                if (newSelected != null) {
                    indexOfPhoto(newSelected)
                    showPhoto(newSelected, IndexResult(prevSize), false)
                    setButtonState(BTN_OPEN_PREVIEW)
                } else {
                    stopPreview()
                    setButtonState(BTN_OPEN_CAMERA)
                }
            } else {
                setButtonState(BTN_OPEN_CAMERA)
            }
        }
    }

    /**
     * Returns the file of the first selected thumbnail, or null when none is selected.
     */
    private fun getSelectedPhoto(): File? {
        val container = findViewCached(AppResources.IdRes.thumbnailContainer) as LinearLayout
        for (i in 0 until container.childCount) {
            val picView = container.getChildAt(i) as SmallPicView
            if (picView.selected) {
                return picView.getTag(AppResources.IdRes.tagFile) as File
            }
        }
        return null
    }

    /**
     * Removes file from photoFiles and its thumbnail from the strip, and returns the photo that
     * takes its place. Example with [a, b, c]: removing b returns c; removing c returns b, the new
     * last; removing the only photo returns null.
     */
    private fun removeFromList(file: File): File? {
        // The position is read before removal so it can point at the following photo afterwards.
        val posInList = photoFiles.indexOf(file)
        photoFiles.remove(file)

        var idx = -1
        val container = findViewCached(AppResources.IdRes.thumbnailContainer) as LinearLayout
        for (i in 0 until container.childCount) {
            val picView = container.getChildAt(i) as SmallPicView
            val e = picView.getTag(AppResources.IdRes.tagFile) as File
            if (e == file) {
                idx = i
            }
        }
        if (idx != -1) {
            (findViewCached(AppResources.IdRes.thumbnailContainer) as LinearLayout).removeViewAt(idx)

            if ((findViewCached(AppResources.IdRes.thumbnailContainer) as LinearLayout).childCount == 0) {
                loadAlbums { pictureMap ->
                    pictureMap[AlbumType(getString(AppResources.StringRes.all_images), "")]?.let { images ->
                        if (images.isNotEmpty()) {
                            val thumbnail = images[0]
                            ImageLoader.loadImage(findViewCached(AppResources.IdRes.albumEnterIv) as RoundImageView, thumbnail.uri, 10f)
                        }
                    }
                    (findViewCached(AppResources.IdRes.albumEnterIv) as RoundImageView).visibility = View.VISIBLE
                }
            }
        }
        if (photoFiles.isEmpty()) {
            findViewCached(AppResources.IdRes.emptyHintView)!!.visibility = View.VISIBLE
        }
        // posInList of -1 for an absent file makes photoFiles[-1] throw unless the list is empty.
        return when {
            photoFiles.isEmpty() -> null
            posInList < photoFiles.size -> photoFiles[posInList]
            else -> photoFiles[photoFiles.size - 1]
        }
    }

    /**
     * Only closes the photo overlay and clears previewActive; the camera preview is left running.
     */
    private fun stopPreview() {
        previewActive = false
        (findViewCached(AppResources.IdRes.cameraPreview) as CameraPreview).hide()
    }

    /**
     * The camera is released before the view goes away, and the view cache is cleared last because
     * the steps before it may still use cached views.
     */
    override fun onDestroyView() {
        Log.e("CameraFragment", "onDestroyView")
        releaseCamera()
        orientationEventListener.disable()
        StatusBarUtil.setStatusBarLightMode(activity)
        onDestroyAction?.invoke()
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * Maps a mode to the visibility and enabled state of the shutter, confirm, cancel and
     * max-count hint. BTN_OPEN_CAMERA further branches on how many photos exist.
     */
    private fun setButtonState(state: Int) {
        when (state) {
            BTN_PREVIEW_ONLY -> {
                (findViewCached(AppResources.IdRes.cameraButton) as CameraButton).setTakePicEnable(false)
                (findViewCached(AppResources.IdRes.confirmTv) as TextView).visibility = View.VISIBLE
                (findViewCached(AppResources.IdRes.confirmTv) as TextView).isEnabled = true
                (findViewCached(AppResources.IdRes.cancelIv) as ImageView).visibility = View.VISIBLE

                (findViewCached(AppResources.IdRes.maxHintTv) as TextView).visibility = View.GONE
            }
            BTN_OPEN_PREVIEW -> {
                (findViewCached(AppResources.IdRes.cameraButton) as CameraButton).showProgress()
                (findViewCached(AppResources.IdRes.confirmTv) as TextView).visibility = View.VISIBLE
                (findViewCached(AppResources.IdRes.maxHintTv) as TextView).visibility = View.GONE
            }
            BTN_OPEN_CAMERA -> {
                (findViewCached(AppResources.IdRes.confirmTv) as TextView).visibility = View.VISIBLE
                (findViewCached(AppResources.IdRes.maxHintTv) as TextView).visibility = View.GONE
                (findViewCached(AppResources.IdRes.cancelIv) as ImageView).visibility = View.GONE
                // Example with min 1 and max 5: 0 photos disable confirm, 3 enable both buttons, 5
                // disable the shutter and show the hint with the limit 5.
                when {
                    photoFiles.isEmpty() -> {
                        (findViewCached(AppResources.IdRes.confirmTv) as TextView).isEnabled = false
                        (findViewCached(AppResources.IdRes.cameraButton) as CameraButton).let {
                            it.setTakePicEnable(true)
                            it.hideProgress()
                        }
                    }
                    photoFiles.size < minPicNumber -> {
                        (findViewCached(AppResources.IdRes.confirmTv) as TextView).isEnabled = false
                        (findViewCached(AppResources.IdRes.cameraButton) as CameraButton).let {
                            it.setTakePicEnable(true)
                            it.hideProgress()
                        }
                    }
                    // until excludes maxPicNumber, so reaching the limit falls through to the next
                    // branch.
                    photoFiles.size in minPicNumber until maxPicNumber -> {
                        (findViewCached(AppResources.IdRes.confirmTv) as TextView).isEnabled = true
                        (findViewCached(AppResources.IdRes.cameraButton) as CameraButton).let {
                            it.setTakePicEnable(true)
                            it.hideProgress()
                        }
                    }
                    // With maxPicNumber 1 the first shot already lands here when this state is
                    // set.
                    photoFiles.size >= maxPicNumber -> {
                        (findViewCached(AppResources.IdRes.confirmTv) as TextView).isEnabled = true
                        (findViewCached(AppResources.IdRes.cameraButton) as CameraButton).let {
                            it.setTakePicEnable(false)
                            it.hideProgress()
                        }
                        (findViewCached(AppResources.IdRes.maxHintTv) as TextView).let {
                            it.visibility = View.VISIBLE
                            it.text = "${getString(AppResources.StringRes.max_pic_prefix)}$maxPicNumber${getString(AppResources.StringRes.max_pic_suffix)}"
                        }
                    }
                }
            }
        }
    }

    /**
     * Looks up ids in the current view hierarchy once and then serves them from viewCache; before
     * onCreateView, or after the view is gone, an uncached id yields null and nothing is stored.
     */
    override fun findViewCached(id: Int): View? {
        return viewCache[id] ?: run {
            val view = view?.findViewById<View>(id) ?: return null
            viewCache[id] = view
            return view
        }
    }

    /**
     * Called from onDestroyView after super so a recreated view is looked up afresh.
     */
    override fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Button-mode constants passed to setButtonState.
     */
    companion object {
        private const val BTN_OPEN_PREVIEW = 1
        private const val BTN_OPEN_CAMERA = 2
        private const val BTN_PREVIEW_ONLY = 3

        /**
         * Counts, colour, status-bar height, flags and saving path go into the arguments bundle;
         * the result callback, back action, destroy action and option resource are set directly on
         * the new instance.
         */
        fun newInstance(delegateRst: (List<String>) -> Unit, maxPicNumber: Int, minPicNumber: Int, resource: OptionResource?, themeColor: Int, backAction: (() -> Unit)? = null, statusBar: Int = 0, showAlbumSign: Boolean = false, showAlbumSwitch: Boolean, savingPath: String? = null, onDestroyAction: (() -> Unit)? = null, onCurrentStatusUpdate: (() -> Unit)? = null): CameraFragment {
            val fragment = CameraFragment()
            val bundle = Bundle()
            bundle.putInt("max_pic_number", maxPicNumber)
            bundle.putInt("min_pic_number", minPicNumber)
            bundle.putInt("theme_color", themeColor)
            bundle.putInt("status_bar_height", statusBar)
            bundle.putBoolean("show_album_switch", showAlbumSwitch)
            bundle.putBoolean("show_album_entrance", showAlbumSign)
            // A null path is stored as null, and onViewCreated then falls back to
            // getImageCacheDir().
            bundle.putString("saving_path", savingPath)
            fragment.arguments = bundle
            fragment.optionResource = resource
            fragment.mDelegateRst = delegateRst
            fragment.onDestroyAction = onDestroyAction
            fragment.backAction = backAction
            return fragment
        }

    }
}
