/*
 * Builds a bottom popup list from an ActionSheetDataSource. Construction creates the PopupWindow,
 * inflates the layout, wires the title, the RecyclerView adapter and the cancel button, and sizes
 * the window, all before show() is called. show() dims the activity through backgroundAlpha(0.6f)
 * and anchors the popup to the bottom of the decor view. dismiss() and the dismiss listener
 * restore alpha 1. Row clicks travel from the adapter back through onItemClick, with this sheet as
 * the first argument, and colours and corner radius come from the shared companion config.
 */
package com.evrario.lib.actionsheet

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.evrario.lib.common.dsl.SfWrapper
import com.evrario.lib.common.dsl.backgroundAlpha
import com.evrario.lib.common.dsl.screenHeight
import com.evrario.lib.common.dsl.sf
import com.evrario.lib.common.resources.dpToPx

class ActionSheet constructor(
    private val activity: Activity,
    private val dataSource: ActionSheetDataSource,
    private val onItemClick: ((actionSheet: ActionSheet, index: Int, item: ActionSheetItemModel) -> Unit)?
) {

    companion object {
        /**
         * Every sheet and every row holder read this one instance, and only a getter is exposed,
         * so they all see the default values.
         */
        private var defaultConfig: NXActionSheetConfiguration =
            NXActionSheetConfiguration()

        fun getDefaultConfig(): NXActionSheetConfiguration {
            return defaultConfig
        }
    }

    fun show() {
        activity.sf().backgroundAlpha(0.6f)
        popupWindow.showAtLocation(activity.window.decorView, Gravity.BOTTOM, 0, 0)
    }

    fun dismiss() {
        activity.sf().backgroundAlpha(1f)
        popupWindow.dismiss()
    }

    private fun setupPopupWindow() {
        popupWindow = PopupWindow(activity)
        this.popupWindow.isFocusable = true
        popupWindow.setBackgroundDrawable(BitmapDrawable())
        popupWindow.animationStyle = R.style.ActionSheet_PopupAnimations
        popupWindow.width = ViewGroup.LayoutParams.MATCH_PARENT
        // Restores full alpha however the popup closes, not only when dismiss() is called.
        popupWindow.setOnDismissListener {
            activity.sf().backgroundAlpha(1f)
        }
    }


    private fun setupContentView() {
        val popupWindowView =
            View.inflate(activity, R.layout.bottom_action_sheet_view, null)
        // Rounding applies only when a positive radius is configured, and the layout's background
        // must be a GradientDrawable or the cast throws. The array holds x/y pairs for top-left,
        // top-right, bottom-right and bottom-left, so only the top corners are rounded.
        if (defaultConfig.cornerRadiusPx > 0) {
            val rootView = popupWindowView.findViewById<ViewGroup>(R.id.actionSheetContentRootView)
            val drawable = rootView.background as GradientDrawable
            defaultConfig.cornerRadiusPx.let { radius ->
                drawable.cornerRadii =
                    floatArrayOf(radius, radius, radius, radius, 0f, 0f, 0f, 0f)
            }
            rootView.setBackgroundDrawable(drawable)
        }
        this.titleTv = popupWindowView.findViewById(R.id.actionSheetContentTitleTv)
        val lineView = popupWindowView.findViewById<View>(R.id.actionSheetContentTitleLine)
        // A null or empty topTitle hides both the title and its separator line.
        if (dataSource.topTitle.isNullOrEmpty()) {
            titleTv.visibility = View.GONE
            lineView.visibility = View.GONE
        } else {
            titleTv.visibility = View.VISIBLE
            lineView.visibility = View.VISIBLE
            titleTv.text = dataSource.topTitle
        }
        this.listRv = popupWindowView.findViewById(R.id.actionSheetContentRv)
        listRv.layoutManager = LinearLayoutManager(activity)
        // The adapter reports only the index and item, so this wrapper adds the sheet to let the
        // listener dismiss it; nothing here dismisses on a row click.
        val adapter = NXActionSheetAdapter(dataSource) { index, item ->
            onItemClick?.invoke(this, index, item)
        }
        listRv.adapter = adapter

        this.cancelTv = popupWindowView.findViewById(R.id.actionSheetContentCancelTv)
        cancelTv.setTextColor(defaultConfig.cancelColor)
        // Cancel dismisses first, which restores alpha, and then reports the click to the
        // analytics helper.
        cancelTv.setOnClickListener { view ->
            dismiss()
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
        popupWindow.contentView = popupWindowView
        updateHeight()
    }


    /**
     * Height in dp is the title allowance plus rows × 60 plus 70 for the cancel area. For example,
     * a top title and 3 rows give 61 + 180 + 70 = 311 dp, and without a title it is 250 dp. The
     * converted value is then capped at dpToPx of 0.6 × screenHeight.
     */
    private fun updateHeight() {
        val cancelItemCompensationVal = 70
        val perLineVal = cornerRadius
        // 有标题时额外留出标题行及分割线的高度
        val titleVal = if (dataSource.topTitle.isNullOrEmpty()) 0f else perLineVal + 1
        val height = dpToPx(titleVal + dataSource.titles.size * perLineVal + cancelItemCompensationVal)
        val maxHeight = screenHeight(SfWrapper(activity)) * 0.6f
        val max = maxHeight
        popupWindow.height = height.coerceAtMost(dpToPx(max))
    }

    private lateinit var popupWindow: PopupWindow
    private lateinit var cancelTv: TextView
    private lateinit var listRv: RecyclerView
    private lateinit var titleTv: TextView
    /**
     * This must stay declared above init, because properties initialize in textual order and
     * updateHeight, reached from init, would otherwise read 0f.
     */
    private val cornerRadius = 60f

    /**
     * setupPopupWindow must run first, because setupContentView sets the contentView and height of
     * the lateinit popupWindow.
     */
    init {
        setupPopupWindow()
        setupContentView()
    }

    /**
     * 两个创建ActionSheet的方法
     * 1.Builder 模式
     * 2.传递参数的方式
     */
    class Builder(bActivity: Activity) {

        private val activity: Activity

        /**
         * Starts as a fresh ActionSheetDataSource. setTitles assigns titles on the current object,
         * while setTopTitle swaps in a copy.
         */
        private var dataSource: ActionSheetDataSource

        private var onItemClickListener: ((actionSheet: ActionSheet, index: Int, item: ActionSheetItemModel) -> Unit)? =
            null

        init {
            this.activity = bActivity
            this.dataSource = ActionSheetDataSource()
        }

        fun setTitles(titles: List<ActionSheetItemModel>): Builder {
            this.dataSource.titles = titles
            return this
        }

        fun setTopTitle(topTitle: String?): Builder {
            this.dataSource = this.dataSource.copy(topTitle = topTitle)
            return this
        }

        fun setOnItemClickListener(
            onClickItemListener: (actionSheet: ActionSheet, index: Int, item: ActionSheetItemModel) -> Unit
        ): Builder {
            this.onItemClickListener = onClickItemListener
            return this
        }

        /**
         * Each call constructs a sheet, inflating and sizing it, but does not show it, and every
         * sheet built shares this builder's dataSource.
         */
        fun build(): ActionSheet {
            return ActionSheet(activity, dataSource, onItemClickListener)
        }
    }
}
