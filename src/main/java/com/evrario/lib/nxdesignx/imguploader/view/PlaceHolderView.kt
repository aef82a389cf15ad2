/*
 * Builds a fixed-size tile, sized from a PicViewStyle's dp width and height, that shows either a
 * default placeholder icon or a view supplied by the caller. Instances come only from create,
 * which runs the constructor and then stores the click callback. The click handler installed
 * during construction reads that callback when a click happens, so setting it afterwards still
 * takes effect.
 */
package com.evrario.lib.nxdesignx.imguploader.view

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.evrario.imguploader.R
import com.evrario.lib.nxdesignx.imguploader.PicViewStyle
import com.evrario.lib.nxdesignx.imguploader.dpToPx

class PlaceHolderView private constructor(
    context: Context,
    type: PicViewStyle,
    view: View?
) : ConstraintLayout(context) {
    /**
     * Invoked with this tile on each click; when null, the click is still passed to the tracking
     * helper.
     */
    private var clickListener: ((PlaceHolderView) -> Unit)? = null
    private val viewCache: MutableMap<Int, View?> = mutableMapOf()

    init {
        View.inflate(context, R.layout.view_place_holder, this)
        layoutParams = ViewGroup.LayoutParams(context.dpToPx(type.picWidthDp), context.dpToPx(type.picHeightDp))
        // A null view selects the built-in icon; otherwise the container is emptied so it holds
        // only the given view.
        if (view == null) {
            findCachedView<ImageView>(R.id.iv_place_holder)!!.setImageResource(R.drawable.ic_place_holder)
            findCachedView<ImageView>(R.id.iv_place_holder)!!.scaleType = ImageView.ScaleType.FIT_CENTER
            setBackgroundColor(Color.parseColor("#ffffff"))
            setBackgroundResource(R.drawable.bg_place_holder)
        } else {
            findCachedView<FrameLayout>(R.id.fl_place_holder_container)!!.removeAllViews()
            findCachedView<FrameLayout>(R.id.fl_place_holder_container)!!.addView(view)
        }
        setOnClickListener { view ->
            clickListener?.invoke(this@PlaceHolderView)
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
    }

    companion object {
        fun create(
            context: Context,
            type: PicViewStyle,
            listener: ((PlaceHolderView) -> Unit)?,
            view: View?
        ): PlaceHolderView {
            val placeHolderView = PlaceHolderView(context, type, view)
            placeHolderView.clickListener = listener
            return placeHolderView
        }
    }

    /**
     * Searches the layout once per id and caches each hit; misses are not cached, and the result
     * is cast to T unchecked.
     */
    private fun <T : View?> findCachedView(id: Int): T? {
        var view: View? = viewCache[id]
        if (view == null) {
            view = findViewById<View?>(id) ?: return null
            viewCache[id] = view
        }
        return view as T?
    }
}
