/*
 * Builds the calendar widget: a header with the month title, arrows, year and month areas and an
 * optional clear button, over a ViewPager of months from SFCalendarAdapter. The constructor reads
 * today's date, inflates the views and has the adapter select today, which scrolls the pager to
 * position 500. onPageSelected keeps the adapter's centre position in step with the pager,
 * retitles the header and limits swipe direction at the configured start and end months. Date
 * listeners are registered both here, for the clear button, and with the adapter, for cell clicks.
 */
package com.solrodor.commonui.calender;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.solrodor.commonui.CommonUiRes;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 自定义日历View
 *
 */

public class SFCalendarView extends LinearLayout implements ViewPager.OnPageChangeListener {

    private SFCalendarViewPager viewPager;
    private ImageView prevArrow;
    private ImageView nextArrow;
    private TextView monthText;
    private TextView todayText;
    private TextView weekText;
    private RelativeLayout clearContainer;
    private TextView clearText;
    private LinearLayout yearContainer;
    private LinearLayout monthContainer;
    private OnHeaderClickListener listener;
    private SFCalendarAdapter pagerAdapter;
    /**
     * Last page reported by onPageSelected; the arrows move one page from here.
     */
    private int currentPosition;
    /**
     * Start and end months compared in onPageSelected. On the start month only right swipes are
     * allowed, and on the end month only left swipes.
     */
    private int startYear;
    private int startMonth;
    private int startDay;
    private int endYear;
    private int endMonth;
    private int defaultResid;
    private int highLightResid;
    /**
     * Passed to the adapter as its date range; -1 means no bound.
     */
    private long minTime;
    private long maxTime;
    private int todayYear;
    private int todayMonth;
    private int todayDay;
    private Context context;
    /**
     * Listeners told of onClear. The same listeners are also added to the adapter for date
     * selection.
     */
    private List<SFCalendarAdapter.OnDateChangeListener> calendarListeners = new ArrayList<SFCalendarAdapter.OnDateChangeListener>();
    private boolean clearEnabled = false;

    public SFCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // initDefaults runs first because initViews reads today's date, the resource ids and the
        // range from it.
        initDefaults();
        initViews();
    }

    private void initViews() {
        View view = View.inflate(context, CommonUiRes.LayoutRes.calendar_view, this);
        clearContainer = (RelativeLayout)view.findViewById(CommonUiRes.IdRes.clear_container);
        clearText = (TextView)view.findViewById(CommonUiRes.IdRes.clear_text);
        viewPager = (SFCalendarViewPager)view.findViewById(CommonUiRes.IdRes.calendar_pager);
        todayText = (TextView)view.findViewById(CommonUiRes.IdRes.today_text);
        prevArrow = (ImageView)view.findViewById(CommonUiRes.IdRes.prev_arrow);
        yearContainer = (LinearLayout)view.findViewById(CommonUiRes.IdRes.year_container);
        weekText = (TextView)view.findViewById(CommonUiRes.IdRes.week_text);
        nextArrow = (ImageView)view.findViewById(CommonUiRes.IdRes.next_arrow);
        monthContainer = (LinearLayout)view.findViewById(CommonUiRes.IdRes.month_container);
        monthText = (TextView)view.findViewById(CommonUiRes.IdRes.month_title);

        // The adapter keeps this view so selectDate can scroll the pager through setCurrentPage.
        pagerAdapter = new SFCalendarAdapter(this.context,this);

        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);

        yearContainer.setOnClickListener(clickListener);
        monthContainer.setOnClickListener(clickListener);
        prevArrow.setOnClickListener(clickListener);
        nextArrow.setOnClickListener(clickListener);

        // Selects today, which scrolls to position 500 and fills that month and its neighbours.
        // startMonth and startDay then record today.
        pagerAdapter.selectDate(todayYear, todayMonth, todayDay);
        this.startMonth = todayMonth;
        this.startDay = todayDay;
        pagerAdapter.setHighLightResid(highLightResid,defaultResid);
        pagerAdapter.setDateRange(minTime, maxTime);
    }

    private void initDefaults() {
        Calendar calendar = Calendar.getInstance();
        todayYear = calendar.get(Calendar.YEAR);
        todayMonth = calendar.get(Calendar.MONTH) + 1;
        todayDay = calendar.get(Calendar.DAY_OF_MONTH);
        highLightResid = CommonUiRes.DrawableRes.cell_selected_bg;
        defaultResid = CommonUiRes.DrawableRes.cell_default_bg;
        maxTime = -1;
        minTime = -1;
        // Position 500 is the current month in SFCalendarAdapter.
        currentPosition = 500;
    }
    /**
     * Passing true shows the clear button and wires it up. Passing false only records the flag and
     * does not hide a button already shown.
     */
    public void setClearEnable(boolean enable) {
        clearEnabled = enable;
        if(clearEnabled){
            clearContainer.setVisibility(View.VISIBLE);
            clearText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearSelection();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    /**
     * Only notifies onClear. The adapter's selected cell is left as it was.
     */
    private void clearSelection(){
        if(calendarListeners != null && calendarListeners.size() >0){
            for (SFCalendarAdapter.OnDateChangeListener dateSelectListener : calendarListeners) {
                dateSelectListener.onClear();
            }
        }
    }

    /**
     * Called by SFCalendarAdapter.selectDate to jump to a month's page.
     */
    public void setCurrentPage(int position){
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The adapter's centre is updated first, so a later cell click refreshes the pages around
        // the visible one.
        pagerAdapter.setCenterPosition(position);
        currentPosition = position;
        // Builds and caches the month if the pager has not done so yet. The title shows the year
        // and the 1-based month.
        MonthData monthData = pagerAdapter.getMonthData(position);
        monthText.setText(monthData.year + "年 " + monthData.month + "月");
        // The start month is checked before the end month, so if both are the same month, only
        // right swipes are allowed.
        if (monthData.year == startYear && monthData.month == startMonth) {
            viewPager.setScrollType(SFCalendarViewPager.ScrollType.RIGHT_ONLY);
            nextArrow.setVisibility(View.INVISIBLE);
        }else if (monthData.year == endYear && monthData.month == endMonth) {
            viewPager.setScrollType(SFCalendarViewPager.ScrollType.LEFT_ONLY);
            prevArrow.setVisibility(View.INVISIBLE);
        }else {
            viewPager.setScrollType(SFCalendarViewPager.ScrollType.BOTH);
            prevArrow.setVisibility(View.VISIBLE);
            nextArrow.setVisibility(View.VISIBLE);
        }
    }

    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == yearContainer) {
                if (listener != null) {
                    listener.onYearClick(yearContainer);
                }
            } else if (v == monthContainer) {
                if (listener != null) {
                    listener.onMonthClick(monthContainer);
                }
            } else if (v == prevArrow) {
                // Moving by one page makes the ViewPager call onPageSelected, which updates
                // currentPosition and the header.
                viewPager.setCurrentItem(currentPosition - 1);
            } else if (v == nextArrow) {
                viewPager.setCurrentItem(currentPosition + 1);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * The listener hears both a chosen date (from the adapter) and the clear button.
     */
    public void addOnDateChangeListener(SFCalendarAdapter.OnDateChangeListener listener) {
        calendarListeners.add(listener);
        pagerAdapter.addDateListener(listener);
    }

    public void setOnSFCalendarClickListener(OnHeaderClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives taps on the header's year and month areas; the arrows are handled inside this view.
     */
    public interface OnHeaderClickListener {
        void onYearClick(View view);

        void onMonthClick(View view);
    }
}
