/*
 * Hosts a PicViewContainer of picture thumbnails and drives an image picker and a preview screen
 * for it. newInstance puts the plain settings into the arguments Bundle and sets the callbacks,
 * listeners and optionResource directly on fields. onViewCreated reads the Bundle back into fields
 * and only then calls initPicViewContainer, which reads those fields. Chosen paths reach the
 * container either through the picker's list callback or through onFragmentResult, and the uris
 * property reads the current pictures back out.
 */
package com.evrario.lib.nxdesignx.imguploader

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import com.evrario.uploader.R
import com.evrario.lib.androidx.permission.SFPermission
import com.evrario.lib.navigation.NavResultListener
import com.evrario.lib.nxdesignx.imguploader.view.PicViewContainer
import com.evrario.lib.nxdesignx.imguploader.view.UrlModel

class PicViewContainerFragment : androidx.fragment.app.Fragment(), NavResultListener {
    /**
     * These lateinit fields are assigned only in onViewCreated, so reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mPicviewStyle: PicViewStyle
    lateinit var mUploadUrl: String
    lateinit var mUploadName: String
    lateinit var mClazz: Class<out UrlModel>
    lateinit var mPrimaryVision: PrimaryVision
    /**
     * Set only by newInstance and not written into the arguments Bundle, so the bundle alone does
     * not restore it.
     */
    private var optionResource: OptionResource? = null
    /**
     * Stays null until initPicViewContainer runs, and every use goes through a safe call, so those
     * uses do nothing before that point.
     */
    var picViewContainer: PicViewContainer? = null
        private set
    private var fragTag: String? = null
    private var reqParams: HashMap<String, String>? = null
    private var onFinishCallback: (() -> Unit)? = null          //  图片选择结束回调
    private var onSelectedCallback: ((List<String>) -> Unit)? = null          //  图片结束选择并返回结果
    private var callbacks: ImageUploaderListener? = null
    private var statusBarHeight: Int = 0
    private var themeColor: Int = Color.GREEN   // 主题色
    private var savingPath: String? = null
    private var uriList: ArrayList<SealedUri>? = null
    private var eventListener: OssUploadCallback? = null
    private var isDialogFragment = false
    private var toDialogId = 0
    private var toPreviewId = 0

    /**
     * The value 5 is overwritten from the "max" argument in onViewCreated, while minPicCount is
     * never reassigned here and stays 1.
     */
    private var maxPicCount: Int = 5
    private var minPicCount: Int = 1
    private var visionSwitchEnabled = true
    private var cameraSwitchEnabled = true

