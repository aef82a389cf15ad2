/*
 * Embeds, launches and queries image picker fragments, and shrinks image files before they are
 * saved. The launch methods build a PicViewContainerFragment from an UploadOption and commit it
 * under a tag equal to the container id as a string. The getPicUriList and getPicViewList lookups
 * reuse that tag, so a lookup finds the container only after a launch with the same container id
 * through the same fragment manager. startImageUploader and startImageUploaderFromFragment first
 * request storage and camera permissions and open the picker only when none is denied.
 * compressImage decodes a downsampled, JPEG-recompressed bitmap, rotates it by the file's EXIF
 * orientation and hands it to saveBitmapToFile.
 */
package com.evrario.lib.nxdesignx.imguploader

import android.Manifest
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.evrario.resources.AppResources
import com.evrario.lib.androidx.permission.SFPermission
import com.evrario.lib.navigation.navigateForResult
import com.evrario.lib.nxdesignx.imguploader.upload.PictureListPreviewFragment
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException

/**
 * Single shared instance: defaultOption is one UploadOption object read by every launch that does
 * not pass its own option.
 */
object ImageUploadHelper {
    /**
     * Replaces whatever sits in containerId (the activity's content view by default) with a new
     * container; the transaction is not put on the back stack, so Back does not undo it.
     */
    fun launchPicViewContainer(
        appCompatActivity: AppCompatActivity,
        containerId: Int = android.R.id.content,
        pictureListCallback: ((List<String>) -> Unit)?,
        option: UploadOption = defaultOption,
        list: ArrayList<out SealedUri>? = null,
        listener: ImageUploaderListener? = null

    ) {
        // No dialog or preview destination ids are passed, so toDialogId and toPreviewId stay 0
        // and the container is created with isDialogFragment false.
        val fragment = createContainerFragment(containerId, pictureListCallback, option, list, listener)

        appCompatActivity.supportFragmentManager.beginTransaction()
            .replace(
                containerId,
                fragment,
                containerId.toString()
            )
            .commitAllowingStateLoss()
    }

    /**
     * launchPicViewContainer on a screen of a navigation graph: the picker and the preview are
     * opened through that screen's actions clickPicRes and previewRes.
     */
    fun launchPicViewContainer(
        fragment: Fragment,
        containerId: Int,
        pictureListCallback: ((List<String>) -> Unit)?,
        option: UploadOption = defaultOption,
        listener: ImageUploaderListener? = null,
        clickPicRes: Int,
        previewRes: Int
    ) {
        // Uses the host fragment's childFragmentManager, so only the Fragment overloads of
        // getPicUriList and getPicViewList can find this container; no preselected uri list is
        // passed.
        fragment.childFragmentManager.beginTransaction()
            .replace(
                containerId,
                createContainerFragment(containerId, pictureListCallback, option, null, listener, clickPicRes, previewRes),
                containerId.toString()
            )
            .commitAllowingStateLoss()
    }

    /**
     * Copies each UploadOption field into newInstance; isDialogFragment is derived from
     * toDialogId, so activity launches (0) give false, and a navigation launch with a clickPicRes
     * of 0 would also give false.
     */
    private fun createContainerFragment(
        containerId: Int,
        pictureListCallback: ((List<String>) -> Unit)?,
        option: UploadOption,
        list: ArrayList<out SealedUri>?,
        listener: ImageUploaderListener?,
        toDialogId: Int = 0,
        toPreviewId: Int = 0
    ): PicViewContainerFragment {
        // The same containerId string is passed as the fragment's tag argument, matching the
        // transaction tag the container is added under.
        return PicViewContainerFragment.newInstance(
            primaryVision = option.primaryVision,
            visionSwitchEnable = option.visionSwitchEnable,
            cameraSwitchEnable = option.cameraSwitchEnable,
            themeColor = option.themeColor,
            picViewStyle = option.picStyle,
            uploadUrl = option.uploadUrl,
            uploadName = option.uploadName,
            reqParams = option.requestParams,
            clazz = option.responseClass,
            maxPicCount = option.max,
            showCameraNow = option.showWhenBind,
            onFinishCallback = option.delegateAdditionalInfoClick,
            statusBarHeight = option.statusBarHeightPx,
            savingPath = option.customizeSavingPath,
            fragTag = containerId.toString(),
            uriList = list,
            onSelectedCallback = pictureListCallback,
            callbacks = listener,
            optionResource = option.optionResource,
            eventListener = option.delegateOSSUpload,
            isDialogFragment = toDialogId != 0,
            toDialogId = toDialogId,
            toPreviewId = toPreviewId
        )
    }

