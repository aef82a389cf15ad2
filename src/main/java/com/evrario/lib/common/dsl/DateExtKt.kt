/*
 * Formats a wrapped Date with a pattern and returns null if formatting throws. A locale other than
 * CHINA gets a fresh SimpleDateFormat on each call. CHINA reuses one shared formatter under a
 * lock, because SimpleDateFormat is not thread-safe and applyPattern changes it in place.
 */
package com.evrario.lib.common.dsl

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun Date.sf(): SfWrapper<Date> {
    return SfWrapper(this)
}

fun SfWrapper<out Date>.format(pattern: DatePattern, locale: Locale): String? {
    return if(locale != Locale.CHINA){
        try {
            SimpleDateFormat(pattern.pattern, locale).format(origin)
        }catch (e: Exception){
            null
        }
    }else{
        synchronized(lock) {
            try {
                formatter.run {
                    applyPattern(pattern.pattern)
                    format(origin)
                }
            }catch (e: Exception){
                null
            }
        }
    }
}

private val formatter = SimpleDateFormat("", Locale.CHINA)

private val lock = Any()
