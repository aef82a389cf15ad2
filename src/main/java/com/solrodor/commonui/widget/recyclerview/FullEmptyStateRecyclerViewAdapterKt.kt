package com.solrodor.commonui.widget.recyclerview

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Wraps an adapter and shows a single empty view while the wrapped adapter has no items.
 */
class FullEmptyStateRecyclerViewAdapterKt<E>(
    private val innerAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>,
    private val emptyView: View
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), RecyclerActionListener {

    private var emptyViewType: Int = -1

    override fun getItemCount(): Int {
        // Reports one row when the inner adapter is empty, so the empty view fills the list.
        return if (innerAdapter.itemCount > 0) innerAdapter.itemCount else 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == emptyViewType) {
            val holder = ComViewHolderKt(emptyView)
            holder.setTag("emptyView")
            holder
        } else {
            innerAdapter.onCreateViewHolder(parent, viewType)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Inner items keep the inner adapter's types; emptyViewType (-1) is outside them.
        return if (innerAdapter.itemCount == 0) emptyViewType else innerAdapter.getItemViewType(position)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // the empty placeholder has nothing to bind
        if ("emptyView" != (holder as? ComViewHolderKt)?.getTag()) {
            innerAdapter.onBindViewHolder(holder, position)
        }
    }

    override fun onItemRemoved(position: Int) {
        (innerAdapter as RecyclerActionListener).onItemRemoved(position)
        // Positions map one to one onto the inner adapter because there is no offset while it has
        // items. Removing the last one leaves the empty view in its row, so that row changes.
        if (innerAdapter.itemCount == 0) this.notifyItemChanged(position) else this.notifyItemRemoved(position)
    }

    override fun onItemMoved(fromPosition: Int, toPosition: Int) {
        TODO("not implemented")
    }
}
