/*
 * Builds a navigation bar by inflating a fixed layout into a ConstraintLayout and exposing
 * properties whose setters immediately update child views, looked up by id on every assignment.
 * configure takes left, middle and right descriptions, branches on each sealed subtype, and either
 * drives those setters or binds TitleContentView items whose clicks run the model callbacks.
 * Companion defaults are shared by all instances and copied into an instance only when it is
 * constructed, or read when configure's bgColor default is evaluated. Initial property values go
 * straight into backing fields, so nothing reaches the views until a setter runs, which has to
 * happen after init has inflated the layout.
 */
package com.evrario.ui.lib.navigationbar

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

class NavigationBar(context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0) :
    ConstraintLayout(context, attributeSet, defStyle) {

    /**
     * Explicit (Context, AttributeSet) overload so XML inflation, which looks this signature up
     * reflectively, finds it; Kotlin default arguments alone produce no such JVM constructor.
     */
    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    companion object {
        // Height in dp and colors as resource ids; changing these later affects only bars created,
        // or configure calls made, afterwards.
        private var defaultNaviHeightDp = 44f
        private var defaultBgColor: Int = R.color.nav_bg_default
        private var defaultBottomLineColor: Int = R.color.nav_line_default

        // 设置导航栏的默认配置
        fun setDefaults(
            naviHeightDp: Float,
            bgColor: Int,
            bottomLineColor: Int
        ) {
            defaultBgColor = bgColor
            defaultNaviHeightDp = naviHeightDp
            defaultBottomLineColor = bottomLineColor
        }

        // 设置默认导航栏高度 (DP)
        fun setDefaultNaviHeightDp(dp: Float) {
            defaultNaviHeightDp = dp
        }

        // 设置默认导航栏底部线条颜色
        fun setDefaultBottomLineColor(color: Int) {
            defaultBottomLineColor = color
        }
    }

    val defaultTitleColor = R.color.nav_title_default // 默认标题颜色

    // 导航栏高度，实时更新
    var naviHeightDp: Float = defaultNaviHeightDp
        set(naviHeightDp) {
            // The initial value is never applied to the layout; the bar is resized only when this
            // property is assigned.
            field = naviHeightDp
            // A bar not yet attached to a parent may have no layout params, so MATCH_PARENT ones
            // are created and only their height is then replaced.
            var layoutParams = getLayoutParams()
            if (layoutParams == null) {
                layoutParams = ConstraintLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            }
            layoutParams.height = dpToPx(context, naviHeightDp)
            // Reassigning the params, rather than only mutating them, makes the view request a new
            // layout so the height change appears.
            setLayoutParams(layoutParams)
        }

    // 导航背景色，实时更新
    var bgColor: Int = defaultBgColor
        set(bgColor) {
            field = bgColor
            // bgColor holds a color resource id, not an ARGB value; it is resolved here, so a raw
            // color int would be looked up as an id.
            setBackgroundColor(resources.getColor(bgColor))
        }

    // 导航栏底部线条颜色，实时更新
    var bottomLineColor: Int = defaultBottomLineColor
        set(bottomLineColor) {
            field = bottomLineColor
            // Also a resource id; the default color is not painted until this property is
            // assigned.
            findViewById<View>(R.id.navBottomLine).setBackgroundColor(resources.getColor(bottomLineColor))
        }

    // 标题文字，实时更新
    var title: String = ""
        set(title) {
            field = title
            // Re-shows the title block even after HiddenMidType or centerView hid it.
            findViewById<LinearLayout>(R.id.navTitleLl).visibility = View.VISIBLE
            findViewById<TextView>(R.id.navMainTitleTv).visibility = View.VISIBLE
            findViewById<TextView>(R.id.navMainTitleTv).text = title
        }
    // 标题文字颜色，实时更新
    var titleColor: Int = defaultTitleColor
        set(titleColor) {
            field = titleColor
            findViewById<TextView>(R.id.navMainTitleTv).setTextColor(resources.getColor(titleColor))
        }

    // 副标题标题文字，实时更新
    var subTitle: String = ""
        set(subTitle) {
            field = subTitle
            // Shows the subtitle by itself, independent of showSubTitle; setting showSubTitle to
            // false afterwards hides it again.
            findViewById<LinearLayout>(R.id.navTitleLl).visibility = View.VISIBLE
            findViewById<TextView>(R.id.navSubTitleTv).visibility = View.VISIBLE
            findViewById<TextView>(R.id.navSubTitleTv).text = subTitle
        }
    // 副标题文字颜色，实时更新
    var subTitleColor: Int = defaultTitleColor
        set(subTitleColor) {
            field = subTitleColor
            findViewById<TextView>(R.id.navSubTitleTv).setTextColor(resources.getColor(subTitleColor))
        }

    // 是否显示副标题，实时更新
    var showSubTitle: Boolean = false
        set(showSubTitle) {
            field = showSubTitle
            if (showSubTitle) {
                findViewById<TextView>(R.id.navSubTitleTv).visibility = View.VISIBLE

                // The cast requires navMainTitleTv to sit in a LinearLayout; setMargins takes
                // pixels, so the top offset is 7 px, and writing the params back applies it.
                val layoutParams = findViewById<TextView>(R.id.navMainTitleTv).layoutParams as LinearLayout.LayoutParams
                layoutParams.setMargins(0, 7, 0, 0)
                findViewById<TextView>(R.id.navMainTitleTv).layoutParams = layoutParams

            } else {
                findViewById<TextView>(R.id.navSubTitleTv).visibility = View.GONE
            }
        }
    // 标题中间位置显示view(null的时候不显示)，实时更新
    var centerView: View? = null
        set(view) {
            field = view
            // Any assignment, null included, hides the title block and shows customContainer, so
            // null leaves the middle empty.
            findViewById<LinearLayout>(R.id.navTitleLl).visibility = View.GONE
            findViewById<LinearLayout>(R.id.customContainer).visibility = View.VISIBLE
            if (view != null) {
                // A view that already has a parent cannot be added elsewhere, so it is detached
                // first; earlier views in customContainer stay, so repeated assignments add up.
                if (view.parent != null) {
                    (view.parent as ViewGroup).removeView(view)
                }
                findViewById<LinearLayout>(R.id.customContainer).addView(view)
            }
        }
    // 左侧自定义区域位置显示view(null的时候不显示)，实时更新
    var leftCustomView: View? = null
        set(view) {
            field = view
            // Same rule as centerView for the left side: the built-in navLeftLl is hidden and the
            // view is appended to navLeftContainer.
            findViewById<LinearLayout>(R.id.navLeftLl).visibility = View.GONE
            findViewById<LinearLayout>(R.id.navLeftContainer).visibility = View.VISIBLE
            if (view != null) {
                if (view.parent != null) {
                    (view.parent as ViewGroup).removeView(view)
                }
                findViewById<LinearLayout>(R.id.navLeftContainer).addView(view)
            }
        }
    // 是否显示底部线条，实时更新
    var showBottomLine: Boolean = false
        set(showBottomLine) {
            field = showBottomLine
            // The default false is not applied at construction; the layout's own visibility for
            // navBottomLine holds until this is assigned.
            if (showBottomLine) {
                findViewById<View>(R.id.navBottomLine).visibility = View.VISIBLE
            } else {
                findViewById<View>(R.id.navBottomLine).visibility = View.GONE
            }
        }


    /**
     * Applies left, middle, right and background in that order; each branch touches only its own
     * views, so anything a subtype does not set keeps the state left by earlier calls.
     */
    fun configure(
        leftType: LeftType,
        midType: MidType = MidType.HiddenMidType(),
        rightType: NavTitleState = NavTitleState.EmptyTitle(),
        bgColor: Int = defaultBgColor
    ) {
        // 左侧双图文按钮
        when (leftType) {
            is LeftType.DualTitleLeftType -> {
                // With fewer than two items, items[1] throws IndexOutOfBoundsException; extra
                // items are ignored.
                findViewById<TitleContentView>(R.id.navLeftMainTcv).bind(leftType.items[0])
                findViewById<TitleContentView>(R.id.navLeftSubTcv).bind(leftType.items[1])
                // A click runs the model's callback when set, then reports the view to the
                // auto-track helper; setOnClickListener replaces any listener from an earlier
                // configure.
                findViewById<TitleContentView>(R.id.navLeftMainTcv).setOnClickListener {
                    leftType.items[0].iconCallBack?.invoke()
                    SensorsDataAutoTrackHelper.trackViewOnClick(it)
                }
                findViewById<TitleContentView>(R.id.navLeftSubTcv).setOnClickListener {
                    leftType.items[1].iconCallBack?.invoke()
                    SensorsDataAutoTrackHelper.trackViewOnClick(it)
                }
            }
            // 左侧单图文按钮
            is LeftType.SingleTitleLeftType -> {
                // Only the main slot is bound; navLeftSubTcv keeps whatever state it already had.
                findViewById<TitleContentView>(R.id.navLeftMainTcv).bind(leftType.item)
                findViewById<TitleContentView>(R.id.navLeftMainTcv).setOnClickListener {
                    leftType.item.iconCallBack?.invoke()
                    SensorsDataAutoTrackHelper.trackViewOnClick(it)
                }
            }
            // 左侧自定义View
            is LeftType.CustomViewLeftType -> {
                // Goes through the leftCustomView setter, which hides the standard left items.
                leftCustomView = leftType.view
            }
        }

        when (midType) {
            // 单标题
            is MidType.TitleMidType -> {
                // Set first so a subtitle shown by an earlier configure is hidden.
                showSubTitle = false
                title = midType.title
                titleColor = midType.titleColor
            }
            // 双标题
            is MidType.TitleSubtitleMidType -> {
                // showSubTitle adds the main title's top margin first; subTitle then fills the
                // second line.
                showSubTitle = true
                title = midType.title
                subTitle = midType.subTitle
                titleColor = midType.titleColor
                subTitleColor = midType.subTitleColor
            }
            // 自定义中间 View
            is MidType.CenterViewMidType -> {
                centerView = midType.view
            }
            // 不显示标题
            is MidType.HiddenMidType -> {
                // Only hides the title block; a customContainer shown earlier by centerView stays
                // visible.
                findViewById<LinearLayout>(R.id.navTitleLl).visibility = View.GONE
            }
        }

        when (rightType) {
            is NavTitleState.MultiTitle -> {
                // getTitles() must return a non-null list with two entries, or the !! or the
                // indexing throws.
                findViewById<TitleContentView>(R.id.navRightMainTcv).bind(rightType.getTitles()!![0])
                findViewById<TitleContentView>(R.id.navRightSubTcv).bind(rightType.getTitles()!![1])
                findViewById<TitleContentView>(R.id.navRightMainTcv).setOnClickListener {
                    // The list is fetched again at click time, so the callback comes from whatever
                    // getTitles() returns then.
                    rightType.getTitles()!![0].iconCallBack?.invoke()
                    SensorsDataAutoTrackHelper.trackViewOnClick(it)
                }
                findViewById<TitleContentView>(R.id.navRightSubTcv).setOnClickListener {
                    rightType.getTitles()!![1].iconCallBack?.invoke()
                    SensorsDataAutoTrackHelper.trackViewOnClick(it)
                }
            }

            is NavTitleState.SingleTitle -> {
                // getTitle() must be non-null here and again when clicked, where it is read
                // afresh.
                findViewById<TitleContentView>(R.id.navRightMainTcv).bind(rightType.getTitle()!!)
                findViewById<TitleContentView>(R.id.navRightMainTcv).setOnClickListener {
                    rightType.getTitle()!!.iconCallBack?.invoke()
                    SensorsDataAutoTrackHelper.trackViewOnClick(it)
                }
            }

            is NavTitleState.EmptyTitle -> {
                // Both right slots are hidden; any other NavTitleState leaves the right side as it
                // was.
                findViewById<TitleContentView>(R.id.navRightMainTcv).visibility = View.GONE
                findViewById<TitleContentView>(R.id.navRightSubTcv).visibility = View.GONE
            }

            else -> {
            }
        }

        // Goes through the setter so the background is painted; this is needed because the
        // parameter shadows the property.
        this.bgColor = bgColor;
    }

    init {
        // Attaches the layout's children to the bar; declared after every property, it runs last,
        // and because initializers skip setters no lookup happens before it.
        inflate(context, R.layout.navigation_bar, this)
    }
}
