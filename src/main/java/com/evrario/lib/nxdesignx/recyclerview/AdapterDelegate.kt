/*
 * Supplies item count, view types, grid span sizes, clicks, and view creation and binding for a
 * list; only count, creation and binding lack defaults.
 */
package com.evrario.lib.nxdesignx.recyclerview

import android.view.View
import android.view.ViewGroup

interface AdapterDelegate<ViewType : View> {
    fun getItemCount(): Int
    fun getItemViewType(position: Int): Int = 0
    fun getSpanSize(position: Int, spanCount: Int): Int = 1
    fun onItemClick(position: Int) = Unit

    fun createViewHolder(viewType: Int, parent: ViewGroup): ViewType
    fun bindViewHolder(holder: ViewType, position: Int)
}
