/*
 * Shows one image in a page and is built through newInstance, so the path, page position and scale
 * type travel in the fragment arguments. onViewCreated reads them back and loads the image. The
 * lifecycle overrides only forward events to the analytics helper.
 */
package com.evrario.lib.nxdesignx.imguploader.camera

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper
import com.evrario.resources.AppResources
import com.evrario.imageloader.ImageLoader

class PictureFragment : Fragment() {
    private var position = 0

    /**
     * Stays 0 until onViewCreated copies the position from the arguments, so a page adapter
     * reading it earlier sees 0.
     */
    fun getPosition() = position

    companion object {
        fun newInstance(uri: String, position: Int, scaleType: ImageView.ScaleType): PictureFragment {
            val fragment = PictureFragment()
            val bundle = Bundle()
            bundle.putString("uri", uri)
            bundle.putInt("position", position)
            bundle.putSerializable("scaletype", scaleType)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(AppResources.LayoutRes.fragment_picture, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        arguments?.getString("uri")?.let {
            loadImage(it)
        }

        position = arguments?.getInt("position", 0) ?: 0

        val imageView = requireView().findViewById<ImageView>(AppResources.IdRes.ivPreview)
        // Falls back to FIT_CENTER when no scale type was stored.
        imageView.scaleType = (arguments?.getSerializable("scaletype") as? ImageView.ScaleType)
                ?: ImageView.ScaleType.FIT_CENTER
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState)
    }

    fun loadImage(uri: String) {
        // requireView throws if called before onCreateView or after the view is destroyed.
        val view = requireView().findViewById<ImageView>(AppResources.IdRes.ivPreview)
        ImageLoader.loadImage(view, uri)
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
