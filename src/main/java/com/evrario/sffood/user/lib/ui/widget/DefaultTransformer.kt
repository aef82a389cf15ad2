/*
 * Fades each page by its distance from center and swaps the horizontal slide for a vertical one;
 * at position 0.5, alpha is 0.5, translationX is minus half the width and translationY is half the
 * height.
 */
package com.evrario.sffood.user.lib.ui.widget

import android.view.View
import androidx.viewpager.widget.ViewPager

class DefaultTransformer : ViewPager.PageTransformer {
    override fun transformPage(view: View, position: Float) {
        view.alpha = when (position) {
            in 0.0..1.0 -> {
                1 - position
            }
            in -1.0..0.0 -> {
                1 + position
            }
            else -> {
                0F
            }
        }.toFloat()
        view.translationX = -position * view.width
        view.translationY = position * view.height
    }
}
