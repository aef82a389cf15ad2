/*
 * Converts a dp length to whole pixels using the screen density.
 */
package com.evrario.ui.lib.navigationbar

import android.content.Context

fun dpToPx(context: Context, dp: Float): Int {
    val px = dp * context.resources.displayMetrics.density
    // Adding 0.5 before truncating rounds to nearest: 3dp at density 1.5 gives 4.5, then 5.
    return ((px + 0.5f).toInt())
}
