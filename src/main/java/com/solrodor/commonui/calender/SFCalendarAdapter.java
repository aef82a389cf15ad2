/*
 * Backs a ViewPager of 1000 month pages with only four reused page views. Position 500 is the
 * current month, and each step away moves one month forward or back. Month grids are built lazily
 * by buildMonth and cached by position in monthCache. Before a cached month is shown again,
 * markCellStates re-marks it against the shared selectedCell and today's date. Views are picked by
 * position modulo four, and pagePositions records which position each view holds, so a late
 * destroyItem for a reused view does nothing. A cell click updates selectedCell, redraws the
 * centre page and its two neighbours, then tells the date listeners.
 */
package com.solrodor.commonui.calender;

import android.content.Context;
import android.util.MonthDisplayHelper;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * 自定义日历Adapter
 *
 */

public class SFCalendarAdapter extends PagerAdapter implements
        SFCalendarPageView.OnCellClickListener {

    /**
     * Position of the page the pager shows, pushed in by SFCalendarView.onPageSelected.
     * onCellClick redraws this page and the pages on either side of it. The starting value 500
     * matches the current month's position.
     */
    private int centerPosition = 500;
    private List<SFCalendarPageView> pageViews;
    /**
     * For each of the four views, the adapter position it is currently attached for, or -1 when
     * destroyItem has released it.
     */
    private final int[] pagePositions = {-1, -1, -1, -1};
    /**
     * MonthData keyed by adapter position. Nothing here removes entries, so each month keeps the
     * same cell objects across visits and is re-marked rather than rebuilt.
     */
    private SparseArray<MonthData> monthCache;

    private List<OnDateChangeListener> dateListeners;

    /**
     * The one selected date shared by all months. It stays null until selectDate sets it, or until
     * marking meets today's cell. onCellClick writes into it without a null check, so it must
     * exist before the first click.
     */
    private SFCalendarCell selectedCell;

    Context context;
    SFCalendarView calendarView;
    /**
     * Bounds in epoch milliseconds checked by isCellEnabled; -1 means that side has no bound.
     */
    private long minTime = -1;
    private long maxTime = -1;

    /**
     * Today's date, with 0 meaning not yet read. It is filled once on first use and then kept for
     * the adapter's lifetime.
     */
    private int todayYear = 0;
    private int todayMonth = 0;
    private int todayDay = 0;

    public SFCalendarAdapter(Context context, SFCalendarView calendarView) {
        pageViews = new ArrayList<SFCalendarPageView>(4);
        monthCache = new SparseArray<>();
        dateListeners = new ArrayList<>();
        this.context = context;
        this.calendarView = calendarView;
        // Four views let the three pages a ViewPager keeps by default (the centre and one each
        // side) land on distinct views through position modulo four.
        for (int i = 0; i < 4; i++) {
            SFCalendarPageView pageView = new SFCalendarPageView(this.context);
            pageView.addCellListener(this);
            pageViews.add(pageView);
        }
    }

    public void setHighLightResid(int highlightResid,int defaultResid) {
        for (SFCalendarPageView pageView : pageViews) {
            pageView.setHighLightResid(highlightResid,defaultResid);
        }
    }

    public void addDateListener(OnDateChangeListener listener) {
        dateListeners.add(listener);
    }

    public void setDateRange(long min, long max) {
        this.minTime = min;
        this.maxTime = max;
    }

    /**
     * Maps the year and month to a pager position, stores the date as the shared selection and
     * scrolls there. It then fills the target month and both neighbours, re-marking those already
     * cached and building the rest.
     */
    public void selectDate(int year, int month, int day) {
        int position = positionForMonth(year, month, day);

        if (selectedCell == null) {
            selectedCell = new SFCalendarCell();
        }
        selectedCell.year = year;
        selectedCell.month = month;
        selectedCell.day = day;
        selectedCell.witchMonth = MonthOffset.CURRENT;
        calendarView.setCurrentPage(position);
        int startPage = position - 1;
        for (int i = 0; i < 3; i++) {
            MonthData monthData = null;
            // Cached months are re-marked so the new selection shows. Freshly built months get
            // their marks during buildMonth.
            if (monthCache.get(startPage + i) != null) {
                markCellStates(startPage + i);
                monthData = monthCache.get(startPage + i);
            } else {
                monthData = buildMonth(startPage + i);
                monthCache.put(startPage + i, monthData);
            }
            // For example, a date two months ahead gives position 502, so positions 501, 502 and
            // 503 fill views 1, 2 and 3.
            pageViews.get((startPage + i) % pageViews.size()).setData(monthData);
        }
    }

    public void setCenterPosition(int position) {
        centerPosition = position;
    }

    /**
     * Builds and caches the month on demand. SFCalendarView calls this to title the header for the
     * selected page.
     */
    public MonthData getMonthData(int position) {
        if (monthCache.get(position) == null) {
            MonthData monthData = buildMonth(position);
            monthCache.put(position, monthData);
            return monthData;
        } else {
            return monthCache.get(position);
        }
    }

    @Override
    public int getCount() {
        // 1000 pages leave about 500 months, roughly 41 years, on each side of today's page at
        // 500.
        return 1000;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Position modulo four picks the view, so position 501 uses view 1 and position 505 uses
        // it again.
        SFCalendarPageView pageView = pageViews.get(position % pageViews.size());
        MonthData monthData;
        if (monthCache.get(position) == null) {
            monthData = buildMonth(position);
            monthCache.put(position, monthData);
        } else {
            markCellStates(position);
            monthData = monthCache.get(position);
        }
        pageView.setData(monthData);
        // The view may still be attached from an older position that shares its remainder.
        // ViewGroup.addView throws IllegalStateException for a child that already has a parent, so
        // it is detached first.
        if (pageView.getParent() != null) {
            ((ViewGroup) pageView.getParent()).removeView(pageView);
        }
        // Records that this view now belongs to this position, which destroyItem checks.
        pagePositions[position % pageViews.size()] = position;
        container.addView(pageView);
        return pageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        SFCalendarPageView pageView = pageViews.get(position % pageViews.size());
        // If the view has since been handed to another position with the same remainder (for
        // example 500, then 504), destroying the old position must not clear or remove it.
        if (pagePositions[position % pageViews.size()] != position) {
            return;
        }
        pagePositions[position % pageViews.size()] = -1;
        pageView.clear();
        container.removeView(pageView);
    }

    /**
     * Steps the helper one month at a time, so the cost grows with the distance from position 500.
     */
    private void advanceMonths(int month, MonthDisplayHelper helper) {
        for (int i = 0; i < month; i++) {
            helper.nextMonth();
        }
    }

    private void rewindMonths(int month, MonthDisplayHelper helper) {
        for (int i = 0; i < month; i++) {
            helper.previousMonth();
        }
    }

    /**
     * Recomputes isEnable, isDefault and isSelected for every cell of an already cached month. The
     * position must be in monthCache, because the returned MonthData is used without a null check.
     */
    private void markCellStates(int position) {
        MonthData monthData = monthCache.get(position);
        if (todayYear == 0 || todayMonth == 0 || todayDay == 0) {
            Calendar calendar = Calendar.getInstance();
            todayYear = calendar.get(Calendar.YEAR);
            todayMonth = calendar.get(Calendar.MONTH) + 1;
            todayDay = calendar.get(Calendar.DAY_OF_MONTH);
        }
        for (SFCalendarCell cell : monthData.cells) {
            cell.isEnable = isCellEnabled(cell);
            if (cell.year == todayYear && cell.month == todayMonth
                    && cell.day == todayDay && cell.witchMonth == MonthOffset.CURRENT) {
                cell.isDefault = true;
            } else {
                cell.isDefault = false;
            }
            // With no selection yet, today's cell becomes the selection. The first month marked
            // that contains today therefore fixes the default.
            if (selectedCell == null) {
                if (cell.isDefault) {
                    cell.isSelected = true;
                    selectedCell = new SFCalendarCell();
                    selectedCell.year = cell.year;
                    selectedCell.month = cell.month;
                    selectedCell.day = cell.day;
                    selectedCell.witchMonth = cell.witchMonth;
                }else{
                    cell.isSelected = false;
                }
            } else {
                // Spill-over cells carry the page's month number, not their real one. The CURRENT
                // check stops, say, a leading day 30 in row 0 from matching a selected day 30 of
                // this month.
                if (cell.year == selectedCell.year
                        && cell.month == selectedCell.month
                        && cell.day == selectedCell.day
                        && cell.witchMonth == MonthOffset.CURRENT) {
                    cell.isSelected = true;
                }else{
                    cell.isSelected = false;
                    }
            }
        }
    }

    /**
     * Starts from the current month, moves by position minus 500 months, and collects up to six
     * rows of days from MonthDisplayHelper into cells. It marks each cell the same way
     * markCellStates does.
     */
    private MonthData buildMonth(int position) {
        List<SFCalendarCell> cells = new ArrayList<SFCalendarCell>();
        MonthDisplayHelper helper;

        // 当前月
        helper = new MonthDisplayHelper(Calendar.getInstance().get(Calendar.YEAR), Calendar
                .getInstance().get(Calendar.MONTH));

        // Position 503 advances three months; position 498 rewinds two; position 500 stays on the
        // current month.
        if (position > 500) {
            advanceMonths(position - 500, helper);
        } else {
            rewindMonths(500 - position, helper);
        }

        int year = helper.getYear();
        // MonthDisplayHelper and Calendar months are 0-based, while MonthData and cells use
        // 1-based months.
        int month = helper.getMonth() + 1;
        int prevMonth = month - 1;
        int nextMonth = month + 1;
        // Only the month wraps: January gives a previous month of 12, and December gives a next
        // month of 1. Years are not adjusted.
        if(prevMonth < 1){
            prevMonth = 12;
        }

        if(nextMonth > 12){
            nextMonth = 1;
        }
        // Six rows of up to seven days cover any month layout. A row that comes back null or empty
        // is skipped.
        for (int row = 0; row < 6; row++) {
            int[] rowDigits = helper.getDigitsForRow(row);
            if(rowDigits == null || rowDigits.length <=0){
                continue;
            }
            for (int col = 0; col < rowDigits.length; col++) {
                SFCalendarCell cell = new SFCalendarCell();
                cell.year = helper.getYear();
                // Every cell gets the page's year and month, even days spilling in from adjacent
                // months; witchMonth is what tells them apart.
                cell.month = (helper.getMonth() + 1);
                // 月、日
                cell.day = rowDigits[col];
                // 属于哪个月
                if (helper.isWithinCurrentMonth(row, col)) {
                    cell.witchMonth = MonthOffset.CURRENT;
                } else {
                    // Out-of-month days in the first row precede day 1, so they belong to the
                    // previous month. In later rows they follow the month's end.
                    if (row == 0) {
                        cell.witchMonth = MonthOffset.PREVIOUS;
                    } else {
                        cell.witchMonth = MonthOffset.NEXT;
                    }
                }
                cell.isEnable = isCellEnabled(cell);

                if (todayYear == 0 || todayMonth == 0 || todayDay == 0) {
                    Calendar calendar = Calendar.getInstance();
                    todayYear = calendar.get(Calendar.YEAR);
                    todayMonth = calendar.get(Calendar.MONTH) + 1;
                    todayDay = calendar.get(Calendar.DAY_OF_MONTH);
                }

                if (cell.year == todayYear && cell.month == todayMonth
                        && cell.day == todayDay && cell.witchMonth == MonthOffset.CURRENT) {
                    cell.isDefault = true;
                } else {
                    cell.isDefault = false;
                }
                if (selectedCell == null) {
                    if (cell.isDefault) {
                        cell.isSelected = true;
                        selectedCell = new SFCalendarCell();
                        selectedCell.year = cell.year;
                        selectedCell.month = cell.month;
                        selectedCell.day = cell.day;
                        selectedCell.witchMonth = cell.witchMonth;
                    }else{
                        cell.isSelected = false;
                    }
                } else {
                    if (cell.year == selectedCell.year
                            && cell.month == selectedCell.month
                            && cell.day == selectedCell.day
                            && cell.witchMonth == MonthOffset.CURRENT) {
                        cell.isSelected = true;
                    }else{
                        cell.isSelected = false;
                    }
                }
                cells.add(cell);
            }
        }
        MonthData monthData = new MonthData();
        monthData.year = year;
        monthData.month = month;
        monthData.previousMonth = prevMonth;
        monthData.nextMonth = nextMonth;
        monthData.cells = cells;
        return monthData;
    }

    /**
     * Returns false for spill-over cells and for dates outside the min/max range, and true
     * otherwise, including for a null cell. The date is taken at local midnight, so a minTime set
     * to noon disables that same day, because its midnight value is smaller.
     */
    private boolean isCellEnabled(SFCalendarCell cell) {
        if (cell != null) {
            // 不属于当前月，不可用
            if (cell.witchMonth != MonthOffset.CURRENT) {
                return false;
            }
            // GregorianCalendar takes a 0-based month, hence the minus one. The time of day is
            // zero in the default time zone.
            Date date = new GregorianCalendar(cell.year, cell.month - 1, cell.day).getTime();
            long milis = date.getTime();
            // 小于设定的最小时间，不可用
            if (minTime != -1 && milis < minTime) {
                return false;
            }
            // 大于设定的最大时间，不可用
            if (maxTime != -1 && milis > maxTime) {
                return false;
            }
        }
        return true;
    }

    /**
     * 计算月份位置
     */
    private int positionForMonth(int year, int month, int day) {
        MonthDisplayHelper helper;
        helper = new MonthDisplayHelper(Calendar.getInstance().get(Calendar.YEAR),
                Calendar.getInstance()
                        .get(Calendar.MONTH));
        int currY = helper.getYear();
        int currM = helper.getMonth() + 1;

        int position = 500;
        // Later years step forward until the year and month match. The loop also stops once past
        // the target year: with month 13, it stops at January of the following year.
        if (year > currY) {
            while (true) {
                // 超过目标年份时停止，防止月份无效时死循环
                if (helper.getYear() > year
                        || (year == helper.getYear() && month == helper.getMonth() + 1)) {
                    break;
                }
                helper.nextMonth();
                position += 1;
            }
        } else if (year < currY) {
            while (true) {
                // 早于目标年份时停止，防止月份无效时死循环
                if (helper.getYear() < year
                        || (year == helper.getYear() && month == helper.getMonth() + 1)) {
                    break;
                }
                helper.previousMonth();
                position -= 1;
            }
        } else {
            // Within the current year, only the month number decides direction, and the walk stops
            // when the helper's month matches.
            if (month > currM) {
                while (true) {
                    if (month == helper.getMonth() + 1) {
                        break;
                    }
                    helper.nextMonth();
                    position += 1;
                }
            } else if (month < currM) {
                while (true) {
                    if (month == helper.getMonth() + 1) {
                        break;
                    }
                    helper.previousMonth();
                    position -= 1;
                }
            }
        }

        return position;
    }

    /**
     * Copies the clicked date into the shared selection, then re-marks and redraws the centre page
     * and its two neighbours. All three positions must already be in monthCache, which
     * instantiateItem and selectDate provide for pages around the visible one.
     */
    @Override
    public void onCellClick(SFCalendarCell cell) {
        // 设置选择日期
        selectedCell.year = cell.year;
        selectedCell.month = cell.month;
        selectedCell.day = cell.day;
        selectedCell.witchMonth = cell.witchMonth;

        // Only these three pages are refreshed. Other cached months pick up the new selection when
        // instantiateItem re-marks them.
        int position = centerPosition;
        markCellStates(position);
        pageViews.get(position % pageViews.size()).setData(monthCache.get(position));

        int positionPrev = position - 1;
        markCellStates(positionPrev);
        pageViews.get(positionPrev % pageViews.size()).setData(monthCache.get(positionPrev));

        int positionNext = position + 1;
        markCellStates(positionNext);
        pageViews.get(positionNext % pageViews.size()).setData(monthCache.get(positionNext));

        // Listeners receive the clicked cell's year, 1-based month and day.
        notifyDateListeners(cell);
    }

    private void notifyDateListeners(SFCalendarCell cell) {
        for (OnDateChangeListener listener : dateListeners) {
            listener.onDateSelected(cell.year, cell.month, cell.day);
        }
    }

    /**
     * onClear is fired by SFCalendarView's clear button, and onDateSelected by a cell click in
     * this adapter.
     */
    public interface OnDateChangeListener {
        void onClear();

        void onDateSelected(int year, int month, int day);
    }

}
