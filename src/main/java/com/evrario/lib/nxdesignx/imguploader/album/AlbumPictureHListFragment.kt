/*
 * Shows album images full-screen in a swipeable pager, with a horizontal strip of chosen
 * thumbnails, and lets the user mark or unmark the current image up to maxCount. newInstance puts
 * the ints into arguments and hands over the image list, the chosen list and the callbacks
 * directly. onViewCreated reads the arguments, builds the strip and posts setupPager. Page
 * changes, select taps and thumbnail taps all go through chosenList: its isFocus flags drive the
 * strip highlight, and its size drives the confirm button. Confirm passes chosenList to
 * confirmCallback, going back passes it to dismissCallback, and views are looked up through
 * viewCache, which onDestroyView empties.
 */
package com.evrario.lib.nxdesignx.imguploader.album

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.evrario.resources.AppResources
import com.evrario.imageloader.ImageLoader
import com.evrario.lib.nxdesign.toast.NXToast
import com.evrario.lib.nxdesignx.imguploader.AbsFunctionFragment
import com.evrario.lib.nxdesignx.imguploader.dpToPx
import com.evrario.lib.nxdesignx.imguploader.view.SmallPicView

class AlbumPictureHListFragment : AbsFunctionFragment() {

    /**
     * Both callbacks receive chosenList itself, and only newInstance sets them.
     */
    private var dismissCallback: ((List<AlbumImageThumbnailModel>) -> Unit)? = null
    private var confirmCallback: ((List<AlbumImageThumbnailModel>) -> Unit)? = null
    /**
     * Passed to every SmallPicView thumbnail made by createThumbnail.
     */
    private var themeColor = 0
    /**
     * Index into imageList of the page on screen; onPageSelected updates it, and the select button
     * acts on it.
     */
    private var currentPosition = 0
    private var statusBarHeight = 0
    private var maxCount = 0
    private var minCount = 0
    /**
     * Maps view ids to views found in the current hierarchy, filled lazily by findViewCached.
     */
    val viewCache = mutableMapOf<Int, View>()

