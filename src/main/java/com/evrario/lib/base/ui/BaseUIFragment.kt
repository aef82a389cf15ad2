/*
 * Fragment counterpart of the base activity: it has a final onCreateView that wraps the subclass
 * view from createContentView according to statusBarMode. The three framed modes inflate
 * status_bar_layout_fragment without attaching it, size and color its spacer, and configure or
 * remove its navigation bar. They then add the content into that ConstraintLayout, which becomes
 * the fragment's root. Loading goes to a FragmentLoadingDelegate under the fragment's lock. The
 * view cache is built lazily and cleared in onDestroyView, because the fragment can outlive its
 * view.
 */
package com.evrario.lib.base.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.evrario.lib.base.BaseCoreFragment
import com.evrario.lib.base.ui.dialog.DialogConfig
import com.evrario.lib.base.ui.dialog.DialogProvider
import com.evrario.lib.base.ui.loading.FragmentLoadingDelegate
import com.evrario.lib.base.ui.loading.LoadingFragmentSupport
import com.evrario.lib.common.dsl.setHeight
import com.evrario.lib.common.dsl.statusBarHeight
import com.evrario.lib.common.dsl.toSfView
import com.evrario.lib.common.dsl.wrapActivity
import com.evrario.ui.lib.navigationbar.LeftType
import com.evrario.ui.lib.navigationbar.NavTitleModel
import com.evrario.ui.lib.navigationbar.NavigationBar

/**
 * # Fragment 基类
 *
 * 对 Fragment 进行统一的封装和处理
 */
