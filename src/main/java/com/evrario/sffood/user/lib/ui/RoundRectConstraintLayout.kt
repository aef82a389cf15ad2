/*
 * A ConstraintLayout clipped to a rounded rectangle. The corner radius is read once from the
 * cornerRadius attribute and kept in dp. Every onDraw rebuilds a path of four corner arcs from the
 * measured size and clips the canvas to it before the superclass draws.
 */
package com.evrario.sffood.user.lib.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.evrario.lib.common.dsl.dp2px
import com.evrario.lib.common.dsl.px2dp
import com.evrario.lib.common.dsl.wrapContext
import com.evrario.sffood.user.lib.R

class RoundRectConstraintLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /** 圆角路径 */
    private val path = Path()

    /** 圆角大小 */
    private val cornerRadius: Float

    /** 圆角所在的矩形 */
    private var rectF: RectF

    init {
        /** 获取圆角大小 */
        if (attrs != null) {
            // The dimension arrives in pixels and is truncated to Int, then stored in dp; onDraw
            // converts it back to pixels, and a missing attribute or null attrs gives radius 0.
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundRectConstraintLayout, defStyleAttr, 0)
            cornerRadius = px2dp(wrapContext(context), typedArray.getDimension(R.styleable.RoundRectConstraintLayout_cornerRadius, 0f).toInt())
            typedArray.recycle()
        } else {
            cornerRadius = 0f
        }
        /** 设置需要裁剪的Layout为透明 */
        setBackgroundResource(android.R.color.transparent)
        val initRadius = dp2px(wrapContext(context), cornerRadius)
        rectF = RectF(0f, 0f, initRadius * 2.0f, initRadius * 2.0f)
    }

    /**
     * Each corner arc sits in a square of side 2r moved into its corner; for width 200, height 100
     * and r 10, the squares start at (0,0), (180,0), (180,80) and (0,80), and arcTo joins the arcs
     * with straight edges.
     */
    override fun onDraw(canvas: Canvas?) {
        val width = measuredWidth.toFloat()
        val height = measuredHeight.toFloat()
        val radius = dp2px(wrapContext(context), cornerRadius)
        path.reset()
        // 左上角
        setRectBounds(rectF, radius * 2.0f, radius * 2.0f)
        path.arcTo(rectF, 180f, 90f)
        // 右上角
        setRectBounds(rectF, radius * 2.0f, radius * 2.0f)
        rectF.offset(width - 2.0f * radius, 0.0f)
        path.arcTo(rectF, 270f, 90f)
        // 右下角
        setRectBounds(rectF, radius * 2.0f, radius * 2.0f)
        rectF.offset(width - 2.0f * radius, height - 2.0f * radius)
        path.arcTo(rectF, 0f, 90f)
        // 左下角
        setRectBounds(rectF, radius * 2.0f, radius * 2.0f)
        rectF.offset(0.0f, height - 2.0f * radius)
        path.arcTo(rectF, 90f, 90f)
        path.close()

        /** 裁剪掉圆角区域之外的内容 */
        canvas?.clipPath(path)

        super.onDraw(canvas)
    }

    /**
     * Resets the rectangle to the origin, so each offset in onDraw is absolute rather than added
     * to the previous corner.
     */
    private fun setRectBounds(rectF: RectF, width: Float, height: Float) {
        rectF.left = 0f
        rectF.top = 0f
        rectF.right = width
        rectF.bottom = height
    }
}
