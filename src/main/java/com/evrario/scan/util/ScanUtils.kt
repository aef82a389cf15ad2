package com.evrario.scan.util

import android.content.Context
import android.graphics.Color
import android.util.TypedValue

object ScanUtils {

    object Colors {
        /** Laser line and corner colour. */
        fun lineColor(): Int = Color.parseColor("#FF1E88E5")

        /** Mask outside the scan frame. */
        fun colorRes(): Int = Color.parseColor("#60000000")

        /** Mask while a decoded frame is shown. */
        fun barcodeColor(): Int = Color.parseColor("#B0000000")
    }

    /**
     * Truncates: 10 dp at density 2.625 is 26.25, giving 26.
     */
    fun dp2px(context: Context, dp: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics).toInt()

    fun sp2px(context: Context, sp: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.resources.displayMetrics).toInt()
}
