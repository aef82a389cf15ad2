package com.solrodor.commonui.widget.recyclerview

/**
 * Item actions (swipe to remove, drag to move) handed to an adapter by position.
 */
interface RecyclerActionListener {
    fun onItemRemoved(position: Int)

    fun onItemMoved(fromPosition: Int, toPosition: Int)
}
