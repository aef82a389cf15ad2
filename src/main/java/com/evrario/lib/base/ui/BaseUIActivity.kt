/*
 * Base activity that builds its screen in onCreate: it sets status bar flags, applies an optional
 * density value, builds the content according to statusBarMode, and then calls initData. For every
 * mode except NoDialogConfig, it inflates status_bar_layout, which holds a status bar spacer and a
 * navigation bar. It then places the subclass layout into that layout's ConstraintLayout. Loading
 * show and dismiss calls go to a LoadingDialogManager under the activity's lock. getCachedView
 * keeps each view it finds by id, and initContentLayout relies on it after setContentView.
 */
package com.evrario.lib.base.ui

import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.evrario.lib.base.BaseCoreActivity
import com.evrario.lib.base.ui.dialog.DialogConfig
import com.evrario.lib.base.ui.dialog.DialogProvider
import com.evrario.lib.base.ui.loading.LoadingActivitySupport
import com.evrario.lib.base.ui.loading.LoadingDialogManager
import com.evrario.lib.base.ui.screen.DensityAdapter
import com.evrario.lib.common.dsl.setHeight
import com.evrario.lib.common.dsl.setStatusBarDarkOn
import com.evrario.lib.common.dsl.setTranslucent
import com.evrario.lib.common.dsl.statusBarHeight
import com.evrario.lib.common.dsl.toSfView
import com.evrario.lib.common.dsl.wrapActivity
import com.evrario.ui.lib.navigationbar.LeftType
import com.evrario.ui.lib.navigationbar.NavTitleModel
import com.evrario.ui.lib.navigationbar.NavigationBar

/**
 * # Activity 基类
 *
 * 对 Activity 进行统一的封装和处理
 */
