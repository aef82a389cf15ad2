/*
 * Integer tags that mark a grid cell as belonging to the previous, displayed or next month.
 */
package com.solrodor.commonui.calender;

/**
 * 当前月、上一月、下一月的标识
 */
public class MonthOffset {

    public static int PREVIOUS = -1;
    public static int CURRENT = 0;
    public static int NEXT = +1;
}
