/*
 * Lays out picture thumbnails in a grid, with a placeholder tile for adding more, and drives their
 * uploads. The container is built only through create, which fills the lateinit fields and puts
 * the placeholder at index 0 when maxCount is positive. addPicViews appends PicViews and wires
 * their delegates. It registers each one in the inner PicContainerManager and starts the upload of
 * WAITING ones. The manager's UploadManager reports progress and completion back to the PicView
 * whose uploadableData matches. onMeasure computes columnCount and horizontalSpacing, which
 * onLayout then reads, so layout depends on a prior measure.
 */
package com.evrario.lib.nxdesignx.imguploader.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.evrario.lib.nxdesignx.imguploader.OssUploadCallback
import com.evrario.lib.nxdesignx.imguploader.PicView
import com.evrario.lib.nxdesignx.imguploader.PicViewAlign
import com.evrario.lib.nxdesignx.imguploader.PicViewStyle
import com.evrario.lib.nxdesignx.imguploader.SealedUri
import com.evrario.lib.nxdesignx.imguploader.UploadManager
import com.evrario.lib.nxdesignx.imguploader.DebugLog
import com.evrario.lib.nxdesignx.imguploader.dpToPx
import java.util.ArrayList
import java.util.HashMap

/**
 * The constructor is private because mType, mPicContainerManager, mPlaceHolderView and the click
 * delegates are lateinit, and create assigns them before any measure or layout can read them.
 */
