/*
 * A month-by-month calendar for picking a single day or a date range, with header navigation and a
 * confirm button. initDefaults must run before initViews, because it sets today's date, the
 * default drawables, start and end times of -1 and a currentPage of 500, and initViews passes
 * these values to the range adapter. Each page change goes through onPageSelected, which gives the
 * adapter the new centre page and updates the header from that page's month data. It also limits
 * swiping and hides a button at the minimum and maximum months. Confirm reads the start cell from
 * the adapter, and for a range the end cell as well, and passes them to the listener.
 */
package com.solrodor.commonui.calender.rangeselect;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.solrodor.commonui.CommonUiRes;
import com.solrodor.commonui.DensityUtil;

import java.util.Calendar;

/**
 * Description:日历
 */

public class SFCalendarRangeView extends LinearLayout implements ViewPager.OnPageChangeListener {
    //日历
    private SFCalendarRangeViewPager viewPager;
    //头部
    private TextView prevMonthText;        //左月
    private TextView nextMonthText;        //右月
    private TextView titleText;            //当月
    private LinearLayout prevButton;       //上月
    private LinearLayout nextButton;       //下月
    //底部
    private TextView confirmButton;        //确认按钮
    private int todayDay;               //今日
    private int todayMonth;             //当月
    private int todayYear;              //当年
    private long startTime;             //选中起始时间
    private long endTime;               //选中结束时间
    private int maxMonth;               //翻页的最大月
    private int maxYear;                //翻页的最大年
    private int minMonth;               //翻页的最小月
    private int minDay;                 //本地最小日
    private int minYear;                //翻页的最小年
    private int highlightColor;         //高亮颜色
    private int rangeColor;             //间隔中颜色
    private SFCalendarRangeAdapter rangeAdapter;   //适配器
    private OnCalendarRangeSelectListener selectListener;  //确定回调
    /**
     * Tracks the pager's selected page, and the header buttons move relative to it. It stays 500
     * until the first onPageSelected call.
     */
    private int currentPage;                               //当前页码

    private Context context;

