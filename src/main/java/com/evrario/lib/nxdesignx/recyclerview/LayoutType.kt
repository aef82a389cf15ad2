/*
 * Closed set of list arrangements; each grid variant carries its own span count.
 */
package com.evrario.lib.nxdesignx.recyclerview

sealed class LayoutType {
    object LinearLayout2 : LayoutType()
    data class GridLayout(val spanCount: Int) : LayoutType()
    data class StaggeredGridLayout(val spanCount: Int, val orientation: Int) : LayoutType()
}
