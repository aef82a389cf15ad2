/*
 * Shows a grid of the device's images, lets the user pick between a minimum and a maximum count,
 * and hands paths of compressed copies to a callback. newInstance puts the limits into arguments
 * and keeps the callback and option resource as fields; onViewCreated reads them, builds the grid
 * adapter and starts a background MediaStore query whose result comes back on the UI thread and
 * fills the all-images list. The selection lives in chosenList, and each change passes through
 * setImageChosen, refreshAlbumMode and updateConfirmButton, while switching albums through the
 * popup clears it. The camera tile and the preview screen push other fragments, whose results
 * either replace chosenList or go straight to the parent fragment.
 */
package com.evrario.lib.nxdesignx.imguploader.album

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.evrario.resources.AppResources
import com.evrario.lib.nxdesign.dialog.DialogBuilderFactory
import com.evrario.lib.nxdesign.dialog.DialogFragmentButton
import com.evrario.lib.nxdesign.dialog.DialogStyle
import com.evrario.lib.nxdesignx.imguploader.AbsFunctionFragment
import com.evrario.lib.nxdesignx.imguploader.DebugLog
import com.evrario.lib.nxdesignx.imguploader.ImageUploadHelper
import com.evrario.lib.nxdesignx.imguploader.NXImageUploaderDialogFragment
import com.evrario.lib.nxdesignx.imguploader.NXImageUploaderFragment
import com.evrario.lib.nxdesignx.imguploader.OptionResource
import com.evrario.lib.nxdesignx.imguploader.PictureSource
import com.evrario.lib.nxdesignx.imguploader.StatusBarUtil
import com.evrario.lib.nxdesignx.imguploader.dpToPx
import com.evrario.lib.nxdesignx.imguploader.getImageCacheDir
import com.evrario.lib.nxdesignx.imguploader.camera.CameraFragment

class AlbumFragment : AbsFunctionFragment() {

    /**
     * Set only by newInstance, not through arguments, so an instance made any other way has none
     * and submitSelectedImages does nothing.
     */
    private var resultCallback: ((List<String>) -> Unit)? = null
    private var themeColor: Int = 0
    private var statusBarHeight: Int = 0
    private var showCameraEntrance: Boolean = false
    /**
     * The list the grid currently shows, one of the pictureMap values picked by album.
     */
    private var pictureList: ArrayList<AlbumImageThumbnailModel>? = null
    /**
     * Filled once by the background query: each album folder maps to its images, and the
     * all-images entry is first.
     */
    private var pictureMap: HashMap<AlbumType, ArrayList<AlbumImageThumbnailModel>>? = null
    private var albumPopup: AlbumListPopup? = null
    private var optionResource: OptionResource? = null
    /**
     * These defaults hold only until onViewCreated reads the arguments, where the fallback for the
     * maximum is 5, not 1.
     */
    private var maxPicNumber = 1
    private var minPicNumber = 1
    /**
     * Computed at construction and replaced in onViewCreated by the argument when one was given.
     */
    private var savingPath: String = getImageCacheDir()
    /**
     * Images picked in the current album, in pick order; its size drives albumMode and the confirm
     * button.
     */
    private val chosenList: ArrayList<AlbumImageThumbnailModel> = ArrayList()
    /**
     * Becomes AllDisable once the maximum is reached and is passed to every bound thumbnail.
     */
    private var albumMode = AlbumMode.AllEnable