    public SFCalendarRangeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        initDefaults();
        initViews();
    }

    /**
     * Description: 初始化布局
     */

    private void initViews() {
        View.inflate(context, CommonUiRes.LayoutRes.calendarRangeView, this);

        viewPager = findViewById(CommonUiRes.IdRes.calendarViewPager);

        prevMonthText = findViewById(CommonUiRes.IdRes.prevMonthText);

        prevButton = findViewById(CommonUiRes.IdRes.prevMonthButton);

        nextMonthText = findViewById(CommonUiRes.IdRes.nextMonthText);

        nextButton = findViewById(CommonUiRes.IdRes.nextMonthButton);

        titleText = findViewById(CommonUiRes.IdRes.titleText);

        confirmButton = findViewById(CommonUiRes.IdRes.confirmButton);

        rangeAdapter = new SFCalendarRangeAdapter(context, this);
        viewPager.setAdapter(rangeAdapter);
        viewPager.setOnPageChangeListener(this);

        prevButton.setOnClickListener(navigationClickListener);
        nextButton.setOnClickListener(navigationClickListener);


        rangeAdapter.setSelectedRange(todayYear, todayMonth, todayDay,0, 0, 0);
        minMonth = todayMonth;
        minDay = todayDay;
        // highlightColor and rangeColor hold drawable resource ids from initDefaults, not colour
        // values.
        rangeAdapter.updatePages(highlightColor, rangeColor);

        // startTime and endTime are still the -1 that initDefaults set.
        rangeAdapter.setRange(startTime, endTime);
        // 每页高度为六行日期加上边距
        LayoutParams p = (LayoutParams) viewPager.getLayoutParams();
        // Each of the six rows is one seventh of the screen width. On a 1080px-wide screen, 1080/7
        // is 154 after integer division, so the rows take 924px before the 10dp margin is added.
        p.height = (DensityUtil.getScreenWidth(context) / 7) * 6  + DensityUtil.dip2px(context, 10.0f);
        viewPager.setLayoutParams(p);

        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectListener != null) {
                    // A single selection reports the start cell and zeros as the end date. Only a
                    // range reads getEndCell for the end fields.
                    if (rangeAdapter.isSingleSelected()) {
                        selectListener.onRangeSelected(rangeAdapter.isSingleSelected(), rangeAdapter.getStartCell().year,
                                rangeAdapter.getStartCell().month, rangeAdapter.getStartCell().day, 0, 0, 0);
                    } else {
                        selectListener.onRangeSelected(rangeAdapter.isSingleSelected(), rangeAdapter.getStartCell().year,
                                rangeAdapter.getStartCell().month, rangeAdapter.getStartCell().day,
                                rangeAdapter.getEndCell().year,
                                rangeAdapter.getEndCell().month,
                                rangeAdapter.getEndCell().day);
                    }
                }
                // The click is tracked even when no listener is set.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

    }

    private OnClickListener navigationClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each button moves one page from currentPage. The pager then calls onPageSelected,
            // which updates currentPage.
            if (v == prevButton) {
                viewPager.setCurrentItem(currentPage - 1);

            } else if (v == nextButton) {
                viewPager.setCurrentItem(currentPage + 1);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Description: 日历初始化
     */

    private void initDefaults() {
        //当前日期设置
        this.todayYear = Calendar.getInstance().get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to get months 1 to 12, which the header text
        // uses.
        this.todayMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
        this.todayDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        this.highlightColor = CommonUiRes.DrawableRes.rangeHighlight;
        this.rangeColor = CommonUiRes.DrawableRes.rangeBackground;
        // -1 is the start and end that initViews passes to the adapter's setRange.
        this.endTime = -1;
        this.startTime = -1;
        this.currentPage = 500;
    }

    public void setOnCalendarRangeSelectListener(OnCalendarRangeSelectListener listener) {
        this.selectListener = listener;
    }

    /**
     * Description: 设置滚动范围
     */

    public void setMaxRange(int maxRange) {
        // Forwards the day limit to the adapter, and this view keeps no copy of it.
        rangeAdapter.setMaxRangeDays(maxRange);

    }

    /**
     * Description: 手动设置页
     */

    public void setCurrentPage(int position){
        // If the page changes, the pager calls onPageSelected, which refreshes the header and the
        // swipe limits.
        viewPager.setCurrentItem(position);
    }

    /**
     * Description: ViewPager滚动
     */

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        rangeAdapter.setCenterPosition(position);
        currentPage = position;
        // The header shows the month numbers from this page data with the month and year suffixes.
        SFCalendarRangePageData data = rangeAdapter.getMonthData(position);

        prevMonthText.setText(data.prevMonth + "月");
        nextMonthText.setText(data.nextMonth + "月");
        titleText.setText(data.year + "年"+" "+data.month + "月");

        // At the minimum month only RIGHT_ONLY swiping is allowed and the next button is hidden.
        // At the maximum month only LEFT_ONLY is allowed and the previous button is hidden. Both
        // buttons are shown again only when a middle month is selected.
        if (data.year == minYear && data.month == minMonth) {
            viewPager.setScrollType(SFCalendarRangeViewPager.ScrollType.RIGHT_ONLY);
            nextButton.setVisibility(View.INVISIBLE);
        } else if (data.year == maxYear && data.month == maxMonth) {
            viewPager.setScrollType(SFCalendarRangeViewPager.ScrollType.LEFT_ONLY);
            prevButton.setVisibility(View.INVISIBLE);
        } else {
            viewPager.setScrollType(SFCalendarRangeViewPager.ScrollType.BOTH);
            nextButton.setVisibility(View.VISIBLE);
            prevButton.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Description: 日历监听回调
     */

    public interface OnCalendarRangeSelectListener {
        /**
         * For a single day, endYear, endMonth and endDay arrive as zero.
         */
        void onRangeSelected( boolean singleDay, int startYear, int startMonth, int startDay,
                              int endYear, int endMonth, int endDay);
    }

}
