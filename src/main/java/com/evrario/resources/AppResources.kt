/*
 * Collects the animation, layout, view id, string, style and drawable ids used by the image
 * uploader from the app's R, grouped by resource kind. Every value is a plain Int resource id,
 * read from the generated R class when its group object is first used. If the app renames or
 * removes one of these resources, compilation fails here.
 */
package com.evrario.resources

import com.evrario.sffood.user.R

/**
 * The resource ids the image uploader (com.evrario.lib.nxdesignx.imguploader) reads, taken from the app's R.
 */
object AppResources {
    /**
     * Enter and exit animations for the uploader's fragment transitions.
     */
    object FragmentTransitionAnimations {
        val enter = R.anim.uploader_enter
        val exit = R.anim.uploader_exit
    }

    /**
     * Several resource names carry an uploader_ prefix that the property names leave off. For
     * example, fragment_album is R.layout.uploader_fragment_album.
     */
    object LayoutRes {
        val imageUploaderFragment = R.layout.image_uploader_fragment
        val imageUploaderDialog = R.layout.image_uploader_dialog
        val fragment_album = R.layout.uploader_fragment_album
        val fragmentAlbumPictureHList = R.layout.uploader_fragment_album_picture_hlist
        val viewAlbumPlaceholder = R.layout.uploader_view_album_placeholder
        val fragment_camera = R.layout.uploader_fragment_camera
        val view_camera_preview = R.layout.uploader_view_camera_preview
        val fragment_picture = R.layout.uploader_fragment_picture
        val fragment_album_image = R.layout.uploader_fragment_album_image
        val pictureListPreview = R.layout.uploader_picture_list_preview
        val garbageCollectionLayout = R.layout.uploader_garbage_collection
    }

    /**
     * R.id values are shared across all of the app's layouts, so one id can appear in more than
     * one of the layouts above.
     */
    object IdRes {
        val fragmentContainer = R.id.fragmentContainer
        val confirmTv = R.id.confirmTv
        val backIv = R.id.backIv
        val titleBarCl = R.id.titleBarCl
        val albumRv = R.id.albumRv
        val albumSelector = R.id.albumSelector
        val topBar = R.id.topBar
        val chosenRecyclerView = R.id.chosenRecyclerView
        val imageViewPager = R.id.imageViewPager
        val confirmButton = R.id.confirmButton
        val backButton = R.id.backButton
        val selectButton = R.id.selectButton
        val bottomBar = R.id.bottomBar
        val surfaceView = R.id.surfaceView
        val cancelIv = R.id.cancelIv
        val switchCameraIv = R.id.switchCameraIv
        val flashIv = R.id.flashIv
        val backActionIv = R.id.backActionIv
        val emptyHintView = R.id.emptyHintView
        val albumEnterIv = R.id.albumEnterIv
        val cameraPreview = R.id.cameraPreview
        val thumbnailContainer = R.id.thumbnailContainer
        val thumbnailScrollView = R.id.thumbnailScrollView
        val thumbnailLayout = R.id.thumbnailLayout
        val bottomLayout = R.id.bottomLayout
        val cameraButton = R.id.cameraButton
        val maxHintTv = R.id.maxHintTv
        val garbageView = R.id.garbageView
        /**
         * tagFile and tagOriginView are R.id values like the rest. An id resource can act as a key
         * for View.setTag(int, Object) as well as a view id.
         */
        val tagFile = R.id.tagFile
        val tagOriginView = R.id.tagOriginView
        val ivDelete = R.id.ivDelete
        val tvCancel = R.id.tvCancel
        val viewPager = R.id.viewPager
        val ivPreview = R.id.ivPreview
        val imageIv = R.id.imageIv
        val actionIcon = R.id.actionIcon
        val closeIcon = R.id.closeIcon
        val indexText = R.id.indexText
        val garbageTip = R.id.garbageTip
    }

    /**
     * These are ids only; the text is looked up through a Context when used.
     */
    object StringRes {
        val all_images = R.string.all_images
        val confirm = R.string.confirm
        val cancel = R.string.cancel
        val keep_taking_pictures = R.string.keep_taking_pictures
        val switch_to_camera_warning = R.string.switch_to_camera_warning
        /**
         * This hint and max_pic below are each stored as two string resources, a prefix and a
         * suffix.
         */
        val maxCountHintPrefix = R.string.maxCountHintPrefix
        val maxCountHintSuffix = R.string.maxCountHintSuffix
        val backToCamera = R.string.backToCamera
        val picture_processing = R.string.picture_processing
        val camera_open_failed = R.string.camera_open_failed
        val no_camera_found = R.string.no_camera_found
        val max_pic_prefix = R.string.max_pic_prefix
        val max_pic_suffix = R.string.max_pic_suffix
        /**
         * These two tips share names with garbageCloseIcon and garbageOpenIcon in DrawableRes.
         */
        val garbageCloseTip = R.string.garbageCloseTip
        val garbageOpenTip = R.string.garbageOpenTip
    }

    /**
     * Themes for the uploader's two dialogs.
     */
    object StyleRes {
        val dialogTheme = R.style.ImageUploaderDialogTheme
        val previewDialogTheme = R.style.PicturePreviewDialogTheme
    }

    /**
     * Icons for the uploader's garbage view.
     */
    object DrawableRes {
        val garbageCloseIcon = R.drawable.garbage_close
        val garbageOpenIcon = R.drawable.garbage_open
    }
}
