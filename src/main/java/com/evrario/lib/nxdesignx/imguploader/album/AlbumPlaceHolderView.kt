/*
 * Placeholder album cell: it inflates its layout into itself, and a tap on it runs
 * toCameraClickListener if one is set, then reports the click to the analytics tracker.
 */
package com.evrario.lib.nxdesignx.imguploader.album

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.evrario.resources.AppResources

/**
 * 占位item
 */
class AlbumPlaceHolderView constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * While null, a tap does nothing beyond the tracking call.
     */
    var toCameraClickListener: (() -> Unit)? = null
    val viewCache = mutableMapOf<Int, View>()

    init {
        inflate(context, AppResources.LayoutRes.viewAlbumPlaceholder, this)
        setOnClickListener {
            toCameraClickListener?.invoke()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }
}
