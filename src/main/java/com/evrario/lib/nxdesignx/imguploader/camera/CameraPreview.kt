/*
 * Pages through fileList in a ViewPager, one PictureFragment per file, under a delete icon and a
 * cancel text. The host sets fileList, childFragmentManager and the delegates, then calls show3.
 * show3 builds the adapter on first use, applies any CameraResult and jumps to the given file.
 * Swipes update currentIndex and go to delegateOnSlideTo, and button taps report the file at
 * currentIndex. hide drops the adapter, so the next show3 builds a new one.
 */
package com.evrario.lib.nxdesignx.imguploader.camera

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.evrario.resources.AppResources
import com.evrario.lib.nxdesignx.imguploader.DebugLog
import java.io.File

class CameraPreview @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {
    /**
     * Page order; must be non-null before show3 or any button tap, which use it with !!.
     */
    var fileList: List<File>? = null
    var childFragmentManager: FragmentManager? = null
    var delegateOnDismiss: (() -> Unit)? = null
    var delegateOnSlideTo: ((File) -> Unit)? = null
    var delegateOnDeleteClick: ((File) -> Unit)? = null
    var onCancelClick: ((File) -> Unit)? = null
    /**
     * Page last selected or jumped to; delete and cancel taps report the file at this index.
     */
    private var currentIndex = 0

    /**
     * 是否给过滑动设置状态
     * 防止0-0，1-1,1-0的回调
     */
    var isReachedToScrollingSettingState = false
    private var pagerAdapter: PreviewViewPagerAdapter? = null

