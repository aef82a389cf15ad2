/*
 * Dialog version of the image uploader, opened through Navigation. It reads its options from
 * arguments and shows a camera or album screen as its only child. When a picture set is picked, it
 * writes the paths as a navigation result and navigates up. Child screens reach it through
 * returnPictures, or through navigateUp2 when they go back with nothing pushed. Lifecycle events
 * are reported to FragmentTrackHelper and the view cache is cleared with the view.
 */
package com.evrario.lib.nxdesignx.imguploader

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.findNavController
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper
import com.evrario.resources.AppResources
import com.evrario.lib.navigation.NavResultListener
import com.evrario.lib.navigation.onDestroySupport
import com.evrario.lib.navigation.setNavResult
import com.evrario.lib.nxdesignx.imguploader.album.AlbumFragment
import com.evrario.lib.nxdesignx.imguploader.camera.CameraFragment

/**
 * @description: 弹窗形式的NXImageUploaderFragment，可与Navigation组件配合跳转
 * */
class NXImageUploaderDialogFragment: DialogFragment(), NavResultListener {

    override fun getTheme(): Int {
        return AppResources.StyleRes.dialogTheme
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(AppResources.LayoutRes.imageUploaderDialog, container, false)
    }

    private var optionResource: OptionResource? = null

    private var onCancelCallback: (() -> Unit)? = null

    private var onDismissCallback: (() -> Unit)? = null

    /**
     * These defaults hold only until onViewCreated overwrites them from arguments.
     */
    private var maxPicNumber = 0
    private var minPicNumber = 1
    private var themeColor = Color.GREEN
    private var statusBarHeight = 0
    private var visionSwitchEnabled = true
    private var albumSwitchEnabled = true
    private var savingPath: String? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A missing or non-PrimaryVision value falls back to Camera; getInt and getBoolean
        // defaults cover missing keys and the elvis defaults cover null arguments, so with no
        // arguments min is 1, max is 5, the color is green and the bar height is 0.
        val primaryVision = arguments?.getSerializable("primary_vision") as? PrimaryVision ?: PrimaryVision.Camera
        minPicNumber = arguments?.getInt("min_pic_number", 1) ?: 1
        maxPicNumber = arguments?.getInt("max_pic_number", 5) ?: 5
        themeColor = arguments?.getInt("theme_color", Color.GREEN) ?: Color.GREEN
        statusBarHeight = arguments?.getInt("status_bar_height", 0) ?: 0
        visionSwitchEnabled = arguments?.getBoolean("vision_switch_enable", true) ?: true
        albumSwitchEnabled = arguments?.getBoolean("show_album_switch", true) ?: true
        savingPath = arguments?.getString("saving_path")

        // The album screen gets no saving path, album-switch flag or callbacks, and
        // visionSwitchEnabled becomes its camera entrance; any other PrimaryVision value leaves
        // the container empty.
        when (primaryVision) {
            PrimaryVision.Camera -> {
                addChildFragment(CameraFragment.newInstance(
                        delegateRst = { returnPictures(PictureSource.Camera, it) },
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
                addChildFragment(
                        AlbumFragment.Companion.newInstance(
                        delegateRst = { returnPictures(PictureSource.Album, it) },
                        maxPicNumber = maxPicNumber,
                        minPicNumber = minPicNumber,
                        themeColor = themeColor,
                        optionResource = optionResource,
                        statusBarHeight = statusBarHeight,
                        showCameraEntrance = visionSwitchEnabled,
                ))
            }
            else -> {
            }
        }
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState)
    }

    /**
     * replace drops whatever the container held, so there is one root screen, and no back-stack
     * entry is added, which is why the root's goBack finds an empty stack and calls navigateUp2.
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

    //返回结果
    fun returnPictures(pictureSource: PictureSource, pictureList: List<String>) {
        // The list is copied into an ArrayList because putStringArrayList takes one; the result is
        // stored under photo_result_data with code 2 before navigating up.
        val bundle = Bundle()
        val copyList = ArrayList(pictureList)
        bundle.putStringArrayList("photo_result_data", copyList)
        setNavResult(2, bundle)
        navigateUp2()
    }

    internal fun navigateUp2() {
        // Navigating up from the dialog's destination closes this dialog.
        this.findNavController().navigateUp()
    }

    override fun onDestroy() {
        // onDestroySupport runs before super.onDestroy, while the fragment is still in a state
        // that has not been destroyed.
        onDestroySupport()
        super.onDestroy()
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
