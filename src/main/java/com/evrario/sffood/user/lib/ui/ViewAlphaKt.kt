/*
 * Sets a view's alpha to 0.6 while pressed and 1.0 otherwise.
 */
package com.evrario.sffood.user.lib.ui

import android.view.View

fun <T: View> T.applyPressedAlpha(pressed: Boolean) {
    if (pressed) {
        alpha = 0.6F
    } else {
        alpha = 1.0F
    }
}
