/*
 * Runs the click action only when at least intervalMillis have passed since the last accepted
 * click, and reports every click, dropped or not, to Sensors Data tracking.
 */
package com.evrario.sffood.user.lib.utils.ext

import android.view.View
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

/**
 * 防止连续快速点击
 */
internal class ThrottleClickListener(
    private val intervalMillis: Long,
    private val onClickAction: (view: View) -> Unit
) : View.OnClickListener {
    private var lastClickTime: Long = 0
    override fun onClick(view: View) {
        if (System.currentTimeMillis() - lastClickTime < intervalMillis) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
            return
        }
        // Only accepted clicks reset the timer.
        lastClickTime = System.currentTimeMillis()
        onClickAction(view)
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }
}
