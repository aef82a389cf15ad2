/*
 * Shows a delegate's items in a RecyclerView, framed by the host's header and footer views, with
 * an empty item when the delegate has none. Each view type encodes its row kind: headers, footers
 * and the empty item use negative ranges, and data rows use the delegate's own types. createHolder
 * decodes these types back into views. The list stays empty until reset is called. Data holders
 * are tracked weakly so a click can be mapped back to a delegate index. Data rows slide in as they
 * attach until a counter passes their position.
 */
package com.evrario.lib.nxdesignx.recyclerview.adapter

import android.animation.ObjectAnimator
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.evrario.lib.nxdesignx.recyclerview.AdapterDelegate
import java.util.Collections
import java.util.WeakHashMap

internal class NXRecyclerViewAdapter<ViewType : View>(
    private val delegate: AdapterDelegate<ViewType>,
    private val decorateDelegate: HeaderFooterHost
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), ItemAdapter {

    companion object {
        private const val EMPTY_ITEM_TYPE = -30000
    }

    /**
     * Edge margins are parked here while the list has no data; zero means nothing is parked.
     */
    private var savedFirstMargin: Int = 0
    private var savedLastMargin: Int = 0

    private var dataReady: Boolean = false
    /**
     * Only data holders are added, and weak keys let dropped holders be collected; findPosition
     * scans this set.
     */
    private val viewHolderWeakCache: MutableSet<RecyclerView.ViewHolder> =
        Collections.newSetFromMap(WeakHashMap<RecyclerView.ViewHolder, Boolean>())
    private var animatedCount = 0

    private val headers: ArrayList<View>
        get() = decorateDelegate.headers

    private val footers: ArrayList<View>
        get() = decorateDelegate.footers

    private val emptyView: View?
        get() = decorateDelegate.emptyView

    @get:LayoutRes
    private val emptyLayoutId: Int
        get() = decorateDelegate.emptyLayoutId

    private val animationType: ItemAnimationType
        get() = decorateDelegate.animationType

    private val delegateCount: Int
        get() = delegate.getItemCount()

    /**
     * Subtracts the header count from the holder's adapter position, or gives -1 if the view is
     * not cached; an adapter position of NO_POSITION also yields a negative result.
     */
    fun findPosition(view: View) =
        viewHolderWeakCache.find { it.itemView == view }?.adapterPosition?.minus(headers.size) ?: -1

    /**
     * Only data rows ask the delegate for a span; with 2 headers and 5 items, positions 2..6 reach
     * it as 0..4.
     */
    override fun mapPosition(position: Int, defaultSpanSize: Int): Int {
        val count = delegateCount
        return when {
            count <= 0 -> defaultSpanSize
            position in headers.size until (headers.size + count) -> delegate.getSpanSize(position - headers.size, defaultSpanSize)
            else -> return defaultSpanSize
        }
    }

    override fun reset() {
        // Marks the data as ready and restarts entry animation from the first row before a full
        // refresh.
        dataReady = true
        animatedCount = 0
        notifyDataSetChanged()
    }

    private fun isInDataRange(holder: NXViewHolder) =
        delegateCount > 0 && (holder.layoutPosition in headers.size until (headers.size + delegateCount))

    private fun animateIn(view: View) {
        when(animationType) {
            ItemAnimationType.LeftIn -> {
                // The row starts one root-view width to the left and slides to rest over 200 ms;
                // RightIn mirrors this from the right.
                val anim = ObjectAnimator.ofFloat(view, "translationX", -view.rootView.width.toFloat(), 0.0f).setDuration(200)
                anim.interpolator = AccelerateDecelerateInterpolator()
                anim.start()
            }
            ItemAnimationType.RightIn -> {
                val anim = ObjectAnimator.ofFloat(view, "translationX", view.rootView.width.toFloat(), 0.0f).setDuration(200)
                anim.interpolator = AccelerateDecelerateInterpolator()
                anim.start()
            }
            else -> {

            }
        }
    }

    private fun saveMargins() {
        // Returning when both margins are non-positive keeps an already parked pair from being
        // overwritten with zeros.
        if (decorateDelegate.firstItemMargin <= 0 && decorateDelegate.lastItemMargin <= 0) return

        savedFirstMargin = decorateDelegate.firstItemMargin
        savedLastMargin = decorateDelegate.lastItemMargin
        decorateDelegate.firstItemMargin = 0
        decorateDelegate.lastItemMargin = 0
    }

    private fun restoreMargins() {
        if (savedFirstMargin <= 0 && savedLastMargin <= 0) return

        decorateDelegate.firstItemMargin = savedFirstMargin
        decorateDelegate.lastItemMargin = savedLastMargin
        savedFirstMargin = 0
        savedLastMargin = 0
    }

    private fun shouldShowEmptyView(): Boolean {
        return decorateDelegate.isEmptyViewEnabled
    }

    fun animateOnAttach(holder: NXViewHolder) {
        if (animationType == ItemAnimationType.None) return

        if (isInDataRange(holder)) {
            // Once rows 0 and 1 have animated the counter is 2, so reattaching either is skipped,
            // while row 10 still animates and raises the counter to 3.
            if (animatedCount > holder.layoutPosition - headers.size) return

            ++animatedCount
            animateIn(holder.itemView)
        }
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        animateOnAttach(holder as NXViewHolder)
    }

    fun createHolder(parent: ViewGroup, viewType: Int): NXViewHolder {
        return when (viewType) {
            EMPTY_ITEM_TYPE -> {
                val view = emptyView
                // Without a host empty view, the empty layout id is inflated instead.
                if (view == null) NXViewHolder.inflate2(parent.context, emptyLayoutId, parent)
                else NXViewHolder.fromView(view)
            }

            in (-20000 until (-20000 + headers.size)) -> {
                // Type -20000 + i decodes to headers[i]; the range check limits i to the current
                // header count.
                NXViewHolder.fromView(headers[viewType + 20000])
            }

            in (-10000 until 0) -> {
                // Any type in -10000..-1 lands here, so a negative delegate type in that range
                // would be read as a footer.
                NXViewHolder.fromView(footers[viewType + 10000])
            }

            else -> {
                // The listener looks up the position at click time, so it follows the holder's
                // current place in the list.
                val view = delegate.createViewHolder(viewType, parent)
                val vh = NXViewHolder.fromView(view)
                viewHolderWeakCache.add(vh)
                view.setOnClickListener {
                    val pos = findPosition(it)
                    // Clicks on views missing from the cache still go to the auto-track helper but
                    // never to the delegate.
                    if (pos < 0) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(it)
                        return@setOnClickListener
                    }

                    delegate.onItemClick(pos)
                    SensorsDataAutoTrackHelper.trackViewOnClick(it)
                }
                vh
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(parent, viewType)
    }

    @Suppress("UNCHECKED_CAST")
    fun bindItem(holder: NXViewHolder, position: Int) {
        if (isInDataRange(holder)) {
            // Headers, footers and the empty item are never bound.
            delegate.bindViewHolder(holder.itemView as ViewType, holder.adapterPosition - headers.size)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        return bindItem(holder as NXViewHolder, position)
    }

    override fun getItemCount(): Int {
        if (!dataReady)
            return 0

        val count = delegateCount
        // The count request is where margins get parked or restored.
        if (count <= 0) {
            saveMargins()
        } else {
            restoreMargins()
        }

        // For example, 2 headers, 3 items and 1 footer give 6 rows; no items with the empty view
        // enabled give 4; disabled gives a single empty item.
        return when {
            count > 0 -> headers.size + count + footers.size
            shouldShowEmptyView() -> headers.size + 1 + footers.size
            else -> 1
        }
    }

    // Headers get types from -20000, footers from -10000, the empty item -30000.
    override fun getItemViewType(position: Int): Int {
        val count = delegateCount
        return when {
            count <= 0 -> {
                if (!shouldShowEmptyView()) return EMPTY_ITEM_TYPE

                if (position < headers.size) {
                    return position - 20000
                }

                if (position == headers.size) {
                    return EMPTY_ITEM_TYPE
                } else {
                    // Rows after the empty item are footers: with 2 headers, position 3 gives
                    // -10000, which decodes to footers[0].
                    return position -1 - headers.size - 10000
                }
            }

            position < headers.size -> {
                position -20000
            }
            // Data rows use the delegate's type for their index minus the header count; with 2
            // headers and 3 items, position 5 then falls through to footer type -10000.
            position < headers.size + count -> {
                delegate.getItemViewType(position - headers.size)
            }
            else -> position - 10000 - headers.size - count
        }
    }
}
