/*
 * Shows a dialog with a horizontal pager of images, one PictureFragment per SealedUri, and a
 * one-based "n/total" counter. onViewCreated reads the start index, URI list and status bar height
 * from arguments under the keys PictureListPreviewFragment.newInstance writes, then wires up the
 * pager, the counter and the close actions. The fragment, its page listener and the inner adapter
 * share uris and currentIndex, so the adapter's count and pages follow that list. The close icon
 * and the swipe-out layout's vanish callback both call navigateBack, which subclasses can
 * override.
 */
package com.evrario.lib.nxdesignx.imguploader.upload

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.navigation.fragment.findNavController
import androidx.viewpager.widget.ViewPager

import com.evrario.resources.AppResources
import com.evrario.lib.nxdesignx.imguploader.DebugLog
import com.evrario.lib.nxdesignx.imguploader.SealedUri
import com.evrario.lib.nxdesignx.imguploader.camera.PictureFragment
import com.evrario.lib.nxdesignx.imguploader.dpToPx
import com.evrario.lib.nxdesignx.imguploader.view.VerticalSwipeOutLayout

open class PictureListPreviewDialogFragment constructor(): DialogFragment(){
    /**
     * Replaced from arguments in onViewCreated; the adapter reads it for its count and pages.
     */
    var uris = arrayListOf<SealedUri>()
        private set

    /**
     * Zero-based index of the shown page, kept in step by the page listener.
     */
    var currentIndex = 0

    override fun getTheme() = AppResources.StyleRes.previewDialogTheme

    private var pagerAdapter: PictureListPreviewFragmentPagerAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(AppResources.LayoutRes.pictureListPreview, container, false)
    }

    /**
     * Navigates up in the navigation graph, so the dialog must be hosted by a NavController.
     */
    open fun navigateBack() {
        findNavController().navigateUp()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (view as VerticalSwipeOutLayout).delegateOnViewVanished = { navigateBack() }
        // Bundle.getInt yields 0 for a missing key, so the fallback only covers absent arguments.
        currentIndex = arguments?.getInt("cur_idx") ?: 0
        // Anything that is not an ArrayList becomes an empty list; element types are not checked.
        uris = (arguments?.getSerializable("uri_list") as? ArrayList<SealedUri>) ?: arrayListOf()
        val statusBarHeight = arguments?.getInt("status_bar_height") ?: 0
        // With a 72 px status bar and dpToPx giving 88 for 44 dp, the pager starts 160 px down and
        // the top bar 72 px down.
        if (statusBarHeight != 0) {
            (requireView().findViewById<ViewPager>(AppResources.IdRes.viewPager).layoutParams as RelativeLayout.LayoutParams).topMargin = statusBarHeight + requireContext().dpToPx(44f)
            (requireView().findViewById<ConstraintLayout>(AppResources.IdRes.topBar).layoutParams as RelativeLayout.LayoutParams).topMargin = statusBarHeight
        }
        // With no URIs, the swipe handler set above is the only action; no adapter, counter or
        // close click is set.
        if (uris.isEmpty()) {
            return
        }
        // childFragmentManager makes the page fragments children of this dialog.
        pagerAdapter = PictureListPreviewFragmentPagerAdapter(childFragmentManager)
        requireView().findViewById<ViewPager>(AppResources.IdRes.viewPager).adapter = pagerAdapter
        requireView().findViewById<ImageView>(AppResources.IdRes.actionIcon).visibility = View.INVISIBLE
        // Keeps three pages on each side of the current one alive.
        requireView().findViewById<ViewPager>(AppResources.IdRes.viewPager).offscreenPageLimit = 3
        // Applied after the adapter is set, so the pager has pages to select.
        requireView().findViewById<ViewPager>(AppResources.IdRes.viewPager).currentItem = currentIndex
        requireView().findViewById<ImageView>(AppResources.IdRes.closeIcon).setOnClickListener { navigateBack() }
        // One-based counter: index 0 of four images reads 1/4.
        requireView().findViewById<TextView>(AppResources.IdRes.indexText).text = "${currentIndex + 1}/${uris.size}"
        requireView().findViewById<ViewPager>(AppResources.IdRes.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                currentIndex = position
                requireView().findViewById<TextView>(AppResources.IdRes.indexText).text = "${currentIndex + 1}/${uris.size}"
            }
        })
    }

    inner class PictureListPreviewFragmentPagerAdapter constructor(private val fragmentManager: FragmentManager): FragmentPagerAdapter(fragmentManager){
        private var containerId: Int = 0
        private var deletePosition: Int = 0
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            containerId = container.id
            DebugLog.logMessage("adpter", "instantiateItem:" + position + ",android:switcher: + " + container.id + " + : + " + position + ",containerId:" + containerId)
            return super.instantiateItem(container, position)
        }

        // Pages still within the list are refreshed in place; pages past its end are dropped.
        override fun getItemPosition(any: Any): Int {
            // Every page comes from getItem, so each object is a PictureFragment that knows its
            // position.
            val item = any as PictureFragment
            val  position = item.getPosition()
            DebugLog.logMessage("adpter", "deletePosition:$deletePosition")
            // Called for each live page on notifyDataSetChanged: if uris shrinks from 5 to 3,
            // pages 3 and 4 get POSITION_NONE and are removed, while pages 0 to 2 stay.
            return if (position < uris.size) {
                if (position < deletePosition) {
                    DebugLog.logMessage("adpter", "UNCHANGED no need to update " + item.getPosition())
                } else {
                    DebugLog.logMessage("adpter", "UNCHANGED update " + item.getPosition())
                    // In-range pages at or past deletePosition reload their image from the current
                    // list.
                    item.loadImage(uris[item.getPosition()].uri)
                }
                FragmentPagerAdapter.POSITION_UNCHANGED
            } else {
                DebugLog.logMessage("adpter", "NONE " + item.getPosition())
                FragmentPagerAdapter.POSITION_NONE
            }
        }

        /**
         * Called only when the manager holds no fragment for this position yet.
         */
        override fun getItem(position: Int): Fragment {
            DebugLog.logMessage("adpter", "getItem():newInstance:" + position)
            // Passing the position lets getItemPosition read it back through getPosition.
            return PictureFragment.newInstance(uris[position].uri, position, ImageView.ScaleType.FIT_CENTER)
        }


        override fun getCount(): Int {
            return uris.size
        }

    }
}
