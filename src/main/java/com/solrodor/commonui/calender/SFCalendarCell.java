package com.solrodor.commonui.calender;

import java.util.Locale;

/**
 * One day of a month grid: its date, which month of the page it belongs to (MonthOffset) and its
 * state flags.
 */
public class SFCalendarCell {
    public int year;
    public int month;
    public int day;
    public int witchMonth;
    public boolean isEnable;
    public boolean isSelected;
    public boolean isDefault;

    /**
     * The day as "yyyy-MM-dd", the key of the order count maps.
     */
    public String getDate() {
        // Locale.US keeps ASCII digits whatever the device locale, so the keys match on every
        // device. Month 3 and day 7 come out as 03 and 07.
        return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
    }
}
