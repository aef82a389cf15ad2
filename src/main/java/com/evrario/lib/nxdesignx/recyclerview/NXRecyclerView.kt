/*
 * Wraps a pullable RecyclerView in a pull-to-refresh layout, inflating both from a bundled layout
 * and adding header and footer pulling views during construction. setDelegate wraps a caller's
 * AdapterDelegate in NXRecyclerViewAdapter with this view as its HeaderFooterHost, so the adapter
 * reads headers, footers, empty-state and animation settings back from here. Changing layoutType
 * installs a new layout manager, and the orientation and margin properties act on whichever
 * manager and padding are current. Refresh and load-more events from the base layout are passed on
 * to refreshListener.
 */
package com.evrario.lib.nxdesignx.recyclerview

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.evrario.lib.nxdesign.recyclerview.R
import com.evrario.lib.nxdesignx.recyclerview.adapter.HeaderFooterHost
import com.evrario.lib.nxdesignx.recyclerview.adapter.ItemAdapter
import com.evrario.lib.nxdesignx.recyclerview.adapter.ItemAnimationType
import com.evrario.lib.nxdesignx.recyclerview.adapter.NXRecyclerViewAdapter
import com.evrario.lib.nxdesignx.recyclerview.pullable.PullToRefreshLayout
import com.evrario.lib.nxdesignx.recyclerview.pullable.PullableRecyclerView
import com.evrario.lib.nxdesignx.recyclerview.refreshable.DefaultPullingView
import com.evrario.lib.nxdesignx.recyclerview.refreshable.RefreshingAnimation

open class NXRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : PullToRefreshLayout(context, attrs, defStyleAttr), HeaderFooterHost {

    /**
     * Casts on every read, so it fails before init assigns pullableView or if that view is not a
     * PullableRecyclerView.
     */
    private val pullableRecyclerView: PullableRecyclerView get() = pullableView as PullableRecyclerView
    /**
     * Null before setDelegate or when the list holds an adapter of another type, so calls made
     * through it are skipped then.
     */
    private val adapter: ItemAdapter? get() = pullableRecyclerView.adapter as? ItemAdapter

    var refreshListener: RefreshListener? = null

    /**
     * The initializer does not run this setter; init calls updateLayoutManager itself to install
     * the first manager.
     */
    var layoutType: LayoutType = LayoutType.LinearLayout2
        set(value) {
            field = value
            updateLayoutManager()
        }

    var canRefresh: Boolean = true
        set(value) {
            // Pushes the flag to the list before storing it; the initial value reaches the list
            // only when init assigns it again.
            pullableRecyclerView.setAllowRefresh(value)
            field = value
        }

    var canLoadMore: Boolean = false
        set(value) {
            pullableRecyclerView.setAllowLoad(value)
            field = value
        }

    /**
     * Read from the current layout manager rather than stored, so it reverts whenever layoutType
     * installs a new manager; with no manager or an unknown one it reads as vertical and writes
     * are dropped.
     */
    var orientation: Int
        get() {
            return when (val manager = pullableRecyclerView.layoutManager) {
                is LinearLayoutManager -> manager.orientation
                is GridLayoutManager -> manager.orientation
                is StaggeredGridLayoutManager -> manager.orientation
                else -> LinearLayoutManager.VERTICAL
            }
        }
        set(value) {
            when (val manager = pullableRecyclerView.layoutManager) {
                is LinearLayoutManager -> manager.orientation = value
                is GridLayoutManager -> manager.orientation = value
                is StaggeredGridLayoutManager -> manager.orientation = value
            }
        }

    val itemDecorationCount: Int get() = pullableRecyclerView.itemDecorationCount

    /**
     * Handed to the adapter through HeaderFooterHost.
     */
    override val headers: ArrayList<View> = ArrayList()
    override val footers: ArrayList<View> = ArrayList()
    var stickHeaderFooterWhenEmptyViewShowed = false
    override var emptyView: View? = null
    override var emptyLayoutId: Int = R.layout.nx_recyclerview_empty_layout
    var itemAnimationTypeWhenShowInFirst = ItemAnimationType.None

