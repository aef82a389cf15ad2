/*
 * Thumbnail image view that clips its content to rounded corners and, while selected, draws an
 * 8-pixel stroke outline in the color given at construction. Selection changes go through
 * updateSelected, which forces a redraw.
 */
package com.evrario.lib.nxdesignx.imguploader.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.widget.ImageView

class SmallPicView(context: Context, private val strokeColor: Int) : ImageView(context) {
    val p = 12f
    val radiusArray = floatArrayOf(12F, 12F, 12F, 12F, 12F, 12F, 12F, 12F)
    var mIsSelect = false
    /**
     * Stored flag only; nothing in this class reads it.
     */
    var tobeRemove = false
    val path = Path()
    val rectF = RectF()
    val paint = Paint()

    val selected: Boolean
        get() = mIsSelect

    init {
        // A generated id gives each thumbnail a distinct id without a layout file.
        id = generateViewId()
    }

    fun updateSelected(isSelected: Boolean) {
        this.mIsSelect = isSelected
        invalidate()
    }

    /**
     * All eight radii are 12, equal to p, so the selection outline follows the same corners as the
     * clip.
     */
    override fun onDraw(canvas: Canvas) {
        canvas.drawColor(Color.TRANSPARENT)
        canvas.save()
        rectF.set(0f, 0f, width.toFloat(), height.toFloat())
        path.addRoundRect(rectF, radiusArray, Path.Direction.CW)
        canvas.clipPath(path)

        //clip绘图
        canvas.save()
        super.onDraw(canvas)
        //clip完成绘图
        if (mIsSelect) {
            paint.color = strokeColor
            paint.isAntiAlias = true
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = 8f
            rectF.set(0f, 0f, width.toFloat(), height.toFloat())
            canvas.drawRoundRect(rectF, p, p, paint)
            canvas.save()
        } else {
            canvas.restore()
        }

    }

    override fun setOnLongClickListener(l: OnLongClickListener?) {
        super.setOnLongClickListener(l)
    }
}
