/*
 * Receives the pull-to-refresh and load-more events passed on by NXRecyclerView.
 */
package com.evrario.lib.nxdesignx.recyclerview

interface RefreshListener {
    fun onRefresh(recyclerView: NXRecyclerView)
    fun onLoadMore(recyclerView: NXRecyclerView)
}
