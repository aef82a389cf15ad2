/*
 * Base fragment whose final onCreateView builds the view tree from the DialogConfig returned by
 * getNavState. It wraps the view from createContentView in the nav_fragment_title_layout
 * ConstraintLayout with a status bar strip and, for title configs, a configured NavigationBar.
 * These branches mirror the activity base, except that the back button goes through the host
 * activity. Lifecycle overrides call super and then report to FragmentTrackHelper; the view cache
 * is cleared when the view is destroyed, and loading calls go to a FragmentLoadingDelegate.
 */
package com.evrario.lib.base.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper
import com.evrario.lib.base.ui.dialog.DialogConfig
import com.evrario.lib.base.ui.dialog.DialogProvider
import com.evrario.lib.base.ui.loading.FragmentLoadingDelegate
import com.evrario.lib.base.ui.loading.LoadingFragmentSupport
import com.evrario.lib.common.dsl.setHeight
import com.evrario.lib.common.dsl.statusBarHeight
import com.evrario.lib.common.dsl.toSfView
import com.evrario.lib.common.dsl.wrapActivity
import com.evrario.lib.navigation.NavResultListener
import com.evrario.lib.navigation.onDestroySupport
import com.evrario.ui.lib.navigationbar.LeftType
import com.evrario.ui.lib.navigationbar.NavTitleModel
import com.evrario.ui.lib.navigationbar.NavigationBar

/**
 * a simple fragment with title navigation bar and contentLayout
 */
abstract class BaseNavUIFragment : Fragment(), LoadingFragmentSupport, DialogProvider, NavResultListener {

    /**
     * Called in the title branches before configureNavigationBar; overriding it lets subclasses
     * capture the bar as well.
     */
    open fun setNavigationBar(navigationBar: NavigationBar?) {
        this.navigationBar = navigationBar
    }

    private var navigationBar: NavigationBar? = null

    /**
     * Constructed with the fragment at field initialization, before any view exists.
     */
    private val loadingHelper = FragmentLoadingDelegate(this)

    private var viewCache: HashMap<Int, View>? = null

