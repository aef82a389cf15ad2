/*
 * Fills one recycled row view from an ActionSheetItemModel. The adapter fixes each holder's
 * itemViewType, and bind switches layout on it: the icon type shows the image, left-aligns the
 * title and hides the message, and the text type hides the image, centres the title and shows the
 * message only when it is non-empty. Title colour is taken from ActionSheet's shared config by the
 * item's flags.
 */
package com.evrario.lib.actionsheet

import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class ActionSheetViewHolder(item: View) : RecyclerView.ViewHolder(item) {

    /**
     * Views are looked up on each bind rather than cached in fields.
     */
    fun bind(model: ActionSheetItemModel) {
        val iconImg = itemRoot.findViewById<ImageView>(R.id.actionSheetRvItemIcon)
        val titleTv = itemRoot.findViewById<TextView>(R.id.actionSheetRvItemTitleTv)
        val params = titleTv.layoutParams as LinearLayout.LayoutParams
        val messageTv = itemRoot.findViewById<TextView>(R.id.actionSheetRvItemDescTv)
        when (itemViewType) {
            ActionSheetItemType.IconType.typeValue -> {
                iconImg.visibility = View.VISIBLE
                model.icon?.let { iconImg.setImageResource(it) }
                titleTv.gravity = Gravity.LEFT
                // Layout-param margins are in pixels, so this is 10 px, not dp.
                params.leftMargin = 10
                messageTv.visibility = View.GONE
            }
            ActionSheetItemType.TextType.typeValue -> {
                iconImg.visibility = View.GONE
                titleTv.gravity = Gravity.CENTER
                if (model.message.isNullOrEmpty()) {
                    messageTv.visibility = View.GONE
                } else {
                    messageTv.visibility = View.VISIBLE
                    messageTv.text = model.message
                }
            }
        }
        titleTv.text = model.title
        titleTv.setTextColor(resolveTextColor(model))
    }

    /**
     * Null flags count as false because of the == true checks. Highlighted is tested last, so it
     * wins when both flags are set; selected and highlighted together give titleHighlightedColor.
     */
    private fun resolveTextColor(model: ActionSheetItemModel): Int {
        var textColor = ActionSheet.getDefaultConfig().titleColor
        if (model.isSelected == true) {
            textColor = ActionSheet.getDefaultConfig().titleSelectedColor
        }
        if (model.isHighlighted == true) {
            textColor = ActionSheet.getDefaultConfig().titleHighlightedColor
        }
        return textColor
    }

    private val itemRoot: View = item
}
