/*
 * Shows one month as a grid backed by SFCalendarDataAdapter. setData copies a MonthData into
 * fields and hands its cell list to the adapter; clear empties the grid when the pager drops the
 * page. Tapping an enabled cell marks it selected and passes it to every registered
 * OnCellClickListener, which is how SFCalendarAdapter moves the selection.
 */
package com.solrodor.commonui.calender;

import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.solrodor.commonui.CommonUiRes;

import java.util.ArrayList;
import java.util.List;

/**
 * 展示每个月的日历
 *
 */

public class SFCalendarPageView extends LinearLayout {

    private int year;

    private int month;

    private int prevMonth;

    private int nextMonth;

    /**
     * Same list object as the MonthData in SFCalendarAdapter's cache, so flags changed there show
     * after the next refresh.
     */
    private List<SFCalendarCell> cells;

    private SFCalendarDataAdapter dataAdapter;
    private List<OnCellClickListener> cellListeners = new ArrayList<OnCellClickListener>();
    private GridView gridView;
    private Context context;

    public SFCalendarPageView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    /**
     * A listener added twice is kept once, so it is called only once per click.
     */
    public void addCellListener(OnCellClickListener listener) {
        if (!cellListeners.contains(listener)) {
            cellListeners.add(listener);
        }
    }

    public void setHighLightResid(int highlightResid,int defaultResid) {
        dataAdapter.setHighLightResid(highlightResid,defaultResid);
    }

    public void setData(MonthData monthData) {
        this.year = monthData.year;
        this.month = monthData.month;
        this.prevMonth = monthData.previousMonth;
        this.nextMonth = monthData.nextMonth;
        this.cells = monthData.cells;
        refresh();
    }

    public void clear() {
        this.cells = null;
        dataAdapter.setGroup((List<SFCalendarCell>) null);
    }

    /**
     * Runs from the constructor. It must run before setHighLightResid or setData, since it creates
     * dataAdapter.
     */
    public void init() {
        View view = View.inflate(context, CommonUiRes.LayoutRes.calendar_page, this);
        gridView = (GridView) view.findViewById(CommonUiRes.IdRes.calendar_grid);

        // A transparent selector hides the grid's own press highlight; the selection is drawn by
        // tile backgrounds instead.
        gridView.setSelector(android.R.color.transparent);
        dataAdapter = new SFCalendarDataAdapter(context);
        gridView.setAdapter(dataAdapter);
        dataAdapter.setOnItemClickListener(cellClickListener);
    }

    public void refresh() {
        dataAdapter.setGroup(cells);
    }

    private OnClickListener cellClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The cell comes from the tag set in getView. Untagged or disabled tiles are ignored,
            // though the tracking call still runs.
            SFCalendarCell cell = (SFCalendarCell) v.getTag();
            if (cell != null && cell.isEnable) {
                // Marks the cell before listeners run. SFCalendarAdapter then re-marks every cell
                // of the month from the shared selection.
                cell.isSelected = true;
                notifyCellClick(cell);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    private void notifyCellClick(SFCalendarCell cell) {
        for (OnCellClickListener listener : cellListeners) {
            listener.onCellClick(cell);
        }
    }

    public interface OnCellClickListener {
        void onCellClick(SFCalendarCell cell);
    }
}
