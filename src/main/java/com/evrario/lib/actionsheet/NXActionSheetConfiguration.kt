/*
 * Colours and corner radius shared through ActionSheet's default config; a zero cornerRadiusPx
 * keeps the layout's own background corners.
 */
package com.evrario.lib.actionsheet

import android.graphics.Color

data class NXActionSheetConfiguration(
    val titleColor: Int = Color.parseColor("#333333"),
    val titleSelectedColor: Int = Color.parseColor("#4388FF"),
    val titleHighlightedColor: Int = Color.parseColor("#FF5921"),
    val cancelColor: Int = Color.parseColor("#333333"),
    val cornerRadiusPx: Float = 0f
)