abstract class BaseUIActivity: BaseCoreActivity(),
    LoadingActivitySupport, DialogProvider {

    /**
     * Lazy, so the DensityAdapter is only built when getDialogHelper is first called, which
     * onCreate does only when getStatusBarAlpha is non-null.
     */
    private val dialogHelperLazy = lazy {
        DensityAdapter(this)
    }

    /**
     * onCreate goes through this getter rather than the field, so an override changes which
     * adapter adaptDensity is called on.
     */
    open fun getDialogHelper(): DensityAdapter {
        return dialogHelperLazy.value
    }

    private val loadingController = LoadingDialogManager(this)

    /**
     * 手动调整屏幕密度
     */
    open fun getStatusBarAlpha(): Float? {
        // Returning null makes onCreate skip adaptDensity; a non-null value is passed to
        // adaptDensity before super.onCreate and before any layout is inflated.
        return null
    }

    /**
     * 子类必须实现此方法, 以设置 ContentView
     */
    abstract fun getLayoutId(): Int

    /**
     * 子类必须实现此方法, 以初始化数据
     */
    abstract fun initData(savedInstanceState: Bundle?)

    /**
     * Read once per initContentLayout call; the DialogConfig subtype returned picks which of the
     * four layouts is built.
     */
    open val statusBarMode: DialogConfig get() = getDialogConfig()

    /**
     * Set only in the two title modes; it stays null for NoDialogConfig and DialogResIdConfig.
     */
    private var navigationBar: NavigationBar? = null

    /**
     * Called from inside initContentLayout; an override that skips super leaves the field unset.
     */
    open fun setNavigationBar(navigationBar: NavigationBar) {
        this.navigationBar = navigationBar
    }

    /**
     * Hook that runs after the bar's back action, colors and title are set, but before the
     * subclass layout is added and before initData.
     */
    open fun onNavigationBarReady(navigationBar: NavigationBar) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The status bar is set up before super.onCreate and before any content view exists.
        setStatusBarDarkOn(wrapActivity(this))
        setTranslucent(wrapActivity(this))
        getStatusBarAlpha()?.let {
            getDialogHelper().adaptDensity(it)
        }
        super.onCreate(savedInstanceState)
        // The layout must be built before initData so that subclasses can look up their views
        // there.
        initContentLayout()
        initData(savedInstanceState)
    }

    override fun getSupportActivity() {

    }

    /**
     * 初始化视图, 可通过设置不同的 mode 来达到不同的布局模式
     */
    private fun initContentLayout() {
        // Copied to a local because an open property with a getter cannot be smart cast, and the
        // branches read config.resId and config.title.
        val config = statusBarMode
        when(config) {
            is DialogConfig.NoDialogConfig -> {
                // Plain mode: the subclass layout is the whole content view, with no spacer and no
                // navigation bar.
                setContentView(getLayoutId())
            }
            is DialogConfig.DialogResIdConfig -> {
                setContentView(R.layout.status_bar_layout)
                // The spacer is given the activity's status bar height, so anything constrained
                // below it starts under that strip.
                getCachedView(R.id.statusBarView)!!.toSfView()
                    .setHeight(statusBarHeight(wrapActivity(this)))
                // config.resId is resolved as a color resource and painted onto the spacer.
                getCachedView(R.id.statusBarView)!!.setBackgroundColor(resources.getColor(config.resId))
                val navigationBar: NavigationBar = findViewById(R.id.navigationBar)
                // This mode has no bar, so it is removed and the content is anchored to the spacer
                // instead.
                findViewById<ConstraintLayout>(R.id.content_layout).removeView(navigationBar)
                // Inflated with a null root, so the layout's own root params are dropped and
                // replaced by the ones built below.
                val contentVieww = View.inflate(this, getLayoutId(), null)
                // A width and height of 0 mean match constraints, so the content stretches between
                // the parent's sides and from its top anchor to the parent's bottom.
                val layoutParams = ConstraintLayout.LayoutParams(0, 0).apply {
                    startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                    endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                    bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                    topToBottom = R.id.statusBarView
                }
                (getCachedView(R.id.content_layout) as ConstraintLayout).addView(contentVieww, layoutParams)
            }
            is DialogConfig.DialogTitleConfig -> {
                setContentView(R.layout.status_bar_layout)
                getCachedView(R.id.statusBarView)!!.toSfView()
                    .setHeight(statusBarHeight(wrapActivity(this)))
                getCachedView(R.id.statusBarView)!!.setBackgroundColor(resources.getColor(config.resId))
                val navigationBar: NavigationBar = findViewById(R.id.navigationBar)
                navigationBar.apply {
                    configure(leftType = LeftType.SingleTitleLeftType(NavTitleModel(R.drawable.nxd_nb_left_arrow_white_auto_flip_rtl) {
                        // The left arrow runs the activity's normal back handling.
                        onBackPressed()
                    }),bgColor = config.resId)
                    titleColor = R.color.colorAccent
                    title = config.title
                    showSubTitle = false
                    setNavigationBar(this)
                    onNavigationBarReady(this)
                }
                val contentVieww = View.inflate(this, getLayoutId(), null)
                val layoutParams = ConstraintLayout.LayoutParams(0, 0).apply {
                    startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                    endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                    bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                    // Content starts under the navigation bar, so the bar and spacer stay above
                    // it.
                    topToBottom = R.id.navigationBar
                }
                (getCachedView(R.id.content_layout) as ConstraintLayout).addView(contentVieww, layoutParams)
            }
            is DialogConfig.DialogAltTitleConfig -> {
                setContentView(R.layout.status_bar_layout)
                getCachedView(R.id.statusBarView)!!.toSfView()
                    .setHeight(statusBarHeight(wrapActivity(this)))
                getCachedView(R.id.statusBarView)!!.setBackgroundColor(resources.getColor(config.resId))
                val navigationBar: NavigationBar = findViewById(R.id.navigationBar)
                navigationBar.apply {
                    // Alt mode also sets the bar's bottom line color from the same resource.
                    bottomLineColor = config.resId
                    configure(LeftType.SingleTitleLeftType(NavTitleModel(R.drawable.nxd_nb_left_arrow_white_auto_flip_rtl) {
                        onBackPressed()
                    }),bgColor = config.resId)
                    titleColor = R.color.colorAccent
                    title = config.title
                    showSubTitle = false
                    setNavigationBar(this)
                    onNavigationBarReady(this)
                }
                val contentVieww = View.inflate(this, getLayoutId(), null)
                val layoutParams = ConstraintLayout.LayoutParams(0, 0).apply {
                    startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                    endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                    bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                    // Content is pinned to the parent's top and inserted at index 0, so it spans
                    // the full height; the spacer and bar are later children and draw over it.
                    topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                }
                (getCachedView(R.id.content_layout) as ConstraintLayout).addView(contentVieww, 0, layoutParams)
            }
        }
    }

    /**
     * Both loading methods lock on the activity instance, so show and dismiss calls from different
     * threads do not interleave.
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
     * Entries are never removed here, so each id keeps the view found on its first lookup for the
     * activity's lifetime.
     */
    private val viewCache2 = hashMapOf<Int, View>()

    override fun getCachedView(id: Int): View? {
        // On a miss, the view is found with findViewById and remembered, so repeat lookups of that
        // id skip the tree search.
        return viewCache2[id] ?: let {
            val view = findViewById<View>(id)
            viewCache2[id] = view
            view
        }
    }

}
