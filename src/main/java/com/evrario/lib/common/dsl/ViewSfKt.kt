/*
 * Wraps a View in SfWrapper and adds extensions that edit the wrapped view's size, margins and
 * visibility. Each layout setter edits the existing LayoutParams and assigns them back so the view
 * picks up the change. A view without params throws NullPointerException.
 */
package com.evrario.lib.common.dsl

import android.view.View
import android.view.ViewGroup

fun View.toSfView() = SfWrapper(this)

fun SfWrapper<out View>.setHeight(height: Float) {
    origin.layoutParams?.let {
        // WRAP_CONTENT (-2) and MATCH_PARENT (-1) are compared as floats and pass through
        // unconverted, so -2f stays WRAP_CONTENT while 48f goes through dp2px.
        when (height) {
            ViewGroup.LayoutParams.WRAP_CONTENT.toFloat() -> it.height = ViewGroup.LayoutParams.WRAP_CONTENT
            ViewGroup.LayoutParams.MATCH_PARENT.toFloat() -> it.height = ViewGroup.LayoutParams.MATCH_PARENT
            else -> it.height = dp2px(origin.context.wrapContext(), height)
        }
        origin.layoutParams = it
    } ?: throw NullPointerException("LayoutParams is null")
}

fun SfWrapper<out View>.setMarginTop(margin: Float) {
    (origin.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
        it.topMargin = dp2px(origin.context.wrapContext(), margin)
        origin.layoutParams = it
    } ?: throw NullPointerException("LayoutParams is null")
}

fun SfWrapper<out View>.setMarginBottom(margin: Float) {
    (origin.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
        it.bottomMargin = dp2px(origin.context.wrapContext(), margin)
        origin.layoutParams = it
    } ?: throw NullPointerException("LayoutParams is null")
}

fun SfWrapper<out View>.setVisible() {
    origin.visibility = View.VISIBLE
}

fun SfWrapper<out View>.setGone() {
    origin.visibility = View.GONE
}
