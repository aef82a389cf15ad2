/*
 * Wraps a click handler so that clicks within intervalMillis of the last accepted one are dropped,
 * while analytics still tracks every click.
 */
package com.evrario.sffood.user.lib.pass.util

import android.view.View
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

internal class DebouncedClickListener(
    private val intervalMillis: Long,
    private val listener: (View) -> Unit
) : View.OnClickListener {

    private var lastClickTime: Long = 0

    override fun onClick(view: View) {
        if (System.currentTimeMillis() - lastClickTime < intervalMillis) {
            // ignore fast repeated clicks
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
            return
        }
        // Only accepted clicks restart the window: with 1000 ms, clicks at 0, 600 and 1100 fire at
        // 0 and 1100.
        lastClickTime = System.currentTimeMillis()
        listener(view)
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }
}
