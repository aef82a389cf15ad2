/*
 * Embedded image uploader built through Factory.create. Plain options go into arguments, while the
 * callbacks and optionResource live only in fields. On view creation it picks a camera or album
 * root screen. When that screen returns pictures, it removes itself from its manager and then
 * hands the list to pictureCallback. Child screens call closeSelf when going back with an empty
 * stack, and lifecycle events are reported to FragmentTrackHelper.
 */
package com.evrario.lib.nxdesignx.imguploader

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper
import com.evrario.resources.AppResources
import com.evrario.lib.nxdesignx.imguploader.album.AlbumFragment
import com.evrario.lib.nxdesignx.imguploader.camera.CameraFragment

class NXImageUploaderFragment : Fragment() {

    /**
     * Set only by Factory.create and not kept in arguments, so like the callbacks it is null after
     * recreation.
     */
    private var optionResource: OptionResource? = null

    private var onCancelCallback: (() -> Unit)? = null

    /**
     * Public, so a host can set it again after recreation; if it is set before the view is
     * created, onViewCreated shows the picker instead of closing.
     */
    var pictureCallback: ((List<String>) -> Unit)? = null

    var onDismissCallback: (() -> Unit)? = null

    private var maxPicNumber = 0
    private var minPicNumber = 1
    private var themeColor = Color.GREEN
    private var statusBarHeight = 0
    private var visionSwitchEnabled = true
    private var albumSwitchEnabled = true
    private var savingPath: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(AppResources.LayoutRes.imageUploaderFragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The callbacks are fields, which a recreated uploader has lost: it closes instead of
        // dropping the pictures picked in it, and the screen below can open it again.
        if (pictureCallback == null) {
            closeSelf()
            return
        }
        // A missing or non-PrimaryVision value falls back to Camera; with null arguments the elvis
        // defaults give min 1, max 5, green and a bar height of 0.
        val primaryVision = arguments?.getSerializable("primary_vision") as? PrimaryVision ?: PrimaryVision.Camera
        minPicNumber = arguments?.getInt("min_pic_number", 1) ?: 1
        maxPicNumber = arguments?.getInt("max_pic_number", 5) ?: 5
        themeColor = arguments?.getInt("theme_color", Color.GREEN) ?: Color.GREEN
        statusBarHeight = arguments?.getInt("status_bar_height", 0) ?: 0
        visionSwitchEnabled = arguments?.getBoolean("vision_switch_enable", true) ?: true
        albumSwitchEnabled = arguments?.getBoolean("show_album_switch", true) ?: true
        savingPath = arguments?.getString("saving_path")

        // Only the camera screen receives the cancel and dismiss callbacks, as its back and
        // destroy actions, along with the saving path and album switch.
        when (primaryVision) {
            PrimaryVision.Camera -> {
                addChildFragment(CameraFragment.newInstance(
                    delegateRst = { deliverPictures(PictureSource.Camera, it) },
                    maxPicNumber = maxPicNumber,
                    minPicNumber = minPicNumber,
                    resource = optionResource,
                    themeColor = themeColor,
                    backAction = onCancelCallback,
                    statusBar = statusBarHeight,
                    showAlbumSign = visionSwitchEnabled,
                    showAlbumSwitch = albumSwitchEnabled,
                    savingPath = savingPath,
                    onDestroyAction = onDismissCallback
                ))
            }
            PrimaryVision.Album -> {
                val albumFragment = AlbumFragment.Companion.newInstance(
                    delegateRst = { deliverPictures(PictureSource.Album, it) },
                    maxPicNumber = maxPicNumber,
                    minPicNumber = minPicNumber,
                    themeColor = themeColor,
                    optionResource = optionResource,
                    statusBarHeight = statusBarHeight,
                    showCameraEntrance = visionSwitchEnabled
                )
                addChildFragment(albumFragment)
            }
            else -> {
            }
        }
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState)
    }

    /**
     * replace keeps a single root screen with no back-stack entry, so the root's goBack sees an
     * empty stack and calls closeSelf.
     */
    private fun addChildFragment(fragment: AbsFunctionFragment) {
        childFragmentManager.beginTransaction()
            .setCustomAnimations(
                AppResources.FragmentTransitionAnimations.enter,
                AppResources.FragmentTransitionAnimations.exit,
                AppResources.FragmentTransitionAnimations.enter,
                AppResources.FragmentTransitionAnimations.exit
            )
            .replace(
                AppResources.IdRes.fragmentContainer,
                fragment,
                fragment.javaClass.name
            ).commitAllowingStateLoss()
    }

    fun deliverPictures(pictureSource: PictureSource, pictureList: List<String>) {
        // closeSelf comes first, so the callback runs after the pop and remove have been queued;
        // both are asynchronous, so this fragment can still be attached while the callback runs.
        closeSelf()
        pictureCallback?.invoke(pictureList)
    }

    fun closeSelf() {
        // popBackStack pops the top entry of the manager holding this fragment, and the remove
        // transaction then takes this fragment out even when it was added without a back-stack
        // entry; with no manager, nothing happens.
        fragmentManager?.popBackStack()
        fragmentManager?.beginTransaction()
                ?.remove(this)
                ?.commitAllowingStateLoss()
    }

    companion object Factory {

        /**
         * Numbers, flags, path and vision go into arguments so they survive recreation, while
         * lambdas and optionResource are put on fields; for example, maxPicNumber 9 is stored as
         * max_pic_number and read back as 9 in onViewCreated.
         */
        fun create(
            primaryVision: PrimaryVision,
            delegateRst: (List<String>) -> Unit,
            maxPicNumber: Int,
            minPicNumber: Int,
            optionResource: OptionResource?,
            themeColor: Int,
            onCancel: (() -> Unit)?,
            statusBarHeight: Int,
            visionSwitchEnabled: Boolean,
            albumSwitchEnabled: Boolean,
            savingPath: String?,
            onDismiss: (() -> Unit)?
        ): NXImageUploaderFragment {
            val fragment = NXImageUploaderFragment()
            fragment.arguments = Bundle().apply {
                putSerializable("primary_vision", primaryVision)
                putInt("max_pic_number", maxPicNumber)
                putInt("min_pic_number", minPicNumber)
                putInt("theme_color", themeColor)
                putInt("status_bar_height", statusBarHeight)
                putBoolean("vision_switch_enable", visionSwitchEnabled)
                putBoolean("show_album_switch", albumSwitchEnabled)
                putString("saving_path", savingPath)
            }
            fragment.optionResource = optionResource
            fragment.pictureCallback = delegateRst
            fragment.onDismissCallback = onDismiss
            fragment.onCancelCallback = onCancel
            return fragment
        }
    }

    @JvmField
    val cachedViews = mutableMapOf<Int, View>()

    /**
     * 清除View某些缓存
     */
    open fun clearViewCache() {
        cachedViews.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the destroyed hierarchy, so the map is emptied with it.
        clearViewCache()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden)
    }

    override fun onPause() {
        super.onPause()
        FragmentTrackHelper.trackFragmentPause(this)
    }

    override fun onResume() {
        super.onResume()
        FragmentTrackHelper.trackFragmentResume(this)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser)
    }
}