    /**
     * newInstance assigns the caller's own list here, so adds and removes in this class change
     * that list in place.
     */
    private var chosenList = ArrayList<AlbumImageThumbnailModel>()
    /**
     * Every page of the pager, in order, so a page index is also an index into this list.
     */
    private var imageList = ArrayList<AlbumImageThumbnailModel>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            AppResources.LayoutRes.fragmentAlbumPictureHList,
            container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // With no images there is nothing to page through, so no views are wired and no listeners
        // are set.
        if (!imageList.isEmpty()) {
            val curImagePosition = arguments?.getInt(KEY_CUR_IMAGE_POSITION, 0) ?: 0
            themeColor = arguments?.getInt(KEY_THEME_COLOR) ?: 0
            statusBarHeight = arguments?.getInt(KEY_STATUS_BAR_HEIGHT) ?: 0
            // A missing max or min falls back to 1.
            maxCount = arguments?.getInt(KEY_MAX, 1) ?: 1
            minCount = arguments?.getInt(KEY_MIN, 1) ?: 1

            (findViewCached(AppResources.IdRes.topBar) as ConstraintLayout)
                .setPadding(0, statusBarHeight, 0, 0)

            val recyclerView =
                (findViewCached(AppResources.IdRes.chosenRecyclerView) as RecyclerView).apply {
                    // Horizontal strip of chosen thumbnails; tapping one moves the pager to the
                    // image with the same image_id in imageList.
                    layoutManager = LinearLayoutManager(this@AlbumPictureHListFragment.context, RecyclerView.HORIZONTAL, false)
                    adapter = object : RecyclerView.Adapter<AlbumPictureHListViewHolder>() {
                        override fun onBindViewHolder(
                            holder: AlbumPictureHListViewHolder,
                            position: Int
                        ) {
                            holder.bind(chosenList[position])
                            holder.itemView.setOnClickListener {
                                val smallPicView = it as SmallPicView
                                (findViewCached(AppResources.IdRes.imageViewPager) as ViewPager)
                                    .currentItem =
                                    indexInImageList(chosenList[position])
                                SensorsDataAutoTrackHelper.trackViewOnClick(it)
                            }
                        }

                        override fun onCreateViewHolder(
                            parent: ViewGroup,
                            viewType: Int
                        ): AlbumPictureHListViewHolder =
                            AlbumPictureHListViewHolder(createThumbnail(parent.context))

                        override fun getItemCount(): Int = chosenList.size
                    }
                }
            // Posted to the strip's message queue, so the pager is set up after onViewCreated
            // returns rather than during it.
            recyclerView.post {
                setupPager(curImagePosition)
            }

            (findViewCached(AppResources.IdRes.confirmButton) as TextView).setOnClickListener {
                onConfirmClick(
                    it
                )
            }
            (findViewCached(AppResources.IdRes.backButton) as ImageView)
                .setOnClickListener { onBackClick(it) }
            (findViewCached(AppResources.IdRes.selectButton) as ImageView)
                .setOnClickListener { onSelectClick(it) }
        }
    }

    /**
     * The adapter and page listener are attached before the pager moves to initPosition, so the
     * listener can sync the select button, strip focus and confirm button for the first page
     * shown.
     */
    private fun setupPager(initPosition: Int) {
        val pager = findViewCached(AppResources.IdRes.imageViewPager) as ViewPager
        val adapter = AlbumImagePagerAdapter(childFragmentManager).apply {
            // Every page fragment gets this callback, and it flips both bars together, so they
            // stay in step. INVISIBLE keeps their layout space.
            setToggleCallback {
                (findViewCached(AppResources.IdRes.topBar) as ConstraintLayout)
                    .run {
                        visibility = if (visibility == View.VISIBLE)
                            View.INVISIBLE else View.VISIBLE
                    }
                (findViewCached(AppResources.IdRes.bottomBar) as ConstraintLayout).run {
                    visibility = if (visibility == View.VISIBLE)
                        View.INVISIBLE else View.VISIBLE
                }
            }
        }
        pager.adapter = adapter
        (findViewCached(AppResources.IdRes.imageViewPager) as ViewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            // For example, swiping to page 3 whose image_id is second in chosenList selects the
            // select button and focuses thumbnail 1.
            override fun onPageSelected(position: Int) {
                currentPosition = position
                val chosenIndex = indexInChosenList(imageList[position])
                setSelectedState(chosenIndex != -1)
                updateFocus(chosenIndex)
                updateConfirmButton()
            }

        });
        (findViewCached(AppResources.IdRes.imageViewPager) as ViewPager).currentItem = initPosition

        // 当且仅当此处不调用监听回调，需要手动设置其内容
        if (initPosition == 0) {
            val chosenIndex = indexInChosenList(imageList[initPosition])
            setSelectedState(chosenIndex != -1)
            updateFocus(chosenIndex)
            updateConfirmButton()
        }
    }

    /**
     * By tap this is reached only while updateConfirmButton has enabled the button, that is with
     * an allowed count.
     */
    private fun onConfirmClick(view: View) {
        confirmCallback?.invoke(chosenList)
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    private fun onBackClick(view: View) {
        goBack()
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    /**
     * The button's selected state mirrors whether the current image is chosen. For example, with
     * maxCount 9 and nine chosen, tapping an unchosen image adds nothing and shows the limit toast
     * with 9 between the two hint strings.
     */
    private fun onSelectClick(view: View) {
        if ((findViewCached(AppResources.IdRes.selectButton) as ImageView).isSelected) {
            // 取消选择
            removeFromChosen(currentPosition)
            (findViewCached(AppResources.IdRes.selectButton) as ImageView).isSelected = false
        } else {
            // 选择
            if (chosenList.size < maxCount) {
                addToChosen(currentPosition)
                (findViewCached(AppResources.IdRes.selectButton) as ImageView).isSelected = true
            } else {
                NXToast.showNormal(requireContext().getString(AppResources.StringRes.maxCountHintPrefix) + maxCount + requireContext().getString(AppResources.StringRes.maxCountHintSuffix))
            }
        }
        // Runs in every branch, so the count in the label follows the list.
        updateConfirmButton()
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    /**
     * The current selection goes to dismissCallback before the base class goes back, so
     * unconfirmed changes still reach the caller.
     */
    override fun goBack() {
        dismissCallback?.invoke(chosenList)
        super.goBack()
    }

    private fun updateConfirmButton() {
        (findViewCached(AppResources.IdRes.confirmButton) as TextView).run {
            // Enabled only for minCount (at least 1) to maxCount items, labelled e.g. "（2/9）"; an
            // empty list disables it.
            if (chosenList.size in maxOf(1, minCount)..maxCount) {
                isEnabled = true
                alpha = 1F
                text =
                    requireContext().getString(AppResources.StringRes.confirm) + "（" + chosenList.size + "/" + maxCount + "）"
            } else {
                isEnabled = false
                alpha = 0.5F
                text = requireContext().getString(AppResources.StringRes.confirm)
            }
        }

    }

    private fun setSelectedState(selected: Boolean) {
        (findViewCached(AppResources.IdRes.selectButton) as ImageView).isSelected = selected
    }

    /**
     * position is an index into chosenList, and -1 means the current image is not chosen, so no
     * thumbnail is focused. Afterwards at most one item has isFocus set.
     */
    private fun updateFocus(position: Int) {
        chosenList.forEach { it.isFocus = false }
        if (position != -1)
            chosenList[position].isFocus = true
        (findViewCached(AppResources.IdRes.chosenRecyclerView) as RecyclerView).adapter?.notifyDataSetChanged()
    }

    /**
     * Both lookups match by image_id, not object identity, so entries in the two lists need only
     * share ids.
     */
    private fun indexInImageList(model: AlbumImageThumbnailModel): Int =
        imageList.indexOfFirst { it.image_id == model.image_id }

    private fun indexInChosenList(model: AlbumImageThumbnailModel): Int =
        chosenList.indexOfFirst { it.image_id == model.image_id }

    /**
     * Takes a pager position, maps that image to its index in chosenList, and removes that entry.
     */
    private fun removeFromChosen(position: Int) {
        val chosenIndex = indexInChosenList(imageList[position])
        chosenList.removeAt(chosenIndex)
        (findViewCached(AppResources.IdRes.chosenRecyclerView) as RecyclerView).adapter?.notifyDataSetChanged()
    }

    /**
     * Focuses the newly added image so the strip highlights it. The same object from imageList is
     * stored, so both lists share its isFocus flag.
     */
    private fun addToChosen(position: Int) {
        chosenList.forEach { it.isFocus = false }
        imageList[position].isFocus = true
        chosenList.add(imageList[position])
        (findViewCached(AppResources.IdRes.chosenRecyclerView) as RecyclerView).adapter?.notifyDataSetChanged()
    }

    /**
     * Square 50dp thumbnail with 5dp margins at start and end, cropped to fill and built with
     * themeColor.
     */
    private fun createThumbnail(context: Context): SmallPicView {
        return SmallPicView(context, themeColor).apply {
            layoutParams = LinearLayout.LayoutParams(
                context.dpToPx(50F),
                context.dpToPx(50F),
            ).apply {
                marginStart = context.dpToPx(5F)
                marginEnd = context.dpToPx(5F)
            }
            scaleType = ImageView.ScaleType.CENTER_CROP
            isLongClickable = true
        }
    }

    /**
     * Returns a cached view if there is one; otherwise it searches the current view and caches
     * only a non-null result. A lookup made before the view exists returns null and is retried on
     * the next call.
     */
    override fun findViewCached(id: Int): View? {
        return viewCache[id] ?: run {
            view?.findViewById<View>(id)?.let {
                viewCache[id] = it
                return it
            }
            null
        }
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * The cache is emptied after the view is destroyed, so a later view doesn't get views from the
     * old hierarchy.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    inner class AlbumPictureHListViewHolder(itemView: SmallPicView) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * isFocus decides whether the SmallPicView is drawn as selected, which is how the strip
         * highlights the focused image.
         */
        fun bind(albumImageThumbnailModel: AlbumImageThumbnailModel) {
            ImageLoader.loadImage(itemView as ImageView, albumImageThumbnailModel.uri)
            (itemView as SmallPicView).updateSelected(albumImageThumbnailModel.isFocus)

        }
    }

    /**
     * Creates a new AlbumImageFragment for each position under childFragmentManager, and the page
     * count follows imageList.
     */
    inner class AlbumImagePagerAdapter(fragmentManager: FragmentManager) :
        FragmentPagerAdapter(fragmentManager) {
        private var toggleCallback: (() -> Unit)? = null
        fun setToggleCallback(toggleCallback: (() -> Unit)?) {
            this.toggleCallback = toggleCallback
        }

        override fun getItem(position: Int): Fragment =
            AlbumImageFragment.newInstance(imageList[position], toggleCallback)

        override fun getCount(): Int = imageList.size
    }

    companion object AlbumPictureHListFactory {
        // bundle
        private const val KEY_CUR_IMAGE_POSITION = "cur_image_position"
        private const val KEY_THEME_COLOR = "theme_color"
        private const val KEY_STATUS_BAR_HEIGHT = "status_bar_height"
        private const val KEY_MAX = "max"
        private const val KEY_MIN = "min"

        /**
         * Only the ints go into arguments; the lists and callbacks are plain fields and are not
         * kept in the Bundle.
         */
        fun newInstance(
            curImagePosition: Int,
            curPhotosList: ArrayList<AlbumImageThumbnailModel>,
            chosenList: ArrayList<AlbumImageThumbnailModel>,
            maxCount: Int,
            minCount: Int,
            themeColor: Int,
            statusBarHeight: Int,
            dismissCallback: ((List<AlbumImageThumbnailModel>) -> Unit)?,
            confirmCallback: ((List<AlbumImageThumbnailModel>) -> Unit)?
        ): AlbumPictureHListFragment {
            return AlbumPictureHListFragment().apply {
                arguments = Bundle().apply {
                    putInt(KEY_CUR_IMAGE_POSITION, curImagePosition)
                    putInt(KEY_THEME_COLOR, themeColor)
                    putInt(KEY_STATUS_BAR_HEIGHT, statusBarHeight)
                    putInt(KEY_MAX, maxCount)
                    putInt(KEY_MIN, minCount)
                }
                imageList = curPhotosList
                this.chosenList = chosenList
                this.dismissCallback = dismissCallback
                this.confirmCallback = confirmCallback
            }
        }
    }
}
