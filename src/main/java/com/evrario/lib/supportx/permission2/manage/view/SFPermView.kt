/*
 * Renders one permission row from an SFPermViewModel: the constructor inflates the row layout into
 * this view and sets its full width, background and padding, and bindModel fills the title, status
 * and description text and sets the click handler. bindModel looks up the children that the
 * inflation added, so it only works after construction. Each later call rebinds the row and
 * replaces the previous click listener.
 */
package com.evrario.lib.supportx.permission2.manage.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.evrario.lib.common.resources.dpToPx
import com.evrario.lib.common.resources.getDrawable
import com.evrario.lib.supportx.permission2.ResourceIds
import com.evrario.lib.supportx.permission2.SFPermissionType
import com.evrario.lib.supportx.permission2.manage.model.SFPermViewModel

class SFPermView : ConstraintLayout {

    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
            context,
            attrs,
            defStyleAttr
    ) {
        // This view is the inflation root, so the layout's children are added here and bindModel's
        // findViewById calls can find them.
        View.inflate(context, ResourceIds.LayoutIds.permView, this)
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        setBackground(getDrawable(ResourceIds.DrawableIds.permViewBackground))
        // The padding values are in dp and are converted to pixels, so the spacing looks the same
        // on every screen density.
        setPadding(dpToPx(18f), dpToPx(14f), dpToPx(18f), dpToPx(14f))
    }

    fun bindModel(model: SFPermViewModel?, callback: () -> Unit) {
        // A null model, or a type other than the four listed, falls to the else branch and leaves
        // the title empty.
        val title = when (model?.type) {
            SFPermissionType.Location -> {
                "定位"
            }
            SFPermissionType.PhoneState -> {
                "电话"
            }
            SFPermissionType.ReadWrite -> {
                "存储"
            }
            SFPermissionType.Camera -> {
                "相机"
            }
            else -> ""
        }
        findViewById<TextView>(ResourceIds.ViewIds.tvPermTitle).text = title
        // Comparing with true makes a null model count as not open, so it shows the settings
        // prompt and the darker color.
        findViewById<TextView>(ResourceIds.ViewIds.tvPermStatus).text = if (model?.isOpen == true) "已开启" else "去设置"
        findViewById<TextView>(ResourceIds.ViewIds.tvPermStatus).setTextColor(
                Color.parseColor(
                        if (model?.isOpen ==
                                true
                        )
                            "#999999"
                        else
                            "#333333"
                )
        )
        findViewById<TextView>(ResourceIds.ViewIds.tvPermDesc).apply {
            // The description is only null-safe for a null model; the model's own desc is
            // non-null.
            text = model?.desc ?: ""
        }

        // The caller's callback runs first, and only then is the click sent to analytics tracking.
        setOnClickListener {
            callback.invoke()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }
}
