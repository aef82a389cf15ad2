/*
 * Data class pairing an optional top title with a list of ActionSheetItemModel entries.
 */
package com.evrario.lib.actionsheet

data class ActionSheetDataSource(val topTitle: String? = null, var titles: List<ActionSheetItemModel> = listOf()) {
	override fun toString(): String = "NXActionSheetDataSource(topTitle=$topTitle, titles=$titles)"
}