    companion object {
        fun newInstance(
            delegateRst: (List<String>) -> Unit,
            maxPicNumber: Int,
            minPicNumber: Int,
            themeColor: Int,
            optionResource: OptionResource?,
            statusBarHeight: Int = 0,
            showCameraEntrance: Boolean = false,
            savingPath: String? = null
        ): AlbumFragment =
            AlbumFragment().apply {
                // The limits go into the Bundle, but the callback and optionResource are plain
                // fields, since a lambda is not put into the arguments, so they are not restored
                // with them.
                arguments = Bundle().apply {
                    putInt("max_pic_number", maxPicNumber)
                    putInt("min_pic_number", minPicNumber)
                    putInt("theme_color", themeColor)
                    putInt("status_bar_height", statusBarHeight)
                    putBoolean("show_camera_entrance", showCameraEntrance)
                    putString("saving_path", savingPath)
                }
                this.optionResource = optionResource
                this.resultCallback = delegateRst
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(AppResources.LayoutRes.fragment_album, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fallbacks apply only when a key is absent; newInstance writes every key.
        maxPicNumber = arguments?.getInt("max_pic_number", 5) ?: 5
        minPicNumber = arguments?.getInt("min_pic_number", 1) ?: 1
        themeColor = arguments?.getInt("theme_color", Color.GREEN) ?: Color.GREEN
        statusBarHeight = arguments?.getInt("status_bar_height", 0) ?: 0
        showCameraEntrance = arguments?.getBoolean("show_camera_entrance", false) ?: false
        // A null savingPath given to newInstance is stored as null and falls back here to the
        // image cache directory.
        savingPath = arguments?.getString("saving_path") ?: getImageCacheDir()
        optionResource?.let {
            requireView().findViewById<TextView>(AppResources.IdRes.confirmTv)
                .setBackgroundResource(it.albumConfirmResource)
        }
        requireView().findViewById<ImageView>(AppResources.IdRes.backIv).setOnClickListener(::onBackClick)
        // The top padding uses the measured status bar height; the statusBarHeight argument is
        // only passed on to pushed fragments.
        requireView().findViewById<ConstraintLayout>(AppResources.IdRes.titleBarCl).setPadding(
            0,
            StatusBarUtil.getStatusBarHeight(requireContext()),
            0,
            requireContext().dpToPx(10f)
        )
        requireView().findViewById<RecyclerView>(AppResources.IdRes.albumRv).apply {
            layoutManager = GridLayoutManager(this@AlbumFragment.context, 4, GridLayoutManager.VERTICAL, false)
            adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                    // View type 1 is the camera tile and 0 a thumbnail; see getItemViewType.
                    return if (viewType == 0) {
                        AlbumThumbnailPicViewHolder(
                            AlbumThumbnailPic(parent.context).apply {
                                // Toggling a thumbnail goes to selectChangeListener, and tapping
                                // it opens the full preview at that position.
                                selectChangeListener = { select, picture -> this@AlbumFragment.selectChangeListener(select, picture) }
                                clickListener = { albumImageThumbnailModel, position -> imageItemClickListener(albumImageThumbnailModel, position) }
                                max = maxPicNumber
                                parent.context
                                    .dpToPx(2f)
                                    .also { margin -> setPadding(margin, margin, margin, margin) }
                                selectIcon = optionResource?.albumThumbnailPicResource ?: -1
                            }
                        )
                    } else {
                        AlbumPlaceholderViewHolder(
                            AlbumPlaceHolderView(parent.context).apply {
                                toCameraClickListener = { gotoCameraWithWarning() }
                            }
                        )
                    }
                }

                // One extra slot for the camera tile, so before any list is loaded the count is 0
                // or 1.
                override fun getItemCount(): Int {
                    return if (showCameraEntrance) {
                        (pictureList?.size ?: 0) + 1
                    } else {
                        (pictureList?.size ?: 0)
                    }
                }

                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                    val holderTyped = holder as AbsAlbumViewHolder
                    if (showCameraEntrance) {
                        if (holderTyped is AlbumThumbnailPicViewHolder) {
                            // Positions shift by one because position 0 is the camera tile:
                            // adapter position 3 binds list index 2. The camera holder needs no
                            // binding.
                            holderTyped.bindPicture(albumMode, pictureList!!, position - 1)
                        }
                    } else {
                        (holderTyped as AlbumThumbnailPicViewHolder).bindPicture(albumMode, pictureList!!, position)
                    }
                }

                // With the camera entrance shown, position 0 is the camera placeholder
                override fun getItemViewType(position: Int): Int {
                    return if (showCameraEntrance) {
                        // Without the camera entrance the default type is 0, so every item is a
                        // thumbnail.
                        if (position == 0) 1 else 0
                    } else super.getItemViewType(position)
                }


            }
        }

