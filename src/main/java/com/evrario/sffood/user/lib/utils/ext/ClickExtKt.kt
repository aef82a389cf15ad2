/*
 * Attaches a ThrottleClickListener so the action runs at most once per interval.
 */
package com.evrario.sffood.user.lib.utils.ext

import android.view.View

/**
 * 节流防抖点击，默认间隔时长为1秒
 */
fun View.setThrottledClickListener(
    intervalMillis: Long = 1000,
    l: (view: View) -> Unit
) {
    setOnClickListener(ThrottleClickListener(intervalMillis, l))
}
