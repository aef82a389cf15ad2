/*
 * Base activity that builds its window in onCreate from the DialogConfig returned by
 * getActivityNavState. The result is either the subclass layout alone, or the shared bar_root
 * layout with a sized and tinted status bar strip, an optional configured NavigationBar, and the
 * subclass layout inflated into the root ConstraintLayout. onCreate applies status bar styling and
 * optional density adaptation before super.onCreate, then builds the layout, then calls
 * initContent, so subclasses find their views already attached there. Views looked up through
 * findViewCached stay in a lazily created map, and loading show and dismiss go to a
 * LoadingDialogManager under the activity's monitor.
 */
package com.evrario.lib.base.ui

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.evrario.lib.base.ui.dialog.DialogConfig
import com.evrario.lib.base.ui.dialog.DialogProvider
import com.evrario.lib.base.ui.loading.LoadingActivitySupport
import com.evrario.lib.base.ui.loading.LoadingDialogManager
import com.evrario.lib.base.ui.screen.DensityAdapter
import com.evrario.lib.common.dsl.setStatusBarDarkOn
import com.evrario.lib.common.dsl.setTranslucent
import com.evrario.lib.common.dsl.statusBarHeight
import com.evrario.lib.common.dsl.setHeight
import com.evrario.lib.common.dsl.toSfView
import com.evrario.lib.common.dsl.wrapActivity
import com.evrario.ui.lib.navigationbar.LeftType
import com.evrario.ui.lib.navigationbar.NavTitleModel
import com.evrario.ui.lib.navigationbar.NavigationBar

abstract class BaseNavUIActivity : AppCompatActivity(), LoadingActivitySupport, DialogProvider {

    /**
     * Built only on the first getStatusBarController call; onCreate reaches that call only when
     * getStatusBarAlpha returns non-null.
     */
    private val statusBarController = lazy {
        DensityAdapter(this)
    }

    /**
     * Called by the title branches before configureNavigationBar, so an override sees the bar
     * before the subclass hook does.
     */
    open fun setNavigationBar(navigationBar: NavigationBar?) {
        this.navigationBar = navigationBar
    }

    private var navigationBar: NavigationBar? = null
    private var statusBarAlpha: Float? = null

    /**
     * Selects the applyNavState branch; the default title config gives the bar layout with a back
     * button and a title.
     */
    open fun getActivityNavState(): DialogConfig = DialogConfig.DialogTitleConfig()

    /**
     * Null until the first findViewCached call and never cleared here, so entries live as long as
     * the activity.
     */
    private var viewCache: HashMap<Int, View>? = null

    private val loadingHelper = LoadingDialogManager(this)
    /**
     * A non-null value is handed to adaptDensity in onCreate before super.onCreate; null skips
     * that step entirely.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    open fun getStatusBarAlpha(): Float? = statusBarAlpha

    abstract fun getContentLayoutId(): Int

    /**
     * Synchronized on the activity instance, so show and dismiss from different threads reach the
     * manager one at a time.
     */
    @Synchronized
    override fun showLoading() {
        loadingHelper.show()
    }

    @Synchronized
    override fun dismissLoading(immediate: Boolean) {
        loadingHelper.dismiss(immediate)
    }

    /**
     * 重写布局、参数操作
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Window styling and density adaptation run before super.onCreate; the layout is built
        // after it and before initContent, which can therefore look up content views.
        wrapActivity(this).setStatusBarDarkOn()
        wrapActivity(this).setTranslucent()
        getStatusBarAlpha()?.apply {
            getStatusBarController().adaptDensity(this)
        }
        super.onCreate(savedInstanceState)
        applyNavState()
        initContent(savedInstanceState)
    }


    /**
     * Checks the map first, then falls back to findViewById and stores the result; for example,
     * two calls with R.id.statusBarView search the hierarchy only once.
     */
    open fun findViewCached(id: Int): View {
        val cache = viewCache ?: HashMap<Int, View>().also { viewCache = it }
        return cache[id] ?: findViewById<View>(id).also {
            cache[id] = it
        }
    }

