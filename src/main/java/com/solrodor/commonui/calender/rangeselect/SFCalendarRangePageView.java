/*
 * Shows one month of calendar cells in a grid and passes taps on enabled cells to every registered
 * listener. The constructor inflates the layout and attaches a grid adapter. setData copies the
 * year, month and neighbouring months from a page data object, keeps its cell list and hands that
 * list to the adapter through refreshGrid. A click reads its cell from the clicked view's tag, so
 * a view without a tag, or a disabled cell, notifies no one.
 */
package com.solrodor.commonui.calender.rangeselect;

import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.solrodor.commonui.CommonUiRes;

import java.util.ArrayList;
import java.util.List;

/**
 * 单月日期页面
 */

public class SFCalendarRangePageView extends LinearLayout {
    private GridView gridView;
    private SFCalendarRangeDataAdapter adapter;
    private List<SFCalendarRangeCell> cells;
    private List<OnCellClickListener> cellClickListeners = new ArrayList<>();

    private Context context;

    public SFCalendarRangePageView(Context context) {
        super(context);

        this.context = context;
        initView();
    }

    /**
     * A listener equal to one already registered is ignored, so each listener is called at most
     * once per click.
     */
    public void addCellClickListener(OnCellClickListener cellClickListener) {
        if (!cellClickListeners.contains(cellClickListener)) {
            cellClickListeners.add(cellClickListener);
        }
    }

    public void setHighlightResource(int highlightResid, int textDayColor){
        adapter.setHighLightResid(highlightResid, textDayColor);
    }

    /**
     * Description: 设置当前页数据源
     */

    public void setData(SFCalendarRangePageData data) {
        pageYear = data.year;
        pageMonth = data.month;
        prevMonth = data.prevMonth;
        nextMonth = data.nextMonth;
        // Keeps the page data's own list rather than a copy, and refreshGrid passes this same list
        // to the adapter.
        cells = data.cells;
        refreshGrid();
    }

    /**
     * Description: 清除数据
     */

    public void clearData() {
        cells = null;
        // Clears both the held list and the adapter's, so refreshGrid passes null until setData
        // runs again.
        adapter.setGroup((List<SFCalendarRangeCell>) null);
    }

    /*初始化布局*/
    public void initView() {
        // Inflates into this view itself, so the grid lookup below must come after it.
        View.inflate(context, CommonUiRes.LayoutRes.calendarRangePage, this);
        gridView = this.findViewById(CommonUiRes.IdRes.calendarGrid);
        // A transparent selector hides the grid's default press highlight.
        gridView.setSelector(android.R.color.transparent);
        adapter = new SFCalendarRangeDataAdapter(context);
        gridView.setAdapter(adapter);
        adapter.setOnItemClickListener(itemClickListener);
    }

    public void refreshGrid(){
        adapter.setGroup(cells);
    }

    private int pageYear;           //当前年
    private int pageMonth;          //当前月
    private int prevMonth;          //上月
    private int nextMonth;          //下月

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SFCalendarRangeCell cell = (SFCalendarRangeCell)v.getTag();
            // Taps on untagged or disabled cells are dropped, but the click is still tracked
            // below.
            if (cell != null  && cell.isEnable) {
                notifyCellClicked(cell);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    private void notifyCellClicked(SFCalendarRangeCell cell) {
        for (OnCellClickListener l : cellClickListeners) {
            l.onCellClick(cell);
        }
    }

    //日期点击事件
    public interface OnCellClickListener {
        void onCellClick(SFCalendarRangeCell clickedCell);
    }

}
