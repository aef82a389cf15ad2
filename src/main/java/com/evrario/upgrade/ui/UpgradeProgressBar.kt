/*
 * Draws a horizontal bar clipped to a rounded rectangle. The whole area is filled with the
 * background color, then a rounded progress shape is drawn from the left. Its width is progress
 * out of 100 of the view width, but never less than twice the corner radius, so small values still
 * show a rounded pill. Colors are kept as resource ids and resolved on every draw, and each setter
 * calls invalidate to redraw.
 */
package com.evrario.upgrade.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.evrario.upgrade.UpgradeResources

/**
 * 升级弹窗专用的进度条，使用示例：
 * ```xml
 * <com.evrario.upgrade.ui.UpgradeProgressBar
 *     android:layout_width="[100dp]"
 *     android:layout_height="[5dp]" />
 * ```
 * @param progressColorRes Int 进度颜色
 * @param backgroundColorRes Int 背景颜色
 * @param cornerRadius Float 圆角大小，默认5px
 */
class UpgradeProgressBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
): View(context, attrs, defStyleAttr) {
    private var progressColorRes: Int = defaultProgressColor

    private var backgroundColorRes: Int = defaultBackgroundColor

    private var cornerRadius: Float = defaultCornerRadius

    /**
     * A value from XML is stored as given. Only setProgress caps values at 100.
     */
    private var progress: Int = defaultProgress

    init {
        if (attrs != null) {
            val array = context.obtainStyledAttributes(attrs, UpgradeResources.StyleableRes.UpgradeProgressBar,  defStyleAttr, defStyleAttr)
            progressColorRes = array.getResourceId(UpgradeResources.StyleableRes.UpgradeProgressBar_progressColor, progressColorRes)
            backgroundColorRes = array.getResourceId(UpgradeResources.StyleableRes.UpgradeProgressBar_progressBackgroundColor, backgroundColorRes)
            cornerRadius = array.getDimension(UpgradeResources.StyleableRes.UpgradeProgressBar_cornerRadius, cornerRadius)
            progress = array.getInt(UpgradeResources.StyleableRes.UpgradeProgressBar_progress, progress)
            array.recycle()
        }
    }

    internal fun setProgressColorRes(colorRes: Int) {
        progressColorRes = colorRes
        invalidate()
    }

    internal fun setProgressBackgroundColorRes(colorRes: Int) {
        backgroundColorRes = colorRes
        invalidate()
    }

    /**
     * An unchanged value returns early with no redraw. Values above 100 are stored as 100, so 150
     * becomes 100. Values below 0 are kept and drawn at the minimum width.
     */
    fun setProgress(progress: Int) {
        if (this.progress == progress) {
            return
        }
        this.progress = if (progress < maxProgress) {
            progress
        } else {
            maxProgress
        }
        invalidate()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        val width = width
        val height = height
        // This uses integer math. Example: width 300, progress 40 and radius 5 give 12000, so diff
        // is 120 - 10 = 110 and right is 120. With progress 2, diff is 6 - 10 = -4, so right falls
        // back to 10.
        val contentWidth = width * progress
        val diff = contentWidth / maxProgress - cornerRadius * 2
        val right = if (diff < 0) {
            (cornerRadius * 2).toInt()
        } else {
            width * progress / maxProgress
        }
        // 裁剪画布为圆角矩形
        val rect = RectF(0f, 0f, width.toFloat(), height.toFloat())
        val clipPath = Path().apply {
            addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CCW)
        }
        // Clipping to the rounded outline before drawing also rounds the corners of the square
        // background rectangle.
        canvas?.clipPath(clipPath)
        // 绘制背景
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // Colors are looked up from their resource ids on every draw, so a new color id takes
            // effect at the next invalidate.
            color = resources.getColor(backgroundColorRes)
        }
        val bgRect = Rect(0, 0, width, height)
        canvas?.drawRect(bgRect, paint)
        // 绘制进度
        paint.color = resources.getColor(progressColorRes)
        val progressRectF = RectF(0f, 0f, right.toFloat(), height.toFloat())
        val progressPath = Path().apply {
            addRoundRect(progressRectF, cornerRadius, cornerRadius, Path.Direction.CCW)
        }
        canvas?.drawPath(progressPath, paint)
    }

    companion object {
        private val defaultProgress = 0
        private val defaultProgressColor = UpgradeResources.ColorRes.primary
        private val defaultBackgroundColor = UpgradeResources.ColorRes.progressBackground
        private val defaultCornerRadius = 5f  // px
        /**
         * Progress values are fractions of this maximum, so 100 fills the full width.
         */
        private val maxProgress = 100
    }
}