    /**
     * Subclasses override this to pick the root that onCreateView builds; here it only forwards to
     * the inherited default.
     */
    override fun getNavState(): DialogConfig = super.getNavState()

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle) {
        super.onFragmentResult(requestCode, resultCode, data)
    }

    /**
     * Final, so every subclass supplies its view through createContentView; the layout is inflated
     * with attach false, using container only for layout params, and the same inflater, container
     * and state go on to createContentView.
     */
    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = when (val navState = getNavState()) {
        is DialogConfig.NoDialogConfig -> {
            // Returned as is, so a null content view leaves the fragment without a view.
            createContentView(inflater, container, savedInstanceState)
        }
        is DialogConfig.DialogResIdConfig -> {
            inflater.inflate(R.layout.nav_fragment_title_layout, container, false).apply {
                // The cast lets removeView and addView below use ConstraintLayout; the inflated
                // root must be one, or the cast throws.
                this as ConstraintLayout
                val statusBar = findViewById<View>(R.id.statusBarView)
                // requireActivity throws when the fragment is not attached; onCreateView runs
                // while it is attached.
                statusBar.toSfView().setHeight(statusBarHeight(wrapActivity(requireActivity())))
                statusBar.setBackgroundColor(statusBar.resources.getColor(navState.resId))
                // With the bar removed, content is constrained below the status bar strip instead.
                removeView(findViewById(R.id.navigationBar))
                // Must be non-null in this and the following branches, because addView rejects a
                // null child.
                val contentView = createContentView(inflater, container, savedInstanceState)
                val contentLp = ConstraintLayout.LayoutParams(0, 0)
                contentLp.startToStart = 0
                contentLp.endToEnd = 0
                contentLp.bottomToBottom = 0
                contentLp.topToBottom = R.id.statusBarView
                addView(contentView, contentLp)
            }
        }
        is DialogConfig.DialogTitleConfig -> {
            inflater.inflate(R.layout.nav_fragment_title_layout, container, false).apply {
                this as ConstraintLayout
                val statusBar = findViewById<View>(R.id.statusBarView)
                statusBar.toSfView().setHeight(statusBarHeight(wrapActivity(requireActivity())))
                statusBar.setBackgroundColor(statusBar.resources.getColor(navState.resId))
                val navigationBar = findViewById<NavigationBar>(R.id.navigationBar)
                // The back icon resolves the activity at tap time and calls its onBackPressed;
                // resId serves as both the strip color and the bar background.
                navigationBar.configure(
                        LeftType.SingleTitleLeftType(
                                NavTitleModel(R.drawable.back,
                                        iconCallBack = {
                                            requireActivity().onBackPressed()
                                        }
                                )
                        ),
                        bgColor = navState.resId
                )
                navigationBar.titleColor = R.color.bar_title_color
                navigationBar.title = navState.title
                navigationBar.showSubTitle = false
                setNavigationBar(navigationBar)
                configureNavigationBar(navigationBar)
                val contentView = createContentView(inflater, container, savedInstanceState)
                val contentLp = ConstraintLayout.LayoutParams(0, 0)
                contentLp.startToStart = 0
                contentLp.endToEnd = 0
                contentLp.bottomToBottom = 0
                contentLp.topToBottom = R.id.navigationBar
                addView(contentView, contentLp)
            }
        }
        is DialogConfig.DialogAltTitleConfig -> {
            inflater.inflate(R.layout.nav_fragment_title_layout, container, false).apply {
                this as ConstraintLayout
                val statusBar = findViewById<View>(R.id.statusBarView)
                statusBar.toSfView().setHeight(statusBarHeight(wrapActivity(requireActivity())))
                statusBar.setBackgroundColor(statusBar.resources.getColor(navState.resId))
                val navigationBar = findViewById<NavigationBar>(R.id.navigationBar)
                // Only this branch sets the bottom line color; further down, content is tied to
                // the parent top and inserted at child index 0, so it fills the root and is drawn
                // beneath the bars.
                navigationBar.bottomLineColor = navState.resId
                navigationBar.configure(
                        LeftType.SingleTitleLeftType(
                                NavTitleModel(R.drawable.back,
                                        iconCallBack = {
                                            requireActivity().onBackPressed()
                                        }
                                )
                        ),
                        bgColor = navState.resId
                )
                navigationBar.titleColor = R.color.bar_title_color
                navigationBar.title = navState.title
                navigationBar.showSubTitle = false
                setNavigationBar(navigationBar)
                configureNavigationBar(navigationBar)
                val contentView = createContentView(inflater, container, savedInstanceState)
                val contentLp = ConstraintLayout.LayoutParams(0, 0)
                contentLp.startToStart = 0
                contentLp.endToEnd = 0
                contentLp.bottomToBottom = 0
                contentLp.topToTop = 0
                addView(contentView, 0, contentLp)
            }
        }
    }

    abstract fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?

    @Synchronized
    override fun showLoading() {
        loadingHelper.show()
    }

    @Synchronized
    override fun dismissLoading(immediate: Boolean) {
        loadingHelper.dismiss(immediate)
    }

    /**
     * The navigation destroy hook runs first, then the framework's onDestroy.
     */
    override fun onDestroy() {
        onDestroySupport()
        super.onDestroy()
    }

    /**
     * A no-op while viewCache is still null.
     */
    override fun clearViewCache() {
        viewCache?.clear()
    }

    open fun configureNavigationBar(navigationBar: NavigationBar) {

    }

    /**
     * Clearing after the view is destroyed drops references to the old hierarchy, so a later
     * onCreateView does not get stale views.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * Each tracking override calls super first, then passes the same arguments to
     * FragmentTrackHelper.
     */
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

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState)
    }

    /**
     * Kept though deprecated, so calls to the old visibility hint also reach the tracker.
     */
    @Suppress("DEPRECATION")
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser)
    }
}
