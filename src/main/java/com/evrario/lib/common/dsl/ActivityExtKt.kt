/*
 * Activity extensions reached through sf(). They set the window background alpha through
 * toSfWindow, and hand status bar color and status bar mode changes to StatusBarUtil, passing the
 * wrapped activity.
 */
package com.evrario.lib.common.dsl

import android.app.Activity
import com.evrario.lib.common.util.StatusBarUtil

fun Activity.sf(): SfWrapper<Activity> {
    return SfWrapper(this)
}

fun SfWrapper<out Activity>.backgroundAlpha(alpha: Float) {
    this.origin.window.toSfWindow().setBackgroundAlpha(alpha)
}

fun SfWrapper<out Activity>.translucent(color: Int = 0x40000000) {
    StatusBarUtil.setStatusBarColor(this.origin, color)
}

fun SfWrapper<out Activity>.statusBarLightOn() {
    StatusBarUtil.applyDarkStatusBar(this.origin)
}

fun SfWrapper<out Activity>.statusBarDarkOn() {
    StatusBarUtil.clearStatusBarMode(this.origin)
}
