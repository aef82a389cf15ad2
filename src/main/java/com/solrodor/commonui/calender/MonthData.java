/*
 * Plain holder for one month's grid: its year, month, neighbouring month numbers and cells.
 */
package com.solrodor.commonui.calender;

import java.util.List;

public class MonthData {

    public int year, month, previousMonth, nextMonth;
    public List<SFCalendarCell> cells;

    public MonthData() {

    }
}