    companion object {
        /**
         * Most parameters go into the Bundle under string keys that onViewCreated reads back with
         * matching defaults, while function and listener parameters are kept as fields.
         */
        fun newInstance(
                primaryVision: PrimaryVision,
                visionSwitchEnable: Boolean,
                cameraSwitchEnable: Boolean,
                themeColor: Int,
                picViewStyle: PicViewStyle,
                uploadUrl: String,
                uploadName: String,
                reqParams: HashMap<String, String>?,
                clazz: Class<out UrlModel>,
                maxPicCount: Int = 5,
                showCameraNow: Boolean = false,
                onFinishCallback: (() -> Unit)? = null,      //  图片选择结束回调
                statusBarHeight: Int,
                savingPath: String? = null,
                fragTag: String?,
                uriList: ArrayList<out SealedUri>? = null,
                onSelectedCallback: ((List<String>) -> Unit)? = null, // 图片选择结束并返回结果
                callbacks: ImageUploaderListener? = null,
                optionResource: OptionResource,
                eventListener: OssUploadCallback? = null,
                isDialogFragment: Boolean = false,
                toDialogId: Int = 0,
                toPreviewId: Int = 0
        ) = PicViewContainerFragment().apply {
            arguments = Bundle().apply {
                putInt("theme_color", themeColor)
                putSerializable("picview_style", picViewStyle)
                putSerializable("clazz_resp_data", clazz)
                putString("upload_url", uploadUrl)
                putSerializable("req_params", reqParams)
                putInt("max", maxPicCount)
                putSerializable("primary_vision", primaryVision)
                putBoolean("vision_switch_enable", visionSwitchEnable)
                putBoolean("camera_switch_enable", cameraSwitchEnable)
                putBoolean("show_camera_now", showCameraNow)
                putString("upload_name", uploadName)
                putInt("status_bar_height", statusBarHeight)
                putString("saving_path", savingPath)
                putBoolean("is_dialogfragment", isDialogFragment)
                putInt("to_dialog_id", toDialogId)
                putInt("to_preview_id", toPreviewId)
                // frag_tag and uri_list are stored only when non-null, so a missing key leaves
                // fragTag and uriList null after onViewCreated.
                fragTag?.let { putString("frag_tag", it) }
                uriList?.let { putSerializable("uri_list", uriList) }
            }
            // These values are applied after the arguments are built and are not part of the
            // Bundle.
            this.optionResource = optionResource
            this.onFinishCallback = onFinishCallback
            this.onSelectedCallback = onSelectedCallback
            this.callbacks = callbacks
            this.eventListener = eventListener
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.sfic_layout_image_uploader, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each read falls back to the same default whether the key is absent or arguments is null,
        // for example maxPicCount becomes 5 and mUploadName becomes "file".
        val showCameraNow = arguments?.getBoolean("show_camera_now", false) ?: false
        themeColor = arguments?.getInt("theme_color", Color.GREEN) ?: Color.GREEN
        mUploadUrl = arguments?.getString("upload_url", "") ?: ""
        mUploadName = arguments?.getString("upload_name", "file") ?: "file"
        // Unlike the other reads this cast has no fallback, so a missing "clazz_resp_data" makes
        // the cast of null to a non-null type throw.
        mClazz = arguments?.getSerializable("clazz_resp_data") as Class<out UrlModel>
        mPrimaryVision = arguments?.getSerializable("primary_vision") as? PrimaryVision
                ?: PrimaryVision.Camera
        mPicviewStyle = (arguments?.getSerializable("picview_style") as? PicViewStyle)
                ?: PicViewStyle.Normal()
        maxPicCount = arguments?.getInt("max", 5) ?: 5
        uriList = arguments?.getSerializable("uri_list") as? ArrayList<SealedUri>
        reqParams = arguments?.getSerializable("req_params") as? HashMap<String, String>
        arguments?.getString("frag_tag", null)?.let {
            fragTag = it
        }
        statusBarHeight = arguments?.getInt("status_bar_height", 0) ?: 0
        savingPath = arguments?.getString("saving_path")
        visionSwitchEnabled = arguments?.getBoolean("vision_switch_enable", true) ?: true
        cameraSwitchEnabled = arguments?.getBoolean("camera_switch_enable", true) ?: true
        isDialogFragment = arguments?.getBoolean("is_dialogfragment", false) ?: false
        toDialogId = arguments?.getInt("to_dialog_id", 0) ?: 0
        toPreviewId = arguments?.getInt("to_preview_id", 0) ?: 0

        // Must run last, because the container is built from the fields assigned above.
        initPicViewContainer(showCameraNow)
    }

    private fun initPicViewContainer(showCameraNow: Boolean) {
        picViewContainer = PicViewContainer.create(
                requireActivity(),
                mPicviewStyle,
                { launchPicker() },
                { _, position ->
                    openPreview(position)
                },
                this@PicViewContainerFragment.maxPicCount,
                this@PicViewContainerFragment.mUploadUrl,
                this@PicViewContainerFragment.mUploadName,
                this@PicViewContainerFragment.mClazz,
                this@PicViewContainerFragment.reqParams,
                optionResource?.picViewAlignType,
                optionResource?.uploadPlaceHolderView,
                eventListener,
                callbacks?.pictureDidChosenListener,
                callbacks?.pictureDidDeleteListener,
                callbacks?.pictureUploadResultListener
        )
        // The container is attached to lyPics before addUris, because addUris and later picker
        // results go through picViewContainer.
        requireView().findViewById<LinearLayout>(R.id.lyPics).addView(picViewContainer)
        addUris(uriList)
        // The picker opens only after the initial uris are added, so launchPicker counts them when
        // it computes the remaining slots.
        if (showCameraNow) {
            launchPicker()
        }
    }

    private fun launchPicker() {
        // Pictures already shown reduce what the picker may return: with maxPicCount 5 and size 2,
        // maxPicNumber is 3, and minPicNumber is 1 unless size is below minPicCount.
        val size = picViewContainer?.picViewCount ?: 0
        //  启动图片选择器
        if (isDialogFragment) {
            // In the dialog branch no list callback is passed. Chosen paths arrive instead through
            // onFragmentResult, and toDialogId is passed as the request code.
            ImageUploadHelper.startImageUploaderFromFragment(
                    fragment = this,
                    primaryVision = this@PicViewContainerFragment.mPrimaryVision,
                    maxPicNumber = (this.maxPicCount - size),
                    minPicNumber = if (size < minPicCount) this.minPicCount - size else 1,
                    onCancelCallback = onFinishCallback,
                    optionResource = optionResource,
                    themeColor = themeColor,
                    statusBarHeight = statusBarHeight,
                    visionSwitchEnabled = visionSwitchEnabled,
                    showAlbumSwitch = cameraSwitchEnabled,
                    savingPath = savingPath,
                    permissionRequestFailedListener = onSelectedCallback ?: { onPermissionRequestFailed(it) },
                    requestCode = toDialogId
            )
        } else
            ImageUploadHelper.startImageUploader(
                    appCompatActivity = activity as AppCompatActivity,
                    primaryVision = this@PicViewContainerFragment.mPrimaryVision,
                    pictureListCallback = { addPicViewsFromPaths(it) },
                    containerId = android.R.id.content,
                    maxPicNumber = (this.maxPicCount - size),
                    minPicNumber = if (size < minPicCount) this.minPicCount - size else 1,
                    onCancelCallback = onFinishCallback,
                    optionResource = optionResource,
                    themeColor = themeColor,
                    statusBarHeight = statusBarHeight,
                    visionSwitchEnabled = visionSwitchEnabled,
                    showAlbumSwitch = cameraSwitchEnabled,
                    savingPath = savingPath,
                    onDismissCallback = null,
                    permissionRequestFailedListener = onSelectedCallback ?: { onPermissionRequestFailed(it) }
            )
    }

    private fun onPermissionRequestFailed(it: List<String>) {
        // The list of failed permissions is ignored, and the app settings screen is opened for the
        // host activity.
        SFPermission.instance.openAppSettings(activity as FragmentActivity)
    }

    private fun openPreview(position: Int) {
        // The list follows picViewList order, so the clicked position indexes the same picture in
        // the preview.
        val list = mutableListOf<SealedUri>()
        picViewContainer?.picViewList?.forEach {
            list.add(it.data)
        }
        if (isDialogFragment) {
            // The ArrayList cast succeeds because mutableListOf creates a java.util.ArrayList on
            // the JVM.
            ImageUploadHelper.navigateToPreview(this, position, list as ArrayList<SealedUri>, destinationId = toPreviewId)
        } else {
            ImageUploadHelper.showPictureListPreview(this@PicViewContainerFragment.activity as AppCompatActivity, android.R.id.content, position, list as ArrayList<SealedUri>, statusBarHeight)
        }
    }

    private fun addPicViewsFromPaths(paths: List<String>) {
        // Each raw path is wrapped as SealedUri.AbsolutePath before a PicView is created with the
        // current style.
        picViewContainer?.addPicViews(paths.map {
            PicView.create(requireContext(), SealedUri.AbsolutePath(it), mPicviewStyle)
        } as ArrayList<PicView>)
    }

    override fun onDestroyView() {
        // The container's picture views are cleared before the superclass tears down the view.
        picViewContainer?.clearPicViews()
        super.onDestroyView()
    }

    /**
     * Only requestCode 1 with resultCode 2 adds pictures, and every other combination is ignored.
     */
    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle) {
        super.onFragmentResult(requestCode, resultCode, data)
        when (requestCode) {
            1 -> {
                if (resultCode == 2) {
                    // A missing "photo_result_data" list becomes an empty list instead of null.
                    addPicViewsFromPaths(data.getStringArrayList("photo_result_data")?.toList()
                            ?: listOf())
                }
            }
        }
    }

    /**
     * Builds a new list on each read by walking the container's children and keeping only those
     * that are PicView instances, so the result is empty when the container is null.
     */
    val uris: ArrayList<SealedUri> get() {
        val result = mutableListOf<SealedUri>()
        val cnt = picViewContainer?.childCount ?: 0
        (0 until cnt).forEach {
           val picView = picViewContainer?.getChildAt(it)
            if (picView is PicView){
                result.add(picView.data)
            }
        }
        return result as ArrayList<SealedUri>
    }

    fun addUris(uris: ArrayList<SealedUri>?) {
        // Returns at once for null or empty input. onViewCreated calls this with the uri_list
        // argument, and other callers can call it later to append more pictures.
        if (uris.isNullOrEmpty()) return
        picViewContainer?.addPicViews(uris.map {
            PicView.create(requireContext(), it, mPicviewStyle)
        } as ArrayList<PicView>)
    }

}
