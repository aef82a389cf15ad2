/*
 * Shows one picture tile, which is either an already uploaded url or a local file waiting to be
 * uploaded, with a delete icon and an upload overlay. The status property drives the overlay: its
 * setter redraws the mask, progress text and cover bar, and reports changes to
 * delegateOnUploadingStatusChange. An outside uploader is expected to call startUpload, then
 * updateProgress repeatedly, then finishUpload, while the tile reports back through its delegate
 * callbacks. Clicking a failed tile restarts its upload, and clicking in any other state asks for
 * a preview.
 */
package com.evrario.lib.nxdesignx.imguploader

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.evrario.imageloader.ImageLoader

class PicView private constructor(context: Context, style: PicViewStyle, uri: SealedUri) :
    ConstraintLayout(context) {
    enum class PicStatus {
        WAITING,//等待开始
        UPLOADING,//上传中
        SUCCESS,//上传成功
        FAIL//上传失败
    }

    /**
     * Lookup cache filled by findViewCached, keyed by view id.
     */
    val viewCache = mutableMapOf<Int, View>()

    var uploadableData: UploadableData
    private var url: String? = null

    var status = PicStatus.WAITING
        /**
         * The delegate fires only when the value changes, before the field is updated, but the UI
         * below is reapplied on every assignment, which lets updateProgress refresh the bar while
         * the status is already UPLOADING.
         */
        private set(f) {
            if (f != field)
                delegateOnUploadingStatusChange?.invoke(f, findViewCached(R.id.customizeWrapperFl) as FrameLayout)
            field = f
            when (f) {
                PicStatus.WAITING -> {
                    (findViewCached(R.id.picUploadingMask) as FrameLayout).isVisible = true
                    (findViewCached(R.id.uploadProgressText) as TextView).text = "0%"
                    (findViewCached(R.id.uploadCoverView) as View).layoutParams.height = 0
                }
                PicStatus.UPLOADING -> {
                    (findViewCached(R.id.picUploadingMask) as FrameLayout).isVisible = true
                    (findViewCached(R.id.uploadCoverView) as View).layoutParams.height =
                        (mainPicHeight * (1 - uploadableData.progress.toFloat() / 100)).toInt()
                    (findViewCached(R.id.uploadProgressText) as TextView).text =
                        "${uploadableData.progress}%"
                }
                PicStatus.SUCCESS -> {
                    (findViewCached(R.id.picUploadingMask) as FrameLayout).isVisible = false
                    (findViewCached(R.id.uploadCoverView) as View).layoutParams.height = 0
                    (findViewCached(R.id.uploadProgressText) as TextView).text = "100%"
                }
                PicStatus.FAIL -> {
                    (findViewCached(R.id.picUploadingMask) as FrameLayout).isVisible = true
                    (findViewCached(R.id.uploadCoverView) as View).layoutParams.height = -1
                    (findViewCached(R.id.uploadProgressText) as TextView).text =
                        context.getString(R.string.click_to_upload_again)

                }
            }

        }

    var delegateOnDeleteClick: ((PicView) -> Unit)? = null
    var delegateOnStart: ((PicView, isRestart: Boolean) -> Unit)? = null
    var delegateOnPreviewClick: ((PicView) -> Unit)? = null
    var delegateOnUploadComplete: ((PicStatus) -> Unit)? = null
    var delegateOnUploadingStatusChange: ((status: PicStatus, customizeWrapper: FrameLayout) -> Unit)? =
        null

    private var mainPicHeight: Int = 0

    init {
        ConstraintLayout.inflate(context, R.layout.layout_pic_view_item, this)
        // Applies the SUCCESS UI before uploadableData is assigned; the SUCCESS branch does not
        // read it.
        status = PicStatus.SUCCESS
        when (uri) {
            is SealedUri.Url -> {
                uploadableData = UploadableData(null, 100)
                this@PicView.url = uri.uri
                status = PicStatus.SUCCESS
            }
            is SealedUri.AbsolutePath -> {
                uploadableData = UploadableData(uri.uri, 0)
                status = PicStatus.WAITING
            }
        }
        this.layoutParams = LayoutParams(
            context.dpToPx(style.viewWidthDp),
            context.dpToPx(style.viewHeightDp)
        )
        (findViewCached(R.id.ivMain) as ImageView).layoutParams.height =
            context.dpToPx(style.picHeightDp)
        (findViewCached(R.id.ivMain) as ImageView).layoutParams.width =
            context.dpToPx(style.picWidthDp)
        // Saved for the UPLOADING cover calculation; until this line it is 0.
        mainPicHeight = (findViewCached(R.id.ivMain) as ImageView).layoutParams.height
        (findViewCached(R.id.deleteIcon) as ImageView).setImageResource(style.deleteIconResource)
        (findViewCached(R.id.deleteIcon) as ImageView).setOnClickListener {
            delegateOnDeleteClick?.invoke(this)
        }
        this@PicView.setOnClickListener {
            // a failed upload is retried on click, otherwise the picture is previewed
            if (status == PicStatus.FAIL) {
                startUpload(true)
            } else {
                delegateOnPreviewClick?.invoke(this)
            }
        }
        (findViewCached(R.id.ivMain) as ImageView).scaleType =
            ImageView.ScaleType.FIT_XY
        if (style.picRadiusDp == 0f)
            ImageLoader.loadImage((findViewCached(R.id.ivMain) as ImageView), uri.uri)
        else ImageLoader.loadImage(
            (findViewCached(R.id.ivMain) as ImageView),
            uri.uri,
            style.picRadiusDp
        )
    }

    fun startUpload(isRestart: Boolean = false) {
        status = PicStatus.UPLOADING
        delegateOnStart?.invoke(this, isRestart)
    }

    /**
     * Stores the percent, then reassigns UPLOADING so the setter redraws the cover and the text.
     */
    fun updateProgress(progress: Int) {
        uploadableData.progress = progress
        status = PicStatus.UPLOADING
    }

    /**
     * A null or empty url marks the upload FAIL, and any other url marks it SUCCESS; the
     * completion delegate receives the resulting status.
     */
    fun finishUpload(url: String?) {
        this.url = url
        status = if (url.isNullOrEmpty()) PicStatus.FAIL else PicStatus.SUCCESS
        delegateOnUploadComplete?.invoke(status)
    }

    /**
     * SUCCESS returns the stored url and any other status returns the local path; each branch
     * asserts that its value is non-null.
     */
    val data: SealedUri get() {
        return if (status == PicStatus.SUCCESS) SealedUri.Url(url!!) else SealedUri.AbsolutePath(
            uploadableData.absolutePath!!
        )
    }

    /**
     * Returns the cached view or searches the hierarchy, storing only hits, so an absent id costs
     * a fresh findViewById on every call.
     */
    fun findViewCached(resId: Int): View? {
        var view = viewCache[resId]
        if (view == null) {
            view = findViewById(resId)
            if (view != null) {
                viewCache[resId] = view
            }
        }
        return view
    }

    companion object {
        fun create(
            context: Context,
            nxuri: SealedUri,
            type: PicViewStyle,
            onDeleteClick: ((PicView) -> Unit)? = null,
            onPreviewClick: ((PicView) -> Unit)? = null,
            onUploadStart: ((picView: PicView, isRestart: Boolean) -> Unit)? = null
        ): PicView {
            // Delegates are assigned after construction, so status changes made in init reach none
            // of them.
            return PicView(context, type, nxuri).also {
                it.delegateOnDeleteClick = onDeleteClick
                it.delegateOnPreviewClick = onPreviewClick
                it.delegateOnStart = onUploadStart
            }
        }
    }
}
