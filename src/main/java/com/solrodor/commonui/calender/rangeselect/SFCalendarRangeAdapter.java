/*
 * Backs a month pager for picking a single date or a date range over 1000 positions, where
 * position 500 is the current month and each step away is one month. Month grids are built lazily
 * into a cache keyed by position and then reused. Only four page views exist, and position p is
 * always shown by view p % 4. The selection lives in startCell, endCell and singleSelected: a
 * click goes through selectCell, then refreshCellStates re-marks cached cells as SINGLE, HEAD,
 * TAIL, IN or NOT before the views are rebound. Dates outside the bounds given to setRange are
 * disabled.
 */
package com.solrodor.commonui.calender.rangeselect;

import android.content.Context;
import android.util.MonthDisplayHelper;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.solrodor.commonui.calender.MonthOffset;
import com.solrodor.commonui.toast.ToastHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class SFCalendarRangeAdapter extends PagerAdapter implements SFCalendarRangePageView.OnCellClickListener {

    Context context;
    SFCalendarRangeView rangeView;
    /**
     * The page treated as visible when a click refreshes its neighbours; it is 500, the current
     * month, until setCenterPosition is called.
     */
    private int centerPosition = 500;
    /**
     * Holds exactly four views, and four consecutive positions map to four different slots, so an
     * incoming page never takes the view of one of the three pages the pager keeps attached.
     */
    private List<SFCalendarRangePageView> pageViews = new ArrayList<>(4);
    /**
     * Built month grids keyed by pager position and never evicted; their cells are changed in
     * place whenever the selection changes.
     */
    private SparseArray<SFCalendarRangePageData> monthDataCache = new SparseArray<>();
    /**
     * The position each view slot currently shows, or -1; it lets destroyItem ignore a call for a
     * position whose slot has already been reused.
     */
    private final int[] viewPositions = {-1, -1, -1, -1};

    /**
     * Today's date with a 1-based month, where zero means not read yet; it is filled on first use
     * and then kept for the life of the adapter.
     */
    private int todayYear = 0, todayMonth = 0, todayDay = 0;

    /**
     * Selection endpoints with 1-based months. selectCell keeps startCell on or before endCell,
     * while setSelectedRange takes the caller's order as given.
     */
    private SFCalendarRangeCell startCell, endCell;
    private boolean singleSelected = true;
    /**
     * Bounds in epoch milliseconds, compared against each cell's local midnight; -1 turns a bound
     * off.
     */
    private long rangeMin = -1, rangeMax = -1;
    /**
     * The longest allowed range in days, counting both ends; see exceedsMaxRange.
     */
    private int maxRangeDays = 30;


    public SFCalendarRangeAdapter(Context context, SFCalendarRangeView rangeView) {
        this.context = context;
        this.rangeView = rangeView;

        // Each view reports clicks back to this adapter through onCellClick.
        for (int i = 0; i < 4; i++) {
            SFCalendarRangePageView pv = new SFCalendarRangePageView(this.context);
            pv.addCellClickListener(this);
            pageViews.add(pv);
        }
    }

    /**
     * Passes the highlight background and text colour resources to all four views, attached or
     * not.
     */
    public void updatePages(int resid, int tvColorResid) {
        for (SFCalendarRangePageView pv : pageViews) {
            pv.setHighlightResource(resid, tvColorResid);
        }
    }

    public void setRange(long min, long max) {
        this.rangeMin = min;
        this.rangeMax = max;
    }

    /**
     * Month numbers are 1-based. An end of 0/0/0 means a single selected day; any other end date
     * becomes endCell.
     */
    public void setSelectedRange(int startYear, int startMonth, int startDay, int endYear, int endMonth, int endDay) {
        if (endYear == 0 && endMonth == 0 && endDay == 0) {
            singleSelected = true;
        } else {
            singleSelected = false;
            endCell = new SFCalendarRangeCell();
            endCell.year = endYear;
            endCell.month = endMonth;
            endCell.day = endDay;
        }

        int targetPosition = monthIndexOf(startYear, startMonth, startDay);
        startCell = new SFCalendarRangeCell();

        startCell.year = startYear;
        startCell.month = startMonth;
        startCell.day = startDay;
        startCell.witchMonth = MonthOffset.CURRENT;

        // Moves the pager to the start month, then rebuilds or refreshes that month and both
        // neighbours so their cells show the new selection.
        rangeView.setCurrentPage(targetPosition);


        // Covers pages i-1, i and i+1: cached pages are re-marked, and new ones are built with the
        // selection already in place. Example: a start two months after today gives positions 501
        // to 503.
        for (int i = targetPosition - 1; i < targetPosition + 2; i++) {
            SFCalendarRangePageData data;
            if (monthDataCache.get(i) != null) {
                refreshCellStates(i);
                data = monthDataCache.get(i);
            } else {
                data = buildMonthData(i);
                monthDataCache.put(i, data);
            }
            SFCalendarRangePageView pv = pageViews.get(i % 4);
            pv.setData(data);
        }
    }

    public void setMaxRangeDays(int maxRangeDays) {
        this.maxRangeDays = maxRangeDays;
    }

    public void setCenterPosition(int centerPosition) {
        this.centerPosition = centerPosition;
    }

    /**
     * Builds and caches the grid on first request; a cached grid comes back without
     * refreshCellStates, so its marks reflect the last refresh.
     */
    public SFCalendarRangePageData getMonthData(int position) {

        if (monthDataCache.get(position) == null) {
            SFCalendarRangePageData monthData = buildMonthData(position);
            monthDataCache.put(position, monthData);
            return monthData;
        } else {
            return monthDataCache.get(position);
        }

    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {

        // Same four-view rotation as setSelectedRange; a view is reused for position p and p + 4,
        // so a view still attached for an outgoing page is detached and rebound here.
        SFCalendarRangePageView pv = pageViews.get(position % 4);
        if (pv.getParent() != null) {
            ((ViewGroup) pv.getParent()).removeView(pv);
        }
        // Records ownership so that a later destroyItem for this slot's old position is skipped.
        viewPositions[position % 4] = position;
        SFCalendarRangePageData monthData;
        if (monthDataCache.get(position) == null) {
            monthData = buildMonthData(position);
            monthDataCache.put(position, monthData);
        } else {
            // A cached grid may be older than the current selection, so it is re-marked before
            // binding.
            refreshCellStates(position);
            monthData = monthDataCache.get(position);
        }
        pv.setData(monthData);
        collection.addView(pv);
        return pv;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {

        // The slot already belongs to a newer position, and removing it here would detach the page
        // that was just instantiated.
        if (viewPositions[position % 4] != position) {
            return;
        }
        viewPositions[position % 4] = -1;
        SFCalendarRangePageView pv = pageViews.get(position % 4);
        pv.clearData();
        collection.removeView(pv);

    }

    @Override
    public int getCount() {
        // A fixed span of 1000 months, about 41 years on either side of position 500.
        return 1000;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Steps one month per pass; MonthDisplayHelper carries the year over at December and January.
     */
    private void advanceMonths(int months, MonthDisplayHelper helper) {
        for (int i = 0; i < months; i++) {
            helper.nextMonth();
        }
    }

    private void rewindMonths(int months, MonthDisplayHelper helper) {
        for (int i = 0; i < months; i++) {
            helper.previousMonth();
        }
    }

    /**
     * Re-derives the enabled, today and selection marks for every cell of a cached grid, in place.
     * The position must already be in the cache, because the grid is read without a null check.
     */
    private void refreshCellStates(int position) {
        SFCalendarRangePageData monthData = monthDataCache.get(position);

        if (todayYear == 0 || todayMonth == 0 || todayDay == 0) {
            Calendar calendar = Calendar.getInstance();
            todayYear = calendar.get(Calendar.YEAR);
            todayMonth = calendar.get(Calendar.MONTH) + 1;
            todayDay = calendar.get(Calendar.DAY_OF_MONTH);
        }

        for (SFCalendarRangeCell cell : monthData.cells) {
            //检测是否可用
            cell.isEnable = isCellEnabled(cell);
            // Only an in-month cell can be today, because out-of-month cells carry the displayed
            // month's year and month.
            if (cell.year == todayYear && cell.month == todayMonth && cell.day == todayDay && cell.witchMonth == MonthOffset.CURRENT) {
                cell.isDefault = true;
            } else {
                cell.isDefault = false;
            }

            // With no selection yet, the first today cell found becomes the single selection;
            // every other cell is skipped and keeps its earlier mark.
            if (startCell == null) {
                if (cell.isDefault) {
                    singleSelected = true;
                    cell.inRangeType = SFCalendarRangeCell.InRangeType.SINGLE;

                    startCell = new SFCalendarRangeCell();
                    startCell.year = cell.year;
                    startCell.month = cell.month;
                    startCell.day = cell.day;
                    startCell.witchMonth = cell.witchMonth;
                }
                continue;
            }

            // In single mode, only the start date inside its own month is marked.
            if (singleSelected) {
                if (cell.year == startCell.year && cell.month == startCell.month && cell.day == startCell.day && cell.witchMonth == MonthOffset.CURRENT) {
                    cell.inRangeType = SFCalendarRangeCell.InRangeType.SINGLE;
                } else {
                    cell.inRangeType = SFCalendarRangeCell.InRangeType.NOT;
                }
            } else {
                // In range mode the endpoints get HEAD and TAIL and the days strictly between get
                // IN; out-of-month cells always get NOT.
                if (cell.year == startCell.year && cell.month == startCell.month && cell.day == startCell.day && cell.witchMonth == MonthOffset.CURRENT) {
                    cell.inRangeType = SFCalendarRangeCell.InRangeType.HEAD;
                } else if (cell.year == endCell.year && cell.month == endCell.month && cell.day == endCell.day && cell.witchMonth == MonthOffset.CURRENT) {
                    cell.inRangeType = SFCalendarRangeCell.InRangeType.TAIL;
                } else if (isInRange(cell.year, cell.month, cell.day) && cell.witchMonth == MonthOffset.CURRENT) {
                    cell.inRangeType = SFCalendarRangeCell.InRangeType.IN;
                } else {
                    cell.inRangeType = SFCalendarRangeCell.InRangeType.NOT;
                }
            }
        }
    }

    /**
     * Builds the 6-row grid for a position by stepping a MonthDisplayHelper away from today's
     * month by position - 500 months. Example: with today in March 2024, position 502 gives May
     * 2024 and position 499 gives February 2024.
     */
    private SFCalendarRangePageData buildMonthData(int position) {
        List<SFCalendarRangeCell> cells = new ArrayList<>();
        MonthDisplayHelper helper = new MonthDisplayHelper(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH));
        if (position > 500) {
            advanceMonths(position - 500, helper);
        } else {
            rewindMonths(500 - position, helper);
        }

        int year = helper.getYear();
        int month = helper.getMonth() + 1;
        // Neighbour month numbers wrap: January gives a previous month of 12, and December gives a
        // next month of 1.
        int previousMonth = month - 1;
        int nextMonth = month + 1;

        if (previousMonth < 1) {
            previousMonth = 12;
        }

        if (nextMonth > 12) {
            nextMonth = 1;
        }

        // Each row from MonthDisplayHelper holds seven day numbers, including spill-over days from
        // the adjacent months.
        for (int row = 0; row < 6; row++) {
            int[] rowDigits = helper.getDigitsForRow(row);
            if (rowDigits == null || rowDigits.length <= 0) {
                continue;
            }
            for (int i = 0; i < rowDigits.length; i++) {
                SFCalendarRangeCell sfCalendarCell = new SFCalendarRangeCell();
                // Spill-over cells still carry the displayed month's year and month; only
                // witchMonth tells them apart, so every date comparison also checks it.
                sfCalendarCell.year = helper.getYear();
                sfCalendarCell.month = helper.getMonth() + 1;
                sfCalendarCell.day = rowDigits[i];

                if (helper.isWithinCurrentMonth(row, i)) {
                    sfCalendarCell.witchMonth = MonthOffset.CURRENT;
                } else {
                    // Out-of-month days in the first row come before the month; in later rows they
                    // come after it.
                    if (row == 0) {
                        sfCalendarCell.witchMonth = MonthOffset.PREVIOUS;
                    } else {
                        sfCalendarCell.witchMonth = MonthOffset.NEXT;
                    }
                }

                //检测是否可用
                sfCalendarCell.isEnable = isCellEnabled(sfCalendarCell);

                // The same lazy read of today's date as in refreshCellStates.
                if (todayYear == 0 || todayMonth == 0 || todayDay == 0) {
                    Calendar calendar = Calendar.getInstance();
                    todayYear = calendar.get(Calendar.YEAR);
                    todayMonth = calendar.get(Calendar.MONTH) + 1;
                    todayDay = calendar.get(Calendar.DAY_OF_MONTH);
                }

                if (sfCalendarCell.year == todayYear && sfCalendarCell.month == todayMonth && sfCalendarCell.day == todayDay && sfCalendarCell.witchMonth == MonthOffset.CURRENT) {
                    sfCalendarCell.isDefault = true;
                } else {
                    sfCalendarCell.isDefault = false;
                }

                // Applies the same marking rules as refreshCellStates while the grid is being
                // built.
                if (startCell == null) {
                    if (sfCalendarCell.isDefault) {
                        singleSelected = true;
                        sfCalendarCell.inRangeType = SFCalendarRangeCell.InRangeType.SINGLE;

                        startCell = new SFCalendarRangeCell();
                        startCell.year = sfCalendarCell.year;
                        startCell.month = sfCalendarCell.month;
                        startCell.day = sfCalendarCell.day;
                        startCell.witchMonth = sfCalendarCell.witchMonth;
                    }
                } else {
                    if (singleSelected) {
                        if (sfCalendarCell.year == startCell.year && sfCalendarCell.month == startCell.month && sfCalendarCell.day == startCell.day && sfCalendarCell.witchMonth == MonthOffset.CURRENT) {
                            sfCalendarCell.inRangeType = SFCalendarRangeCell.InRangeType.SINGLE;
                        } else {
                            sfCalendarCell.inRangeType = SFCalendarRangeCell.InRangeType.NOT;
                        }
                    } else {
                        if (sfCalendarCell.year == startCell.year && sfCalendarCell.month == startCell.month && sfCalendarCell.day == startCell.day && sfCalendarCell.witchMonth == MonthOffset.CURRENT) {
                            sfCalendarCell.inRangeType = SFCalendarRangeCell.InRangeType.HEAD;
                        } else if (sfCalendarCell.year == endCell.year && sfCalendarCell.month == endCell.month && sfCalendarCell.day == endCell.day && sfCalendarCell.witchMonth == MonthOffset.CURRENT) {
                            sfCalendarCell.inRangeType = SFCalendarRangeCell.InRangeType.TAIL;
                        } else if (isInRange(sfCalendarCell.year, sfCalendarCell.month, sfCalendarCell.day) && sfCalendarCell.witchMonth == MonthOffset.CURRENT) {
                            sfCalendarCell.inRangeType = SFCalendarRangeCell.InRangeType.IN;
                        } else {
                            sfCalendarCell.inRangeType = SFCalendarRangeCell.InRangeType.NOT;
                        }
                    }
                }

                cells.add(sfCalendarCell);
            }
        }

        SFCalendarRangePageData data = new SFCalendarRangePageData();
        data.year = year;
        data.month = month;
        data.prevMonth = previousMonth;
        data.nextMonth = nextMonth;
        data.cells = cells;

        return data;
    }

    /**
     * Cells outside the displayed month are always disabled; the rest are compared by their
     * local-midnight time against the optional bounds. A null cell counts as enabled.
     */
    private boolean isCellEnabled(SFCalendarRangeCell cell) {
        if (cell != null) {
            if (cell.witchMonth != MonthOffset.CURRENT) {
                return false;
            }
            long time = new GregorianCalendar(cell.year, cell.month - 1, cell.day).getTime().getTime();
            if (rangeMin != -1 && time < rangeMin) {
                return false;
            }
            if (rangeMax != -1 && time > rangeMax) {
                return false;
            }
        }
        return true;
    }

    /**
     * The strict comparison leaves out the endpoints, which are marked HEAD and TAIL instead.
     */
    private boolean isInRange(int year, int month, int day) {
        if (singleSelected) {
            return false;
        }

        // Ordering key, not a day count: year*10000 + month*100 + day. Example: 2024-03-05 gives
        // 20240305. Day < 100 and month < 100 keep each term inside the next unit's step.
        int currentValue = year * 10000 + month * 100 + day;
        int startValue = startCell.year * 10000 + startCell.month * 100 + startCell.day;
        int endValue = endCell.year * 10000 + endCell.month * 100 + endCell.day;

        if (currentValue > startValue && currentValue < endValue) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Counts days inclusively from startCell to the given date, in either direction. Example: from
     * 1 March, 30 March gives 29 whole days + 1 = 30, which the default 30 allows; 31 March gives
     * 31 and is rejected.
     */
    private boolean exceedsMaxRange(int year, int month, int day) {
        long time = new GregorianCalendar(year, month - 1, day).getTime().getTime();
        long startTime = new GregorianCalendar(startCell.year, startCell.month - 1, startCell.day).getTime().getTime();

        long day_ = Math.abs(time - startTime) / (24 * 3600 * 1000) + 1;

        if (day_ > maxRangeDays) {
            return true;
        }

        return false;
    }

    /**
     * Updates the selection, then re-marks and rebinds the centre page and its two neighbours. All
     * three positions must already be cached, and centerPosition must name the page in view.
     */
    @Override
    public void onCellClick(SFCalendarRangeCell cell) {
        int targetPosition = centerPosition;
        selectCell(cell);

        refreshCellStates(targetPosition);
        SFCalendarRangePageView pv = pageViews.get(targetPosition % 4);
        pv.setData(monthDataCache.get(targetPosition));

        int position1 = targetPosition - 1;
        refreshCellStates(position1);
        SFCalendarRangePageView pv1 = pageViews.get(position1 % 4);
        pv1.setData(monthDataCache.get(position1));

        int position11 = targetPosition + 1;
        refreshCellStates(position11);
        SFCalendarRangePageView pv11 = pageViews.get(position11 % 4);
        pv11.setData(monthDataCache.get(position11));
    }

    /**
     * 返回year month所在的 ViewPager 中的位置
     *
     * @param year
     * @param month
     * @param day
     * @return pagerIndex
     */
    private int monthIndexOf(int year, int month, int day) {
        // Walks month by month from today's month, counting from 500, until year and month match;
        // day is not used. Example: with today in March 2024, January 2025 takes ten steps and
        // returns 510. month must be 1 to 12, or no step ever matches.
        MonthDisplayHelper helper = new MonthDisplayHelper(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH));
        int currentYear = helper.getYear();
        int currentMonth = helper.getMonth() + 1;

        int index = 500;

        if (year > currentYear) {
            while (year != helper.getYear() || month != helper.getMonth() + 1) {
                index++;
                helper.nextMonth();
            }
        } else if (year < currentYear) {
            while (year != helper.getYear() || month != helper.getMonth() + 1) {
                index--;
                helper.previousMonth();
            }
        } else {
            // In the same year only the month is walked, and the same month returns 500.
            if (month > currentMonth) {
                while (month != helper.getMonth() + 1) {
                    index++;
                    helper.nextMonth();
                }
            } else if (month < currentMonth) {
                while (month != helper.getMonth() + 1) {
                    index--;
                    helper.previousMonth();
                }
            }
        }
        return index;
    }

    /**
     * A two-click state machine. In single mode, a click on the same day changes nothing, a click
     * too far away shows a toast and keeps the single day, and any other click forms a range with
     * the earlier date as startCell. In range mode, any click starts a new single selection at
     * that cell.
     */
    private void selectCell(SFCalendarRangeCell cell) {
        if (singleSelected) {
            if (cell.year == startCell.year && cell.month == startCell.month && cell.day == startCell.day) {
                return;
            }
            if (exceedsMaxRange(cell.year, cell.month, cell.day)) {
                ToastHelper.getInstance().showToast("最多支持选择" + maxRangeDays + "天范围的长度哦~");
                return;
            }
            singleSelected = false;
            // Compares year, then month, then day, so the click becomes the end only when it is
            // strictly later.
            if (cell.year > startCell.year || (cell.year == startCell.year && cell.month > startCell.month) || (cell.year == startCell.year && cell.month == startCell.month && cell.day > startCell.day)) {
                endCell = cell;
            } else {
                endCell = startCell;
                startCell = cell;
            }
        } else {
            singleSelected = true;
            startCell = cell;
            endCell = null;
        }
    }

    public boolean isSingleSelected() {
        return singleSelected;
    }

    /**
     * Returns the live cell objects; callers should check isSingleSelected before relying on
     * endCell.
     */
    public SFCalendarRangeCell getStartCell() {
        return startCell;
    }

    public SFCalendarRangeCell getEndCell() {
        return endCell;
    }
}
