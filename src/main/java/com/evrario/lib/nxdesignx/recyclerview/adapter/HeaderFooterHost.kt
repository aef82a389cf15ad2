/*
 * Supplies header and footer views, empty-view settings and animation type; the adapter also
 * rewrites both edge margins.
 */
package com.evrario.lib.nxdesignx.recyclerview.adapter

import android.view.View

interface HeaderFooterHost {
    val headers: ArrayList<View>
    val footers: ArrayList<View>
    val emptyLayoutId: Int
    val emptyView: View?
    val animationType: ItemAnimationType
    val isEmptyViewEnabled: Boolean
    var firstItemMargin: Int
    var lastItemMargin: Int
}
