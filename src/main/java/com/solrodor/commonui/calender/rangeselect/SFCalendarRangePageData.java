/*
 * Holds one month page's cells, its year and month, and the month numbers on either side.
 */
package com.solrodor.commonui.calender.rangeselect;

import java.util.List;

/**
 * 管理每个月的cell数据
 */

public class SFCalendarRangePageData {
    public List<SFCalendarRangeCell> cells;
    public int year;
    public int month;
    public int prevMonth;
    public int nextMonth;
}
