/*
 * Shows one company as a row. The row inflates the company item layout into itself, fills the
 * parent's width at a fixed 48 dp height, and shows whatever is assigned to name.
 */
package com.evrario.sffood.user.lib.pass.choosecompany

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.evrario.lib.common.resources.dpToPx
import com.evrario.sffood.user.lib.pass.AppResources

class CompanyItemView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(context, attrs, defStyleAttr) {
    init {
        inflate(context, AppResources.LayoutIds.companyItem, this)
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(48f))
    }

    var name: String? = null
        set(value) {
            // A null assignment is ignored, so the row keeps its previous name and text.
            value ?: return
            field = value
            findViewById<TextView>(AppResources.ViewIds.companyName).text = value
        }
}