abstract class BaseUIFragment: BaseCoreFragment(),
    LoadingFragmentSupport, DialogProvider {

    /**
     * Built with the fragment reference when the fragment is constructed.
     */
    private val loadingController = FragmentLoadingDelegate(this)

    /**
     * Read once per onCreateView; its subtype picks the layout.
     */
    open val statusBarMode: DialogConfig get() = getDialogConfig()

    private var navigationBar: NavigationBar? = null

    open fun setNavigationBar(navigationBar: NavigationBar) {
        this.navigationBar = navigationBar
    }

    /**
     * Final, so subclasses supply their UI only through createContentView, and that view is always
     * wrapped as statusBarMode dictates.
     */
    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Copied to a local so the when branches can smart cast and read resId and title.
        val config = statusBarMode
        return when(config) {
            is DialogConfig.NoDialogConfig -> {
                // Plain mode: the subclass view is returned as the fragment's root with no frame.
                createContentView(inflater, container, savedInstanceState)
            }
            is DialogConfig.DialogResIdConfig -> {
                // attachToRoot is false because the fragment manager attaches the returned root;
                // the container only supplies layout params.
                val contentLayout = inflater.inflate(R.layout.status_bar_layout_fragment, container, false) as ConstraintLayout
                contentLayout.findViewById<View>(R.id.statusBarView).toSfView()
                    .setHeight(statusBarHeight(wrapActivity(requireActivity())))
                contentLayout.findViewById<View>(R.id.statusBarView).setBackgroundColor(contentLayout.findViewById<View>(R.id.statusBarView).resources.getColor(config.resId))
                // This mode has no bar, so it is removed and the content is anchored to the
                // spacer.
                contentLayout.removeView(contentLayout.findViewById<View>(R.id.navigationBar))
                // The returned view must have no parent, since addView below throws for a child
                // that is already attached elsewhere.
                val contentVieww = createContentView(inflater, container, savedInstanceState)
                // A width and height of 0 mean match constraints: the content fills from its top
                // anchor to the parent's bottom, edge to edge.
                val layoutParams = ConstraintLayout.LayoutParams(0, 0).apply {
                    startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                    endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                    bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                    topToBottom = R.id.statusBarView
                }
                contentLayout.addView(contentVieww, layoutParams)
                contentLayout
            }
            is DialogConfig.DialogTitleConfig -> {
                val contentLayout = inflater.inflate(R.layout.status_bar_layout_fragment, container, false) as ConstraintLayout
                contentLayout.findViewById<View>(R.id.statusBarView).toSfView()
                    .setHeight(statusBarHeight(wrapActivity(requireActivity())))
                contentLayout.findViewById<View>(R.id.statusBarView).setBackgroundColor(contentLayout.findViewById<View>(R.id.statusBarView).resources.getColor(config.resId))
                val navigationBar: NavigationBar = contentLayout.findViewById(R.id.navigationBar)
                navigationBar.apply {
                    configure(leftType = LeftType.SingleTitleLeftType(NavTitleModel(R.drawable.nxd_nb_left_arrow_white_auto_flip_rtl) {
                        // Back is delegated to the host activity.
                        requireActivity().onBackPressed()
                    }),bgColor = config.resId)
                    titleColor = R.color.colorAccent
                    title = config.title
                    showSubTitle = false
                    // The bar is stored and the hook runs before createContentView, so the
                    // subclass can still change the bar before its own view is built.
                    setNavigationBar(this)
                    onNavigationBarReady(this)
                }
                val contentVieww = createContentView(inflater, container, savedInstanceState)
                val layoutParams = ConstraintLayout.LayoutParams(0, 0).apply {
                    startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                    endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                    bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                    topToBottom = R.id.navigationBar
                }
                contentLayout.addView(contentVieww, layoutParams)
                contentLayout
            }
            is DialogConfig.DialogAltTitleConfig -> {
                val contentLayout = inflater.inflate(R.layout.status_bar_layout_fragment, container, false) as ConstraintLayout
                contentLayout.findViewById<View>(R.id.statusBarView).toSfView()
                    .setHeight(statusBarHeight(wrapActivity(requireActivity())))
                contentLayout.findViewById<View>(R.id.statusBarView).setBackgroundColor(contentLayout.findViewById<View>(R.id.statusBarView).resources.getColor(config.resId))
                val navigationBar: NavigationBar = contentLayout.findViewById(R.id.navigationBar)
                navigationBar.apply {
                    // Alt mode also colors the bar's bottom line.
                    bottomLineColor = config.resId
                    configure(LeftType.SingleTitleLeftType(NavTitleModel(R.drawable.nxd_nb_left_arrow_white_auto_flip_rtl) {
                        requireActivity().onBackPressed()
                    }),bgColor = config.resId)
                    titleColor = R.color.colorAccent
                    title = config.title
                    showSubTitle = false
                    setNavigationBar(this)
                    onNavigationBarReady(this)
                }
                val contentVieww = createContentView(inflater, container, savedInstanceState)
                val layoutParams = ConstraintLayout.LayoutParams(0, 0).apply {
                    startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                    endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                    bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                    topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                }
                // Pinned to the top and inserted at index 0, the content spans the full height
                // under the spacer and bar, which draw later and so on top.
                contentLayout.addView(contentVieww, 0, layoutParams)
                contentLayout
            }
        }
    }

    /**
     * In NoDialogConfig mode this view becomes the fragment's root directly.
     */
    abstract fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View

    /**
     * Both loading methods lock on the fragment instance, so show and dismiss do not interleave
     * across threads.
     */
    @Synchronized
    override fun showLoading() {
        loadingController.show()
    }

    @Synchronized
    override fun dismissLoading(force: Boolean) {
        loadingController.dismiss(force)
    }

    /**
     * Created on the first lookup and emptied whenever the view is destroyed.
     */
    private var viewCache3: HashMap<Int, View>? = null

    override fun getCachedView(id: Int): View? {
        if (viewCache3 == null) {
            viewCache3 = hashMapOf()
        }
        return viewCache3!!.let { cache ->
            cache[id] ?: let {
                // The fragment's view is null until onCreateView returns and after it is
                // destroyed; a lookup in those windows returns null and caches nothing.
                val view = view?.findViewById<View>(id) ?: return@let null
                // Only found views are stored, so a failed lookup is retried on the next call.
                cache[id] = view
                view
            }
        }
    }

    open fun onNavigationBarReady(navigationBar: NavigationBar) {

    }

    override fun clearViewCache() {
        viewCache3?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared after the view is torn down, so a later view hierarchy is looked up fresh
        // instead of reusing views from the destroyed one.
        clearViewCache()
    }

}
