/*
 * Wraps a Window in SfWrapper and sets its alpha through the window attributes.
 */
package com.evrario.lib.common.dsl

import android.view.Window

fun Window.toSfWindow() = SfWrapper(this)

fun SfWrapper<out Window>.setBackgroundAlpha(alpha: Float) {
    val lp = origin.attributes
    lp.alpha = alpha
    origin.attributes = lp
}