    init {
        View.inflate(context, R.layout.nx_recyclerview_layout, this)

        // Not R.id.recyclerView: a page may give this view that id, and findViewById matches this view first.
        pullableView = findViewById(R.id.nx_recyclerview_list)
        // Must follow the pullableView assignment, because the reflection reads that view's scroll
        // cache.
        applyScrollBarStyle(context, attrs, defStyleAttr);

        context.obtainStyledAttributes(attrs, R.styleable.NXRecyclerView, defStyleAttr, 0).apply {
            // A missing attribute gives a slop of 0.
            setScrollRecognizeSlop(getDimension(R.styleable.NXRecyclerView_nx_minScrollSlop, 0F))
        }.recycle()

        // Installs the initial linear manager, since the layoutType initializer skipped its
        // setter.
        updateLayoutManager()

        findViewById<ViewGroup>(R.id.header_container).apply {
            // Both factories are open and run here during construction, so an override executes
            // before the subclass's own property initializers have run.
            pullingHeaderView = createHeaderView()
            addView(pullingHeaderView as View, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }

        findViewById<ViewGroup>(R.id.footer_container).apply {
            pullingFooterView = createFooterView()
            addView(pullingFooterView as View, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }

        // Reassigned so the setters push these defaults to the list, which the property
        // initializers did not do.
        canRefresh = true
        canLoadMore = false
    }

    fun <ViewType : View> setDelegate(delegate: AdapterDelegate<ViewType>) {
        // The adapter keeps this view as its host and reads headers, footers and empty-state
        // settings from it.
        pullableRecyclerView.adapter = NXRecyclerViewAdapter(delegate, this)
        notifyAdapterChanged()
    }

    fun notifyAdapterChanged() {
        adapter?.reset()
    }

    /**
     * Maps the leading margin to list padding on the scroll axis: left padding when horizontal,
     * top padding otherwise.
     */
    override var firstItemMargin: Int
        get() {
            return if(orientation == LinearLayoutManager.HORIZONTAL) {
                pullableRecyclerView.paddingLeft
            }else{
                pullableRecyclerView.paddingTop
            }.let { value ->
                Log.e("rv","value ----- : "+value)
                value
            }
        }
        set(value) {
            // With clipToPadding off, items scroll through the padding, so it shows as space
            // before the first item only; for example, vertical with value 24 becomes
            // setPadding(left, 24, right, bottom), while an orientation matching neither constant
            // leaves padding unchanged.
            pullableRecyclerView.clipToPadding = false
            pullableRecyclerView.apply {
                when(orientation) {
                    LinearLayoutManager.HORIZONTAL -> {
                        setPadding(value, paddingTop, paddingRight, paddingBottom)
                    }
                    LinearLayoutManager.VERTICAL -> {
                        setPadding(paddingLeft, value, paddingRight, paddingBottom)
                    }
                }
            }
        }

    /**
     * Trailing counterpart of firstItemMargin: right padding when horizontal, bottom padding
     * otherwise.
     */
    override var lastItemMargin: Int
        get() {
            return if(orientation == LinearLayoutManager.HORIZONTAL) {
                pullableRecyclerView.paddingRight
            }else{
                pullableRecyclerView.paddingBottom
            }
        }
        set(value) {
            pullableRecyclerView.clipToPadding = false
            pullableRecyclerView.apply {
                when(orientation) {
                    LinearLayoutManager.HORIZONTAL -> {
                        setPadding(paddingLeft, paddingTop, value, paddingBottom)
                    }
                    LinearLayoutManager.VERTICAL -> {
                        setPadding(paddingLeft, paddingTop, paddingRight, value)
                    }
                }
            }
        }

    open fun createHeaderView(): RefreshingAnimation = DefaultPullingView(context)

    open fun createFooterView(): RefreshingAnimation = DefaultPullingView(context)

    private fun updateLayoutManager() {
        // Every call builds a fresh manager, so earlier orientation changes are discarded.
        when (val type = layoutType) {
            LayoutType.LinearLayout2 -> LinearLayoutManager(context).apply {
                orientation = LinearLayoutManager.VERTICAL
                pullableRecyclerView.layoutManager = this
            }
            is LayoutType.GridLayout -> GridLayoutManager(context, type.spanCount).apply {
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    // Asks the adapter how many spans each position takes; returning 3 with a
                    // spanCount of 3 fills a whole row, and with no ItemAdapter every item takes 1
                    // span.
                    override fun getSpanSize(position: Int): Int = this@NXRecyclerView.adapter?.mapPosition(position, spanCount) ?: 1
                }
                pullableRecyclerView.layoutManager = this
            }
            is LayoutType.StaggeredGridLayout -> StaggeredGridLayoutManager(type.spanCount, type.orientation).apply {
                pullableRecyclerView.layoutManager = this
            }
        }
    }

    // The scroll bar drawable lives in View's private scroll cache, so the thumb is set through reflection.
    private fun applyScrollBarStyle(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        // Read separately from init's own styled attributes and recycled after the try, so it is
        // released even when reflection fails.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.NXRecyclerView, defStyleAttr, 0)
        val scrollBarThumb = typedArray.getDrawable(R.styleable.NXRecyclerView_nx_scrollBarThumb)
        val scrollBarFadingEnabled = typedArray.getBoolean(R.styleable.NXRecyclerView_nx_scrollBarFadingEnabled, true)
        // Depends on private framework fields and a hidden method; any failure, including a null
        // scroll cache, is printed and skipped, leaving both the thumb and the fading flag at
        // their defaults.
        try {
            val mScrollCache = View::class.java.getDeclaredField("mScrollCache");
            mScrollCache.isAccessible = true;
            val scrollCache = mScrollCache.get(pullableView);
            val scrollBar = scrollCache.javaClass.getDeclaredField("scrollBar");
            scrollBar.isAccessible = true;
            val scrollBarDrawable = scrollBar.get(scrollCache);

            // Only the vertical thumb is replaced, and a missing attribute keeps the platform
            // thumb.
            val verticalThumb = scrollBarDrawable.javaClass.getDeclaredMethod("setVerticalThumbDrawable", Drawable::class.java);
            verticalThumb.isAccessible = true;
            scrollBarThumb?.let {
                verticalThumb.invoke(scrollBarDrawable, scrollBarThumb);
            }
            pullableView?.isScrollbarFadingEnabled = scrollBarFadingEnabled
        } catch (e: Exception) {
            e.printStackTrace();
        }
        typedArray.recycle()
    }

    /**
     * Exposes the first-show animation setting to the adapter under the host's property name.
     */
    override val animationType: ItemAnimationType get() = itemAnimationTypeWhenShowInFirst

    /**
     * The host's empty-view flag is backed by stickHeaderFooterWhenEmptyViewShowed.
     */
    override val isEmptyViewEnabled: Boolean get() = stickHeaderFooterWhenEmptyViewShowed

    override fun onRefresh(pullToRefreshLayout: PullToRefreshLayout) {
        // Without a listener the event is ignored here.
        refreshListener?.onRefresh(this)
    }

    override fun onLoadMore(pullToRefreshLayout: PullToRefreshLayout) {
        refreshListener?.onLoadMore(this)
    }
}
