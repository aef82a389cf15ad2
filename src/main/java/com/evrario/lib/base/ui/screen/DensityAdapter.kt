/*
 * Rescales the activity's own display metrics so that one design unit spans width (or height)
 * divided by designSize pixels. Font scaling keeps the system's ratio of scaledDensity to density,
 * and densityDpi becomes 160 times the new density.
 */
package com.evrario.lib.base.ui.screen

import android.content.res.Resources
import androidx.fragment.app.FragmentActivity

class DensityAdapter(
    private val support: FragmentActivity)
{
    fun adaptDensity(
        designSize: Float,
        // 为 true 时按屏幕高度适配，否则按宽度适配
        useHeight: Boolean = false
    ){
        val metrics = Resources.getSystem().displayMetrics
        val application = support.application
        val applicationDisplayMetric = application.resources.displayMetrics
        val localDisplayMetrics = support.resources.displayMetrics
        if (useHeight) {
            localDisplayMetrics.density = localDisplayMetrics.heightPixels / designSize
        } else {
            // Example: 1080 px wide with designSize 360 gives density 3.0 and densityDpi 480.
            localDisplayMetrics.density = localDisplayMetrics.widthPixels / designSize
        }
        localDisplayMetrics.scaledDensity =
            localDisplayMetrics.density * (metrics.scaledDensity / metrics.density)
        localDisplayMetrics.densityDpi =
            (160 * localDisplayMetrics.density).toInt()
    }
}
