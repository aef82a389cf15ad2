/*
 * Wraps an inner adapter and puts header views before its items and footer views after them. Outer
 * positions run headers, then inner items, then footers. The keys of the two SparseArrays serve as
 * view types. getItemViewType returns the key for header and footer rows, and onCreateViewHolder
 * looks the type up in both arrays before delegating to the inner adapter. Inner positions are
 * shifted by the header count in both directions.
 */
package com.solrodor.commonui.widget.recyclerview

import android.view.View
import android.view.ViewGroup
import androidx.collection.SparseArrayCompat
import androidx.recyclerview.widget.RecyclerView

/**
 * 在recycler view 头部和会部家一个或多个view布局cell。
 */
class HeaderFooterRecyclerViewAdapterKt<E>(
    private val innerAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>,
    private val headerViews: SparseArrayCompat<View>,
    private val footerViews: SparseArrayCompat<View>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), RecyclerActionListener {

    fun isHeader(position: Int): Boolean {
        return position < headerViews.size()
    }

    fun isFooter(position: Int): Boolean {
        // Example: with 2 headers and 3 items, positions 0–1 are headers, 2–4 are items, and 5 and
        // up are footers.
        return position >= innerAdapter.itemCount + headerViews.size()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Header keys are checked first, then footer keys. An inner view type that equals either
        // key would get that view instead of an inner holder.
        return if (headerViews.get(viewType) != null) {
            ComViewHolderKt(headerViews.get(viewType)!!)
        } else if (footerViews.get(viewType) != null) {
            ComViewHolderKt(footerViews.get(viewType)!!)
        } else {
            innerAdapter.onCreateViewHolder(parent, viewType)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (!isHeader(position) && !isFooter(position)) {
            innerAdapter.onBindViewHolder(holder, position - headerViews.size())
        }
    }

    override fun getItemCount(): Int {
        return headerViews.size() + innerAdapter.itemCount + footerViews.size()
    }

    override fun getItemViewType(position: Int): Int {
        return if (isHeader(position)) {
            headerViews.keyAt(position)
        } else if (isFooter(position)) {
            // With 2 headers and 3 items, position 6 gives footer index 1.
            val itemIndexFromFooter = position - headerViews.size() - innerAdapter.itemCount
            footerViews.keyAt(itemIndexFromFooter)
        } else {
            innerAdapter.getItemViewType(position - headerViews.size())
        }
    }

    override fun onItemRemoved(position: Int) {
        if (isHeader(position) || isFooter(position)) {
            return
        }
        (innerAdapter as RecyclerActionListener).onItemRemoved(position - headerViews.size())
        // The notify uses the outer position because RecyclerView only sees this adapter's
        // positions.
        this.notifyItemRemoved(position)
    }

    override fun onItemMoved(fromPosition: Int, toPosition: Int) {
        // Both the source and the target are checked against headers and footers.
        if (isHeader(fromPosition) || isFooter(fromPosition) || isHeader(toPosition) || isFooter(toPosition)) {
            return
        }
        (innerAdapter as RecyclerActionListener).onItemMoved(fromPosition - headerViews.size(), toPosition - headerViews.size())
        this.notifyItemMoved(fromPosition, toPosition)
    }
}
