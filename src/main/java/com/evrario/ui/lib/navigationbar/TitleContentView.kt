/*
 * Shows one icon-and-text item of the navigation bar, filled from a NavTitleModel by bind.
 */
package com.evrario.ui.lib.navigationbar

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

class TitleContentView(context: Context, attributeSet: AttributeSet) :
    FrameLayout(context, attributeSet) {

    private val iconView: ImageView
    private val titleView: TextView

    init {
        // With this as root the returned view is this item itself, so both lookups search its new
        // children.
        val itemView = View.inflate(context, R.layout.title_content_view, this)
        iconView = itemView.findViewById(R.id.titleContentIv)
        titleView = itemView.findViewById(R.id.titleContentTv)
    }

    fun bind(titleModel: NavTitleModel) {
        if (titleModel.icon == null) {
            iconView.visibility = View.GONE
        } else {
            iconView.visibility = View.VISIBLE
            iconView.setImageResource(titleModel.icon!!)
        }
        // Null and empty text both hide the label.
        if (titleModel.text.isNullOrEmpty()) {
            titleView.visibility = View.GONE
        } else {
            titleView.visibility = View.VISIBLE
            titleView.text = titleModel.text
        }

        var textColor = titleModel.textColor;
        // Null or 0 falls back to nav_title_default, e.g. textColor 0 resolves that resource; the
        // color is set even when the label is hidden.
        if (textColor == null || textColor == 0) {
            textColor = R.color.nav_title_default
        }
        titleView.setTextColor(resources.getColor(textColor))
    }
}