        // The callback runs on the UI thread; the view check drops a result that arrives after the
        // view is gone.
        loadAlbumPictures {
            if (this@AlbumFragment.view == null) return@loadAlbumPictures
            pictureMap = it
            requireView().findViewById<AlbumSelector>(AppResources.IdRes.albumSelector).apply {
                // The lookup relies on AlbumType matching the key built in queryImages from the
                // same string and an empty path.
                setAlbumType(AlbumType(getString(AppResources.StringRes.all_images), ""))
                this@AlbumFragment.setPictureList(pictureMap!![AlbumType(getString(AppResources.StringRes.all_images), "")])
            }
        }
        // The popup is made once and reused; each open fills it again from the current pictureMap,
        // which is null until loading finishes.
        requireView().findViewById<AlbumSelector>(AppResources.IdRes.albumSelector).onOpenClick = { selector ->
            if (albumPopup == null) {
                albumPopup = AlbumListPopup(requireContext()).apply {
                    setDismissCallback { album, pictureList ->
                        selector.collapse()
                        // When either value is null, only the selector collapses and the shown
                        // list stays.
                        if (album != null && pictureList != null) {
                            selector.setAlbumType(album)
                            // Choosing an album clears the selection; see setPictureList.
                            this@AlbumFragment.setPictureList(pictureList)
                        }
                    }
                }
            }
            albumPopup?.populateAlbums(pictureMap)
            albumPopup?.showAsDropDown(requireView().findViewById(AppResources.IdRes.titleBarCl))
        }
        requireView().findViewById<TextView>(AppResources.IdRes.confirmTv).setOnClickListener(::onConfirmClick)
    }

    private fun onBackClick(view: View) {
        goBack()
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    private fun onConfirmClick(view: View) {
        submitSelectedImages()
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    /**
     * Called by a thumbnail when its check state changes.
     */
    private fun selectChangeListener(select: Boolean, picture: AlbumImageThumbnailModel) {
        setImageChosen(picture, select)
        refreshAlbumMode(false)
        updateConfirmButton()
    }

    /**
     * The preview gets a copy of chosenList, so its edits reach this list only through the
     * callbacks below.
     */
    private fun imageItemClickListener(albumImageThumbnailModel: AlbumImageThumbnailModel, position: Int) {
        pushFragment(AlbumPictureHListFragment.newInstance(
            position,
            pictureList ?: arrayListOf(),
            ArrayList(chosenList),
            maxPicNumber,
            minPicNumber,
            themeColor,
            statusBarHeight,
            {
                // The first callback replaces the selection and re-marks isChosen in the shown
                // list by image_id, not by identity, then forces a redraw because the marks can
                // change while albumMode stays the same.
                chosenList.clear()
                chosenList.addAll(it)
                pictureList?.forEach { model ->
                    model.isChosen = chosenList.any { chosen -> chosen.image_id == model.image_id }
                }
                refreshAlbumMode(true)
                updateConfirmButton()
            },
            {
                // The second callback submits straight from the preview's selection.
                chosenList.clear()
                chosenList.addAll(it)
                submitSelectedImages()
            }
        ))
    }

    private fun gotoCamera() {
        pushFragment(CameraFragment.newInstance(
            { pictureList ->
                val parentFragment = parentFragment
                // Camera results skip resultCallback and go to whichever uploader type hosts this
                // fragment; under any other parent they are dropped.
                when (parentFragment) {
                    is NXImageUploaderFragment -> {
                        parentFragment.deliverPictures(PictureSource.Camera, pictureList)
                    }
                    is NXImageUploaderDialogFragment -> {
                        parentFragment.returnPictures(PictureSource.Camera, pictureList)
                    }
                }
            },
            maxPicNumber,
            minPicNumber,
            optionResource,
            themeColor,
            null,
            statusBarHeight,
            false,
            true,
            savingPath)
        )
    }

    private fun setImageChosen(picture: AlbumImageThumbnailModel, select: Boolean) {
        if (!select) {
            // Removal matches by equals, and unselecting a picture that is not in the list does
            // nothing. Selecting adds with no duplicate check, so callers must only report real
            // changes.
            val targetRemovePicture = chosenList.firstOrNull { it == picture }
            if (targetRemovePicture != null) {
                chosenList.remove(targetRemovePicture)
            }
            return
        }

        chosenList.add(picture)
    }

    private fun refreshAlbumMode(forceRefresh: Boolean) {
        // Example: with a maximum of 3, the third pick sets AllDisable and redraws the grid, and
        // unselecting one goes back to AllEnable. Without forceRefresh the grid is redrawn only
        // when the mode flips.
        val targetAlbumMode =
            if (chosenList.size == maxPicNumber) AlbumMode.AllDisable else AlbumMode.AllEnable
        if (forceRefresh || (targetAlbumMode != albumMode)) {
            albumMode = targetAlbumMode
            requireView().findViewById<RecyclerView>(AppResources.IdRes.albumRv).adapter?.notifyDataSetChanged()
        }
    }

    private fun updateConfirmButton() {
        // Confirm is disabled when nothing is chosen, when fewer than the minimum or more than the
        // maximum is chosen. Otherwise it shows the count, for example "（2/5）".
        if (chosenList.size > maxPicNumber || chosenList.isEmpty() || chosenList.size < minPicNumber) {
            requireView().findViewById<TextView>(AppResources.IdRes.confirmTv).apply {
                isEnabled = false
                setText(getString(AppResources.StringRes.confirm))
                alpha = 0.5f
            }
            return
        }

        requireView().findViewById<TextView>(AppResources.IdRes.confirmTv).apply {
            isEnabled = true
            alpha = 1.0f
            setText(getString(AppResources.StringRes.confirm) + "（${chosenList.size}/${maxPicNumber}）")
        }
    }

    private fun loadAlbumPictures(callback: (HashMap<AlbumType, ArrayList<AlbumImageThumbnailModel>>) -> Unit) {
        // A LinkedHashMap keeps insertion order, so the all-images entry, put in first, stays
        // first even though the map is passed on as a HashMap.
        val pictureGroup = linkedMapOf<AlbumType, ArrayList<AlbumImageThumbnailModel>>()
        // The query runs on a plain thread, off the UI thread; queryImages posts the result back.
        Thread {
            queryImages(pictureGroup, callback)
        }.start()
    }

    // Groups the device images by parent directory; the first entry holds all images
    @Suppress("WeakerAccess")
    private fun queryImages(allPhotos: LinkedHashMap<AlbumType, ArrayList<AlbumImageThumbnailModel>>, callback: (HashMap<AlbumType, ArrayList<AlbumImageThumbnailModel>>) -> Unit) {
        val imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val projection = arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_TAKEN)
        // If the fragment is detached before the thread runs, it returns without calling back and
        // pictureMap stays null.
        val hostActivity = activity ?: return
        // Sorted newest first by date taken, so every album list keeps that order.
        val mCursor = hostActivity.contentResolver?.query(imageUri, projection, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC")
        val allImg = ArrayList<AlbumImageThumbnailModel>()
        allPhotos[AlbumType(hostActivity.getString(AppResources.StringRes.all_images), "")] = allImg
        if (mCursor != null) {
            while (mCursor.moveToNext()) {
                val id = mCursor.getInt(mCursor.getColumnIndex(MediaStore.Images.Media._ID))
                val path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA))
                val sizeKb = mCursor.getInt(mCursor.getColumnIndex(MediaStore.Images.Media.SIZE)) / 1024
                val name = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME))
                val picUri = Uri.withAppendedPath(imageUri, id.toString() + "")
                // Rows without a file path are skipped entirely, also from all images.
                val parentDir = path?.let { java.io.File(it).parentFile } ?: continue
                var imagePath = parentDir.absolutePath
                // The album name is the last path segment, so /storage/emulated/0/DCIM/Camera
                // gives "Camera"; the full path in the key keeps folders with the same name apart.
                imagePath = imagePath.split("/").last()
                val type = AlbumType(imagePath, parentDir.absolutePath)

                if (allPhotos.containsKey(type)) {
                    allPhotos[type]?.add(
                        AlbumImageThumbnailModel(
                            id,
                            id,
                            path,
                            picUri
                        )
                    )
                } else {
                    allPhotos[type] = arrayListOf(AlbumImageThumbnailModel(id, id, path, picUri))
                }
                // Each image gets its own model instance in its folder list and in the all-images
                // list, so isChosen on one does not show on the other.
                allImg.add(AlbumImageThumbnailModel(id, id, path, picUri))
            }
            mCursor.close()
        }
        // Checked again because the fragment may be detached during the query; then the result is
        // dropped.
        activity?.let {
            it.runOnUiThread {
                callback.invoke(allPhotos)
            }
        }
    }

    /**
     * Every album switch clears the selection and every isChosen flag, then redraws the grid.
     */
    private fun setPictureList(pictureList: ArrayList<AlbumImageThumbnailModel>?) {
        this.pictureList = pictureList
        chosenList.clear()
        albumMode = AlbumMode.AllEnable
        pictureList?.forEach {
            it.isChosen = false
        }
        requireView().findViewById<RecyclerView>(AppResources.IdRes.albumRv).adapter?.notifyDataSetChanged()
    }

    private fun gotoCameraWithWarning() {
        // The warning shows only when something is chosen, because the camera path does not carry
        // the album selection.
        if (chosenList.isNotEmpty()) {
            DialogBuilderFactory.createBuilder(activity!!)
                .setContent(getString(AppResources.StringRes.switch_to_camera_warning))
                .setCentered()
                .addButton(
                    DialogFragmentButton(getString(AppResources.StringRes.cancel), DialogStyle.NeutralStatus, {
                        it.dismissAllowingStateLoss()
                    })
                )
                .addButton(
                    DialogFragmentButton(getString(AppResources.StringRes.keep_taking_pictures), DialogStyle.PrimaryStatus, {
                        it.dismissAllowingStateLoss()
                        gotoCamera()
                    })
                ).build().showDialog()
        } else {
            gotoCamera()
        }
    }

    private fun submitSelectedImages() {
        // Without a callback nothing is compressed.
        val _resultCallback = resultCallback ?: return
        val targetPaths = chosenList.mapIndexed { index, it ->
            // Each chosen image is compressed with limits of 1200 and 900 into savingPath. If
            // compression fails, an empty string takes its place, so the result has one entry per
            // chosen image. The index keeps the names apart within one millisecond.
            ImageUploadHelper.compressImage(
                it.path,
                savingPath,
                "compress_${System.currentTimeMillis()}_$index.jpg",
                1200,
                900
            )?.absolutePath ?: ""
        }
        // Compression runs on the calling thread, which is the UI thread here, and the paths
        // follow pick order.
        _resultCallback.invoke(targetPaths)
    }

    @Suppress("WeakerAccess")
    inner class AlbumThumbnailPicViewHolder(itemView: AlbumThumbnailPic): AbsAlbumViewHolder(itemView) {
        /**
         * position is already a list index; the caller shifts it when the camera tile is shown.
         */
        fun bindPicture(albumMode: AlbumMode, photoList: ArrayList<AlbumImageThumbnailModel>, position: Int) {
            DebugLog.logError("albumImageModelupdate", "position: $position path: ${photoList[position].path}")

            (itemView as AlbumThumbnailPic).bind(this@AlbumFragment,
                position,
                photoList[position],
                chosenList,
                albumMode
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
