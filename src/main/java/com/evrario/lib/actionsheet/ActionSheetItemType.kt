/*
 * typeValue is what getItemViewType returns and bind switches on.
 */
package com.evrario.lib.actionsheet

sealed class ActionSheetItemType(val typeValue: Int) {
    object TextType : ActionSheetItemType(2)

    object IconType : ActionSheetItemType(1)
}