    init {
        View.inflate(context, AppResources.LayoutRes.view_camera_preview, this)
        findViewById<ImageView>(AppResources.IdRes.ivDelete).setOnClickListener {
            onDeleteClicked(it)
        }

        findViewById<TextView>(AppResources.IdRes.tvCancel).setOnClickListener {
            onCancelClicked(it)
        }

        findViewById<ViewPager>(AppResources.IdRes.viewPager).addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                DebugLog.logError("card", "onPageScrollStateChanged:$state" + "====== " + findViewById<ViewPager>(AppResources.IdRes.viewPager).currentItem)
                // A swipe passes through SETTLING before its page is selected, while a non-smooth
                // setCurrentItem does not, so only swipes reach delegateOnSlideTo.
                if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    isReachedToScrollingSettingState = true
                }
            }

            override fun onPageSelected(position: Int) {
                DebugLog.logError("card", "onPageSelected:$position")
                // Example: swiping from page 0 to 1 gives SETTLING then onPageSelected(1), which
                // reports fileList[1]. show3 jumping to page 2 gives onPageSelected(2) with the
                // flag false, so only currentIndex changes.
                if (currentIndex != position && isReachedToScrollingSettingState) {
                    delegateOnSlideTo?.invoke(fileList!![position])
                    DebugLog.logError("card", "delegateOnSlideTo")
                }
                isReachedToScrollingSettingState = false
                currentIndex = position
            }
        })
    }

    private fun onDeleteClicked(view: View) {
        delegateOnDeleteClick?.invoke(fileList!![currentIndex])
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    private fun onCancelClicked(view: View) {
        onCancelClick?.invoke(fileList!![currentIndex])
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    /**
     * Both views must carry ConstraintLayout layout params, or the casts below throw.
     */
    fun setStatusBarHeight(topMargin: Int) {
        findViewById<ImageView>(AppResources.IdRes.ivDelete).apply {
            (layoutParams as LayoutParams).topMargin = topMargin
        }

        findViewById<TextView>(AppResources.IdRes.tvCancel).apply {
            (layoutParams as LayoutParams).topMargin = topMargin
        }
    }


    /**
     * isCutFile shows the cancel text in place of the delete icon. childFragmentManager must be
     * set before the first call after creation or after hide. If no file in fileList has the same
     * absolute path as file, currentIndex keeps its old value.
     */
    fun show3(file: File, result: CameraResult?,isCutFile:Boolean) {
        findViewById<ImageView>(AppResources.IdRes.ivDelete).visibility = if (isCutFile) {
            View.GONE
        } else {
            View.VISIBLE
        }
        findViewById<TextView>(AppResources.IdRes.tvCancel).visibility = if (isCutFile) {
            View.VISIBLE
        } else {
            View.GONE
        }
        DebugLog.logError("card","show()")
        if (pagerAdapter == null) {
            pagerAdapter = PreviewViewPagerAdapter(childFragmentManager!!)
            findViewById<ViewPager>(AppResources.IdRes.viewPager).adapter = pagerAdapter
            // Keeps up to 20 pages on each side of the current one built, with their fragments
            // alive.
            findViewById<ViewPager>(AppResources.IdRes.viewPager).offscreenPageLimit = 20
        }

        if (result != null) {
            // An IndexResult removes that page; an EmptyResult only makes the ViewPager recheck
            // every page.
            if (result is IndexResult) {
                pagerAdapter!!.removeFragment(result.index)
            } else if (result is EmptyResult) {
                pagerAdapter!!.notifyDataSetChanged()
            }
        }

        for ((index, it) in fileList!!.withIndex()) {
            if (file.absolutePath == it.absolutePath) {
                currentIndex = index
                break
            }
        }
        findViewById<ViewPager>(AppResources.IdRes.viewPager).setCurrentItem(currentIndex, false)
        visibility = View.VISIBLE
    }

    fun hide() {
        visibility = View.GONE
        pagerAdapter = null
        delegateOnDismiss?.invoke()
    }

    inner class PreviewViewPagerAdapter(childFragmentManager: FragmentManager) :
            FragmentPagerAdapter(childFragmentManager) {
        //viewPager的所在view的id
        private var containerId: Int = 0
        //将要删除的fragment下标
        private var deletePosition: Int = 0

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // FragmentPagerAdapter tags each fragment android:switcher:<container id>:<item id>,
            // and removeFragment rebuilds that tag from this id.
            containerId = container.id
            DebugLog.logError("adpter","instantiateItem:${position},android:switcher: + ${container.id} + : + ${position},containerId:$containerId")
            return super.instantiateItem(container, position)
        }

        fun removeFragment(position: Int) {
            //删除
            deletePosition = position
            // The item id defaults to the position, so this finds the page at index fileList.size.
            // If the caller has already shortened the list, e.g. from 3 files to 2, that is the
            // surplus page at position 2.
            val fragment = childFragmentManager!!.findFragmentByTag("android:switcher:" + containerId + ":" + fileList!!.size)

            if (fragment != null) {
                val ft = childFragmentManager!!.beginTransaction()
                ft.remove(fragment)
                ft.commitAllowingStateLoss()
            }
            // Runs the removal now, before notifyDataSetChanged asks getItemPosition about each
            // page.
            childFragmentManager!!.executePendingTransactions()
            super.notifyDataSetChanged()
        }

        /**
         * Example: files [a, b, c] with b deleted at 1 become [a, c]. Page 0 is kept, page 1
         * reloads c, and page 2 gets POSITION_NONE so the ViewPager drops it. Reloaded pages need
         * a created view, which loadImage requires.
         */
        override fun getItemPosition(item: Any): Int {
            val fragment = item as PictureFragment
            val index = fragment.getPosition()
            DebugLog.logError("adpter","deletePosition:$deletePosition")
            if (index < fileList!!.size) {
                if (index < deletePosition) {
                    DebugLog.logError("adpter","UNCHANGED no need to update ${fragment.getPosition()}")
                } else {
                    DebugLog.logError("adpter","UNCHANGED update ${fragment.getPosition()}")
                    fragment.loadImage(fileList!![index].absolutePath)
                }
                return POSITION_UNCHANGED
            } else {
                DebugLog.logError("adpter","NONE ${fragment.getPosition()}")
                return POSITION_NONE
            }
        }

        /**
         * Only called for positions with no tagged fragment yet; FIT_XY stretches each image to
         * the page.
         */
        override fun getItem(position: Int): Fragment {
            DebugLog.logError("adpter","getItem():newInstance:$position")
            return PictureFragment.newInstance(fileList!![position].absolutePath, position, ImageView.ScaleType.FIT_XY)
        }

        override fun getCount(): Int {
            val count = fileList?.size ?: 0
            DebugLog.logError("adpter","getCount():$count")
            return count
        }
    }
}
