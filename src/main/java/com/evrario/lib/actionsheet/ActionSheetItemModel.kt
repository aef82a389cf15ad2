/*
 * Data for one row; a non-null icon selects the icon row type.
 */
package com.evrario.lib.actionsheet

data class ActionSheetItemModel(
    val title: String = "标题",
    val icon: Int? = null,
    val message: String? = null,
    val isSelected: Boolean? = false,
    val isHighlighted: Boolean? = false
)
