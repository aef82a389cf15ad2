/*
 * Shows one album image in a fragment by loading the thumbnail model's uri into the imageIv view,
 * and passes taps on that view to an optional callback. newInstance sets both values as plain
 * fields rather than fragment arguments, so they are held only in memory.
 */
package com.evrario.lib.nxdesignx.imguploader.album

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.evrario.imageloader.ImageLoader
import com.evrario.resources.AppResources

internal class AlbumImageFragment() : Fragment() {

    companion object {
        fun newInstance(
            albumImageThumbnailModel: AlbumImageThumbnailModel,
            clickListener: (() -> Unit)?
        ): AlbumImageFragment {
            val albumImageFragment = AlbumImageFragment()
            albumImageFragment.thumbnail = albumImageThumbnailModel
            albumImageFragment.clickListener = clickListener
            return albumImageFragment
        }
    }

    /**
     * If this is null when the view is created, no image is loaded.
     */
    internal var thumbnail: AlbumImageThumbnailModel? = null
    internal var clickListener: (() -> Unit)? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
 return        inflater.inflate(AppResources.LayoutRes.fragment_album_image, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A null listener makes taps do nothing.
        requireView().findViewById<ImageView>(AppResources.IdRes.imageIv).setOnClickListener {
            clickListener?.invoke()
        }
        thumbnail?.also {
            ImageLoader.loadImage(requireView().findViewById<ImageView>(AppResources.IdRes.imageIv),it.uri)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