    private fun applyNavState() {
        when (val navState = getActivityNavState()) {
            is DialogConfig.NoDialogConfig -> {
                setContentView(getContentLayoutId())
            }
            is DialogConfig.DialogResIdConfig -> {
                setContentView(R.layout.bar_root)
                // The strip's height becomes the status bar height, and its color comes from
                // navState.resId read as a color resource.
                findViewCached(R.id.statusBarView).toSfView().setHeight(statusBarHeight(wrapActivity(this)))
                findViewCached(R.id.statusBarView).setBackgroundColor(
                    resources.getColor(navState.resId)
                )
                // Looked up without the cache, so the bar removed on the next line never becomes a
                // cached entry.
                val navigationBar = findViewById<NavigationBar>(R.id.navigationBar)
                findViewById<ConstraintLayout>(R.id.root).removeView(navigationBar)
                val content = View.inflate(this, getContentLayoutId(), null)
                // Zero width and height with start, end and bottom tied to the parent (id 0)
                // stretch the content between the parent edges and the view named in topToBottom.
                val contentLp = ConstraintLayout.LayoutParams(0, 0)
                contentLp.startToStart = 0
                contentLp.endToEnd = 0
                contentLp.bottomToBottom = 0
                contentLp.topToBottom = R.id.statusBarView
                (findViewCached(R.id.root) as ConstraintLayout).addView(content, contentLp)
                Unit
            }
            is DialogConfig.DialogTitleConfig -> {
                setContentView(R.layout.bar_root)
                findViewCached(R.id.statusBarView).toSfView().setHeight(statusBarHeight(wrapActivity(this)))
                findViewCached(R.id.statusBarView).setBackgroundColor(
                    resources.getColor(navState.resId)
                )
                val navigationBar = findViewById<NavigationBar>(R.id.navigationBar)
                // The back icon calls onBackPressed when tapped; resId is used both for the strip
                // color and the bar background.
                navigationBar.configure(
                    LeftType.SingleTitleLeftType(NavTitleModel(R.drawable.back, iconCallBack = {
                        onBackPressed()
                    })),
                    bgColor = navState.resId
                )
                navigationBar.titleColor = R.color.bar_title_color
                navigationBar.title = navState.title
                navigationBar.showSubTitle = false
                // Stored before configureNavigationBar runs, so the subclass hook can already rely
                // on the field.
                setNavigationBar(navigationBar)
                configureNavigationBar(navigationBar)
                val content = View.inflate(this, getContentLayoutId(), null)
                val contentLp = ConstraintLayout.LayoutParams(0, 0)
                contentLp.startToStart = 0
                contentLp.endToEnd = 0
                contentLp.bottomToBottom = 0
                contentLp.topToBottom = R.id.navigationBar
                (findViewCached(R.id.root) as ConstraintLayout).addView(content, contentLp)
                Unit
            }
            is DialogConfig.DialogAltTitleConfig -> {
                setContentView(R.layout.bar_root)
                findViewCached(R.id.statusBarView).toSfView().setHeight(statusBarHeight(wrapActivity(this)))
                findViewCached(R.id.statusBarView).setBackgroundColor(
                    resources.getColor(navState.resId)
                )
                val navigationBar = findViewById<NavigationBar>(R.id.navigationBar)
                navigationBar.bottomLineColor = navState.resId
                navigationBar.configure(
                    LeftType.SingleTitleLeftType(NavTitleModel(R.drawable.back, iconCallBack = {
                        onBackPressed()
                    })),
                    bgColor = navState.resId
                )
                navigationBar.titleColor = R.color.bar_title_color
                navigationBar.title = navState.title
                navigationBar.showSubTitle = false
                setNavigationBar(navigationBar)
                configureNavigationBar(navigationBar)
                val content = View.inflate(this, getContentLayoutId(), null)
                val contentLp = ConstraintLayout.LayoutParams(0, 0)
                contentLp.startToStart = 0
                contentLp.endToEnd = 0
                contentLp.bottomToBottom = 0
                // The top is tied to the parent top instead of the bar, so content spans the whole
                // root; index 0 in addView puts it first in child order, drawing it beneath both
                // bars.
                contentLp.topToTop = 0
                (findViewCached(R.id.root) as ConstraintLayout).addView(content, 0, contentLp)
                Unit
            }
        }
    }

    /**
     * 初始化操作。
     */
    abstract fun initContent(savedInstanceState: Bundle?)


    /**
     * 配置 NavigationBar
     */
    open fun configureNavigationBar(navigationBar: NavigationBar) {

    }

    /**
     * Open so subclasses can supply another adapter; the default is the lazily built instance.
     */
    open fun getStatusBarController(): DensityAdapter {
        return statusBarController.value
    }

    override fun getSupportActivity() {

    }

}
