/*
 * Treats a Long as epoch milliseconds, builds a Date from it and formats that Date, using the
 * CHINA locale by default.
 */
package com.evrario.lib.common.dsl

import java.util.Date
import java.util.Locale

fun Long.wrapTime(): SfWrapper<Long> {
    return SfWrapper(this)
}

fun SfWrapper<Long>.formatTime(pattern: DatePattern, locale: Locale = Locale.CHINA): String? {
    val date = Date().apply {
        time = origin
    }
    return date.sf().format(pattern, locale)
}