class PicViewContainer private constructor(
    val mContext: Context,
    val mUploadUrl: String,
    val mUploadName: String,
    val mClazz: Class<out UrlModel>
) :
    ViewGroup(mContext) {
    /**
     * These three are set in onMeasure only when there are children. onLayout reuses them.
     */
    private var contentWidth: Int = 0
    private var columnCount: Int = 0
    private var horizontalSpacing: Int = 0

    private lateinit var mPicContainerManager: PicContainerManager
    private lateinit var mType: PicViewStyle
    private lateinit var mPlaceHolderView: PlaceHolderView
    private lateinit var mDelegateOnPlaceholderClick: () -> Unit
    private lateinit var mDelegateOnPreviewCLick: (SealedUri, Int) -> Unit
    private var delegateOnViewAdded: ((SealedUri) -> Unit)? = null
    private var delegateOnViewRemoved: ((SealedUri) -> Unit)? = null
    private var delegateOnUploadComplete: ((PicView.PicStatus) -> Unit)? = null

    /**
     * canAddMore compares against this cap. create overwrites the default.
     */
    private var maxCount: Int = 1
    /**
     * START places column 0 at the left padding. Any other value, including null, fills each row
     * from the right edge.
     */
    private var align: PicViewAlign? = PicViewAlign.START

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val childHeight = dpToPx(context, mType.viewHeightDp)
        val childWidth = dpToPx(context, mType.viewWidthDp)
        // The gap between rows is fixed at 10dp. The gap between columns is derived from the free
        // width instead.
        val spacing: Int = dpToPx(context, 10f)

        if (childCount > 0) {
            val widthSpecMode: Int = View.MeasureSpec.getMode(widthMeasureSpec)
            val widthSpecSize: Int = View.MeasureSpec.getSize(widthMeasureSpec)
            val heightSpecSize: Int = View.MeasureSpec.getSize(heightMeasureSpec)

            contentWidth = widthSpecSize - paddingLeft - paddingRight
            // For example, a content width of 1000px with 300px children gives 3 columns and a
            // spacing of (1000 - 900) / 2 = 50px. The outer columns then sit flush against the
            // padding.
            columnCount = contentWidth / childWidth
            // A child wider than the content still gets one column, which keeps the i /
            // columnCount and i % columnCount in onLayout from dividing by zero.
            if (columnCount == 0) {
                columnCount = 1
            }
            horizontalSpacing = if (columnCount > 1) {
                (contentWidth - childWidth * columnCount) / (columnCount - 1)
            } else {
                0
            }

            // The EXACTLY specs act as parent specs for the overridden measureChild. That method
            // asks each child type for its own dp size, so the placeholder can come out smaller
            // than a PicView slot.
            measureChildren(
                View.MeasureSpec.makeMeasureSpec(childWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(childHeight, View.MeasureSpec.EXACTLY)
            )

            // Only a WRAP_CONTENT height is computed. Any other height goes to super.onMeasure,
            // after columnCount and horizontalSpacing have already been updated. With 4 children
            // in 3 columns, row = (4 + 2) / 3 = 2, so height = padding + 2 * childHeight +
            // spacing.
            val desiredHeight = if (layoutParams.height == LayoutParams.WRAP_CONTENT) {
                if (childCount > 0) {
                    val row: Int = (childCount + columnCount - 1) / columnCount
                    paddingTop + paddingBottom + row * childHeight + (row - 1) * spacing
                } else {
                    return super.onMeasure(widthMeasureSpec, heightMeasureSpec)
                }
            } else {
                return super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            }

            setMeasuredDimension(
                widthSpecSize,
                desiredHeight
            )
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    override fun measureChild(
        child: View,
        parentWidthMeasureSpec: Int,
        parentHeightMeasureSpec: Int
    ) {
        // Children of other types are not measured here.
        when (child) {
            is PicView -> {
                val childWidthMeasureSpec = getChildMeasureSpec(
                    parentWidthMeasureSpec, 0,
                    dpToPx(context, mType.viewWidthDp)
                )
                val childHeightMeasureSpec = getChildMeasureSpec(
                    parentHeightMeasureSpec, 0,
                    dpToPx(context, mType.viewHeightDp)
                )
                child.measure(childWidthMeasureSpec, childHeightMeasureSpec)
            }
            is PlaceHolderView -> {
                val childWidthMeasureSpec = getChildMeasureSpec(
                    parentWidthMeasureSpec, 0,
                    dpToPx(context, mType.picWidthDp)
                )
                val childHeightMeasureSpec = getChildMeasureSpec(
                    parentHeightMeasureSpec, 0,
                    dpToPx(context, mType.picHeightDp)
                )
                child.measure(childWidthMeasureSpec, childHeightMeasureSpec)
            }
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val childHeight = dpToPx(context, mType.viewHeightDp)
        val childWidth = dpToPx(context, mType.viewWidthDp)
        val spacing: Int = dpToPx(context, 10f)
        val childCount: Int = childCount
        if (childCount > 0) {
            for (i in 0 until childCount) {
                val child: View = getChildAt(i)
                // Every row has the PicView height plus spacing, including the row that holds the
                // smaller placeholder.
                var top: Int = paddingTop + (i / columnCount) * (childHeight + spacing)
                val left: Int
                val right: Int
                // Here right is derived from left, so a narrower placeholder hugs the left edge of
                // its slot. In the other branch left is derived from right, so it hugs the right
                // edge. With contentWidth 1000, 300px children, 50px spacing and no padding, i = 1
                // in the non-START branch gets right = 1000 - 350 = 650.
                if (align == PicViewAlign.START) {
                    left = paddingLeft + (i % columnCount) * (childWidth + horizontalSpacing)
                    right = left + child.measuredWidth
                } else {
                    right =
                        paddingLeft + contentWidth - (i % columnCount) * (childWidth + horizontalSpacing)
                    left = right - child.measuredWidth
                }
                val style = this.mType
                if (style is PicViewStyle.Unusual && child is PlaceHolderView) {
                    // 占位图按删除图标的偏移量下移
                    top += dpToPx(context, style.iconDeleteOffsetDp)
                }
                child.layout(left, top, right, top + child.measuredHeight)
            }
        }
    }

    /**
     * Cancels every upload task through the manager. The views and the picViews list are left as
     * they are.
     */
    fun clearPicViews() {
        mPicContainerManager.clear()
    }

    fun addPicViews(picviewList: List<PicView>) {
        if (picviewList.isEmpty()) {
            return
        }
        // The placeholder is taken out so that it returns only if there is still room after these
        // pictures are added.
        removeView(mPlaceHolderView) // 先移除占位图，添加完成后按需重新插入。
        for (i in picviewList.indices) {
            val picView = picviewList[i]
            addView(picView)
            // The shared lambdas route delete, preview and start events from each PicView back
            // into this container and its manager.
            picView.delegateOnDeleteClick = onDeleteClick
            picView.delegateOnPreviewClick = onPreviewClick
            picView.delegateOnUploadComplete = delegateOnUploadComplete
            // Registration happens before startUpload, so the uploader's progress and finish
            // lookups by uploadableData can find this view.
            mPicContainerManager.addPicView(picView)
            if (picView.status == PicView.PicStatus.WAITING) {
                // The start delegate is attached only to WAITING views. It hands their
                // uploadableData to the manager's uploader.
                picView.delegateOnStart = onStartUpload
                picView.startUpload()
            }
            delegateOnViewAdded?.invoke(picView.data)
        }
        if (mPicContainerManager.canAddMore()) {
            ensurePlaceholder()
        }
    }

    private fun ensurePlaceholder() {
        // The placeholder is only ever inserted at index 0, so checking the first child is enough
        // to keep it from being added twice.
        if (this.getChildAt(0) is PlaceHolderView) {
            return
        }
        addView(mPlaceHolderView, 0)
    }

    /**
     * An upload that is still running is cancelled first. Views in any other status are simply
     * removed.
     */
    private val onDeleteClick: (PicView) -> Unit = {
        if (it.status == PicView.PicStatus.UPLOADING) {
            mPicContainerManager.cancelUpload(it)
        }
        removePicView(it)
    }

    /**
     * The index is the view's position in the manager's picViews, not its child index, which the
     * placeholder at index 0 shifts by one. If the view is not found, the index stays 0.
     */
    private val onPreviewClick: (PicView) -> Unit = {
        var picViewIndex = 0
        mPicContainerManager.picViews.forEachIndexed { index, picView ->
            if (picView == it) {
                picViewIndex = index
            }
        }
        mDelegateOnPreviewCLick.invoke(it.data, picViewIndex)
    }

    private val onStartUpload: (PicView, /*onlyWifi:*/Boolean) -> Unit = { picView, onlyWifi ->
        mPicContainerManager.startUpload(picView, onlyWifi)
    }

    /**
     * The manager list is updated first, so canAddMore already sees the reduced count.
     */
    fun removePicView(picview: PicView) {
        mPicContainerManager.removePicView(picview)
        removeView(picview)
        // A removal frees a slot, so the placeholder is put back while more pictures are allowed.
        if (mPicContainerManager.canAddMore()) {
            ensurePlaceholder()
        }
        delegateOnViewRemoved?.invoke(picview.data)
    }

    /**
     * Both counts come from the manager list and leave out the placeholder.
     */
    val picViewCount: Int get() = mPicContainerManager.picViews.size
    fun getUploadingCount(): Int =
        mPicContainerManager.picViews.filter { it.status == PicView.PicStatus.UPLOADING }.size

    /**
     * Returns the manager's own list. Changing it affects canAddMore and the upload callback
     * lookups.
     */
    val picViewList get() = mPicContainerManager.picViews

    /**
     * It is an inner class so it can read the container's maxCount, mClazz, mUploadUrl and
     * mUploadName.
     */
    inner class PicContainerManager(
        context: Context,
        private var params: HashMap<String, String>?,
        private var callback: OssUploadCallback?
    ) {
        private val uploader: UploadManager<out UrlModel>

        val picViews: ArrayList<PicView> = arrayListOf()

        init {
            DebugLog.logMessage("PicContainerManager", params?.size.toString())
            // Both callbacks match the reported uploadable against picViews by equality. A view
            // removed before its callback arrives is not found, so that update is dropped. On
            // finish the URL passed on is null when the model is null.
            uploader = UploadManager(
                mClazz,
                mUploadUrl,
                mUploadName,
                { uploadable -> picViews.find { it.uploadableData == uploadable }?.updateProgress(uploadable.progress) },
                { uploadable, model -> picViews.find { it.uploadableData == uploadable }?.finishUpload(model?.url) },
                params,
                callback
            )
        }

        fun clear() {
            uploader.cancelAll()
        }

        fun addPicView(picView: PicView) {
            picViews.add(picView)
        }

        fun startUpload(picview: PicView, onlyWifi: Boolean) {
            uploader.startUpload(picview.uploadableData, onlyWifi)
        }

        fun cancelUpload(picview: PicView) {
            uploader.cancelTask(picview.uploadableData)
        }

        fun removePicView(picview: PicView) {
            picViews.remove(picview)
        }

        /**
         * With maxCount 3, two pictures give true and keep the placeholder. A third picture gives
         * false.
         */
        fun canAddMore(): Boolean {
            return picViews.size < maxCount
        }

    }

    companion object {

        /**
         * Assignment order matters: mType has to be set before PlaceHolderView.create reads it.
         * The placeholder's click lambda reads mDelegateOnPlaceholderClick each time it is
         * clicked, not when it is created.
         */
        fun create(
            context: Context,
            type: PicViewStyle,
            delegateOnPlaceholderClick: () -> Unit,
            delegateOnPreviewClick: (SealedUri, Int) -> Unit,
            maxCount: Int,
            uploadurl: String,
            uploadname: String,
            clazz: Class<out UrlModel>,
            map: HashMap<String, String>?,
            align: PicViewAlign? = PicViewAlign.START,
            placeholderView: View? = null,
            callback: OssUploadCallback? = null,
            delegateOnViewAdded: ((SealedUri) -> Unit)? = null,
            delegateOnViewRemoved: ((SealedUri) -> Unit)? = null,
            delegateOnUploadComplete: ((PicView.PicStatus) -> Unit)? = null
        ): PicViewContainer {
            val picViewContainer = PicViewContainer(context, uploadurl, uploadname, clazz)
            picViewContainer.mType = type
            // The manager is built after the constructor because the inner class needs this
            // container instance.
            picViewContainer.mPicContainerManager = picViewContainer.PicContainerManager(context, map, callback)
            picViewContainer.mDelegateOnPlaceholderClick = delegateOnPlaceholderClick
            picViewContainer.mPlaceHolderView = PlaceHolderView.create(
                picViewContainer.mContext,
                picViewContainer.mType,
                { picViewContainer.mDelegateOnPlaceholderClick.invoke() },
                placeholderView
            )
            picViewContainer.mDelegateOnPreviewCLick = delegateOnPreviewClick
            picViewContainer.delegateOnViewAdded = delegateOnViewAdded
            picViewContainer.delegateOnViewRemoved = delegateOnViewRemoved
            picViewContainer.delegateOnUploadComplete = delegateOnUploadComplete
            picViewContainer.align = align
            picViewContainer.maxCount = maxCount

            // With maxCount zero or negative, no placeholder is added and canAddMore is always
            // false.
            if (maxCount > 0) {
                picViewContainer.ensurePlaceholder()
            }
            return picViewContainer
        }

    }

}
