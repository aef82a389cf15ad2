/*
 * Image view that clips its drawing to a rectangle with 10-pixel rounded corners before the normal
 * image drawing runs.
 */
package com.evrario.lib.nxdesignx.imguploader.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class RoundImageView: AppCompatImageView {
    private val radius = 10

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
        : super(context, attrs, defStyleAttr) {

    }

    /**
     * The clip path is rebuilt from the current width and height on every draw, so it follows size
     * changes.
     */
    override fun onDraw(canvas: Canvas) {
        val path = Path()
        path.addRoundRect(RectF(0F, 0F, width.toFloat(), height.toFloat()), radius.toFloat(), radius.toFloat(), Path.Direction.CW)
        canvas.clipPath(path)
        super.onDraw(canvas)
    }
}