    /**
     * Default argument of both launchPicViewContainer overloads; it is read at each call, so
     * callers share this one instance.
     */
    private var defaultOption: UploadOption = UploadOption()
    /**
     * @param primaryVision 优先显示相机或相册
     * @param savingPath 用户自定义图片保存路径
     * @param onCancelCallback 取消回调
     * @param statusBarHeight 用户自定义顶部padding, 即status bar高度
     * */
    fun startImageUploader(
        appCompatActivity: AppCompatActivity,
        primaryVision: PrimaryVision,
        pictureListCallback: (List<String>) -> Unit,
        containerId: Int,
        maxPicNumber: Int,
        minPicNumber: Int,
        onCancelCallback: (() -> Unit)?,
        optionResource: OptionResource?,
        themeColor: Int,
        statusBarHeight: Int,
        visionSwitchEnabled: Boolean,
        showAlbumSwitch: Boolean,
        savingPath: String?,
        onDismissCallback: (() -> Unit)?,
        permissionRequestFailedListener: (List<String>) -> Unit
    ) {
        // The callback receives the request outcome; its denied list holds the permissions the
        // user refused.
        SFPermission.requestPermissions(
            appCompatActivity,
            listOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            )
        ) {
            // The picker opens only when every requested permission was granted; otherwise nothing
            // is committed and the caller gets the denied names.
            if (it.denied.isEmpty()) {
                val fragment = NXImageUploaderFragment.create(
                    primaryVision,
                    pictureListCallback,
                    maxPicNumber,
                    minPicNumber,
                    optionResource,
                    themeColor,
                    onCancelCallback,
                    statusBarHeight,
                    visionSwitchEnabled,
                    showAlbumSwitch,
                    savingPath,
                    onDismissCallback
                )
                // add rather than replace stacks the picker over the current content; the same
                // enter and exit animations are reused for popping, and the back stack entry named
                // after the class lets Back remove it.
                appCompatActivity.supportFragmentManager.beginTransaction()
                    .setCustomAnimations(
                        AppResources.FragmentTransitionAnimations.enter,
                        AppResources.FragmentTransitionAnimations.exit,
                        AppResources.FragmentTransitionAnimations.enter,
                        AppResources.FragmentTransitionAnimations.exit
                    )
                    .add(
                        containerId,
                        fragment,
                        NXImageUploaderFragment::class.java.name
                    )
                    .addToBackStack(NXImageUploaderFragment::class.java.name)
                    .commitAllowingStateLoss()
            } else {
                // Reached when at least one of the three permissions was refused.
                permissionRequestFailedListener(it.denied)
            }
        }

    }

    /**
     * Unlike startImageUploader there is no picture callback: results come back through
     * navigateForResult under requestCode, and nothing happens after the permissions are granted
     * unless fragment is a PicViewContainerFragment.
     */
    fun startImageUploaderFromFragment(
        fragment: Fragment,
        primaryVision: PrimaryVision,
        maxPicNumber: Int,
        minPicNumber: Int,
        onCancelCallback: (() -> Unit)?,
        optionResource: OptionResource?,
        themeColor: Int,
        statusBarHeight: Int,
        visionSwitchEnabled: Boolean,
        showAlbumSwitch: Boolean,
        savingPath: String?,
        permissionRequestFailedListener: (List<String>) -> Unit,
        requestCode: Int
    ) {
        val activity = fragment.requireActivity()
        SFPermission.requestPermissions(
            activity,
            listOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            )
        ) {
            if (it.denied.isEmpty()) {
                if (fragment is PicViewContainerFragment) {
                    // The arguments are passed by plain string keys, so a renamed key here must
                    // also be renamed wherever these arguments are read.
                    val args = Bundle()
                    args.putSerializable("primary_vision", primaryVision)
                    args.putInt("max_pic_number", maxPicNumber)
                    args.putInt("min_pic_number", minPicNumber)
                    args.putSerializable("option_resource", optionResource)
                    args.putInt("theme_color", themeColor)
                    args.putInt("status_bar_height", statusBarHeight)
                    args.putBoolean("vision_switch_enable", visionSwitchEnabled)
                    args.putBoolean("show_album_switch", showAlbumSwitch)
                    args.putString("saving_path", savingPath)

                    // The picked result is tied to requestCode when it returns to this fragment.
                    fragment.navigateForResult(
                        requestCode,
                        1,
                        args
                    )
                }
            } else {
                permissionRequestFailedListener(it.denied)
            }
        }
    }

    /**
     * 用于预览已经选中图片
     * @param currentIndex 当前图片在图片列表中索引
     * @param uriList 图片列表
     * @param statusBarHeight 状态栏高度
     * */
    fun showPictureListPreview(
        appCompatActivity: AppCompatActivity,
        containerId: Int,
        currentIndex: Int,
        uriList: ArrayList<out SealedUri>,
        statusBarHeight: Int
    ) {
        // replace hides the current fragment in containerId behind the preview, and addToBackStack
        // lets Back restore it with the reverse animations.
        appCompatActivity.supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                AppResources.FragmentTransitionAnimations.enter,
                AppResources.FragmentTransitionAnimations.exit,
                AppResources.FragmentTransitionAnimations.enter,
                AppResources.FragmentTransitionAnimations.exit
            )
            .replace(
                containerId,
                PictureListPreviewFragment.newInstance(
                    currentIndex,
                    uriList,
                    statusBarHeight
                ),
                PictureListPreviewFragment::class.java.name
            )
            .addToBackStack(PictureListPreviewFragment::class.java.name)
            .commitAllowingStateLoss()
    }

    /**
     * Navigation graph counterpart of showPictureListPreview: the index, list and status bar
     * height go to destinationId as Bundle arguments.
     */
    fun navigateToPreview(
        fragment: Fragment,
        currentIndex: Int,
        uriList: ArrayList<out SealedUri>,
        statusBarHeight: Int = 0,
        destinationId: Int
    ) {
        val args = Bundle()
        args.putInt("cur_idx", currentIndex)
        args.putSerializable("uri_list", uriList)
        args.putInt("status_bar_height", statusBarHeight)
        fragment.findNavController().navigate(destinationId, args)
    }

    /**
     * 获取uriList,
     * 找不到对应的fragment时返回空列表
     * */
    fun getPicUriList(appCompatActivity: AppCompatActivity, containerId: Int): ArrayList<SealedUri> {
        // The safe cast yields null when no fragment has this tag or it has another type, and a
        // new empty list is returned instead.
        return (appCompatActivity.supportFragmentManager.findFragmentByTag(containerId.toString()) as? PicViewContainerFragment)?.uris
            ?: ArrayList()
    }

    /** getPicUriList for a container launched on a screen of a navigation graph. */
    fun getPicUriList(fragment: Fragment, containerId: Int): ArrayList<SealedUri> {
        return (fragment.childFragmentManager.findFragmentByTag(containerId.toString()) as? PicViewContainerFragment)?.uris
            ?: ArrayList()
    }

    /** getPicViewList for a container launched on a screen of a navigation graph. */
    fun getPicViewList(fragment: Fragment, containerId: Int): List<PicView>? {
        // Null when the fragment is missing, is not a PicViewContainerFragment, or has no
        // picViewContainer.
        return (fragment.childFragmentManager.findFragmentByTag(containerId.toString()) as? PicViewContainerFragment)?.picViewContainer?.picViewList
    }

    /**
     * 获取picViewList,
     * 找不到对应的fragment时返回null
     * */
    fun getPicViewList(appCompatActivity: AppCompatActivity, containerId: Int): List<PicView>? {
        return (appCompatActivity.supportFragmentManager.findFragmentByTag(containerId.toString()) as? PicViewContainerFragment)?.picViewContainer?.picViewList
    }

    /**
     * 对原图片文件做压缩
     * @param originFilePath 原图片位置
     * @param outDirPath 输出图片路径
     * @param outFileName 图片保存名称
     * @param reqWidth/reqHeight 输出图片分辨率期望值
     * * */
    fun compressImage(
        originFilePath: String,
        outDirPath: String,
        outFileName: String,
        reqWidth: Int,
        reqHeight: Int
    ): File? {
        // Returns null when the file cannot be decoded.
        val bitmap = decodeSampledBitmap(originFilePath, reqWidth, reqHeight) ?: return null
        //第一步:将保存的图片旋转回来
        var degree: Int
        // A missing orientation tag counts as normal; flipped or transposed orientations fall into
        // the else branch and are not rotated.
        try {
            when (ExifInterface(originFilePath).getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL
            )) {
                ExifInterface.ORIENTATION_ROTATE_90 -> degree = 90
                ExifInterface.ORIENTATION_ROTATE_180 -> degree = 180
                ExifInterface.ORIENTATION_ROTATE_270 -> degree = 270
                else -> degree = 0
            }
        } catch (e: IOException) {
            // An unreadable EXIF block leaves the image unrotated instead of failing the
            // compression.
            degree = 0
            e.printStackTrace()
        }

        val matrix = Matrix()
        matrix.setRotate(degree.toFloat())
        // Rotating by 90 or 270 swaps width and height, so a 1000x750 bitmap comes out 750x1000.
        val rotateBitmap = Bitmap.createBitmap(
            bitmap,
            0,
            0,
            bitmap.width,
            bitmap.height,
            matrix,
            false
        )
        return saveBitmapToFile(outDirPath, outFileName, rotateBitmap)
    }

    /**
     * Decodes in two passes, first reading only the size to choose a sample size, then decoding
     * for real, and finally recompresses the pixels as JPEG.
     */
    private fun decodeSampledBitmap(path: String, reqWidth: Int, reqHeight: Int): Bitmap? {
        val options = BitmapFactory.Options()
        // In this mode decodeFile allocates no pixels and only fills outWidth and outHeight for
        // calculateSampleSize.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        options.inJustDecodeBounds = false
        options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight)
        // Returns null when the file cannot be decoded as an image.
        val origin = BitmapFactory.decodeFile(path, options) ?: return null

        var bmpByteArray: ByteArray
        val out = ByteArrayOutputStream()
        // quality is lowered before each compression, so the first try uses 80, then 70, down to
        // 10, for at most eight passes.
        var quality = 90
        while (true) {
            out.reset()
            quality -= 10
            origin.compress(Bitmap.CompressFormat.JPEG, quality, out)
            bmpByteArray = out.toByteArray()
            // Integer division rounds down, so an 8.9 MB result counts as 8 and is accepted; at
            // quality 10 the loop stops whatever the size.
            if (bmpByteArray.size / 1024 / 1024 <= 8 || quality <= 10) {
                break
            }
        }
        // The decoded bitmap keeps the sampled width and height; only its pixels carry the JPEG
        // loss.
        val bitmapOut = BitmapFactory.decodeByteArray(bmpByteArray, 0, bmpByteArray.size)
        DebugLog.logError("Panle", "byte " + bmpByteArray.size)
        out.close()
        return bitmapOut
    }

    /**
     * Returns a power of two that keeps both decoded dimensions at or above the request; a
     * requested width or height of 0 turns sampling off.
     */
    private fun calculateSampleSize(
        options: BitmapFactory.Options,
        reqWidth: Int,
        reqHeight: Int
    ): Int {
        var sampleSize = 1
        if ((reqWidth == 0 || reqHeight == 0)) {
            return sampleSize
        }
        val height = options.outHeight
        val width = options.outWidth
        DebugLog.logError(
            "Panle",
            "origin, w= $width h=$height, real, " +
                    "w= $reqWidth h= $reqHeight"
        )
        // Example: 4000x3000 with request 1000x750 gives halves 2000x1500; size 1 passes and
        // becomes 2, size 2 passes (1000 and 750) and becomes 4, size 4 fails, so 4 is returned
        // and the decode is 1000x750.
        if (height > reqHeight || width > reqWidth) {
            var halfwidth: Double = width * 0.5
            var halfHeight: Double = height * 0.5
            while ((halfHeight / sampleSize >= reqHeight) && (halfwidth / sampleSize >= reqWidth)) {
                sampleSize *= 2
            }
        }
        DebugLog.logMessage("Panle", "sampleSize:$sampleSize")
        return sampleSize
    }
}
