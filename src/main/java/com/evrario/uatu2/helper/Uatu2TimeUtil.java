/*
 * Formats the current moment as a date string and as a time-of-day string, using Locale.CHINA and
 * the device's default time zone.
 */
package com.evrario.uatu2.helper;

import kotlin.jvm.internal.Intrinsics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class Uatu2TimeUtil {

    public static final Uatu2TimeUtil INSTANCE = new Uatu2TimeUtil();

    private Uatu2TimeUtil() {
    }

    /**
     * A new SimpleDateFormat is created per call, since instances of that class are not safe to
     * share across threads.
     */
    public final String getCurrentDate() {
        String format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        Intrinsics.checkNotNullExpressionValue(format, "SimpleDateFormat(\"yyyy-M…ale.CHINA).format(Date())");
        return format;
    }

    /**
     * Uses a 24-hour clock with zero padding, so 9:05:30 pm comes out as "21:05:30".
     */
    public final String getCurrentTime() {
        String format = new SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(new Date());
        Intrinsics.checkNotNullExpressionValue(format, "SimpleDateFormat(\"HH:mm:…ale.CHINA).format(Date())");
        return format;
    }
}
