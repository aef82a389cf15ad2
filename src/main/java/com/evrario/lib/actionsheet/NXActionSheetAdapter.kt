/*
 * Adapts ActionSheetDataSource.titles to RecyclerView rows. getItemViewType picks the icon type
 * when a row has an icon and the text type otherwise, createHolder inflates the same row layout
 * for both types, and bindHolder attaches the click listener and delegates filling to
 * ActionSheetViewHolder.bind. Clicks go out through onItemClick with the position and item.
 */
package com.evrario.lib.actionsheet

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

class NXActionSheetAdapter(
    private var option: ActionSheetDataSource,
    private val onItemClick: ((index: Int, item: ActionSheetItemModel) -> Unit)?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    public override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return createHolder(parent, viewType)
    }

    public override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // The cast holds because createHolder only ever returns ActionSheetViewHolder.
        bindHolder(holder as ActionSheetViewHolder, position)
    }

    /**
     * viewType does not change the inflated layout; it only steers bind's branch.
     */
    fun createHolder(parent: ViewGroup, viewType: Int): ActionSheetViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.nx_action_sheet_list_item, parent, false)
        return ActionSheetViewHolder(view)
    }

    override fun getItemCount(): Int {
        return option.titles.size
    }

    fun bindHolder(
        holder: ActionSheetViewHolder,
        position: Int
    ) {
        // The position is captured at bind time and the item is read from titles when the click
        // happens.
        holder.itemView.setOnClickListener { v ->
            onItemClick?.invoke(position, option.titles[position])
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }
        val item = option.titles[position]
        holder.bind(item)
    }

    public override fun getItemViewType(position: Int): Int {
        return if (option.titles[position].icon != null) {
            ActionSheetItemType.IconType.typeValue
        } else {
            ActionSheetItemType.TextType.typeValue
        }
    }

}
