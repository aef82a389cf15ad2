package com.solrodor.commonui.calender.rangeselect;

import com.solrodor.commonui.calender.SFCalendarCell;

/**
 * A day of the range calendar: a calendar cell plus its place in the selected range.
 */
public class SFCalendarRangeCell extends SFCalendarCell {

    /**
     * A new cell starts outside the selection. It stays NOT until something sets SINGLE, HEAD,
     * TAIL or IN.
     */
    public InRangeType inRangeType = InRangeType.NOT;

    public enum InRangeType {
        /** the only selected day */
        SINGLE,
        /** first day of the range */
        HEAD,
        /** last day of the range */
        TAIL,
        /** a day between the first and the last */
        IN,
        /** outside the selection */
        NOT
    }
}
