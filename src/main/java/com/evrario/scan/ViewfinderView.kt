/*
 * Draws the scanner overlay: a dim mask around the CameraManager2 framing rectangle, then either a
 * captured barcode bitmap over the frame or the hint text, corner marks and an animated laser.
 * setCameraManager and setScannerOptions must both be called before drawing. onDraw returns early
 * without a camera manager or framing rects, but it reads scannerOptions unconditionally. Each
 * frame of the laser path advances the laser position and schedules a delayed partial invalidate,
 * so the animation keeps looping until a barcode bitmap is set. clearBarcode and
 * releaseLaserBitmap recycle the bitmaps this view holds.
 */
package com.evrario.scan

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import com.evrario.scan.ScannerOptions.LaserStyle
import com.evrario.scan.camera.CameraManager2
import com.evrario.scan.util.ScanUtils

/**
 * 自定义扫描框，扫描线View
 */
class ViewfinderView : View {

    private var cameraManager: CameraManager2? = null
    private var paint: Paint? = null
    private var laserBitmap: Bitmap? = null
    private val maskColor = ScanUtils.Colors.colorRes()
    private val barcodeMaskColor = ScanUtils.Colors.barcodeColor()
    private var barcodeBitmap: Bitmap? = null
    /**
     * Zero means the laser has not been placed yet; drawScanLine then moves it to frame.top.
     */
    private var laserY = 0
    /**
     * Computed once from the first frame height and cached, so a later change in frame size keeps
     * the old per-frame delay.
     */
    private var animationDelay = 0
    private var laserHeight = 0
    private var cornerWidth = 0
    private var cornerLength = 0
    private var hintTextSize = 0
    private var hintOffset = 0
    private var scannerOptions: ScannerOptions? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
    }

    fun setCameraManager(cameraManager: CameraManager2) {
        this.cameraManager = cameraManager
    }

    fun setScannerOptions(scannerOptions: ScannerOptions) {
        this.scannerOptions = scannerOptions
        // Dp values from the options are converted to pixels once here; the hint size is fixed at
        // 14sp and does not read options.hintSize.
        laserHeight = scannerOptions.laserHeight.toPixels()
        cornerWidth = scannerOptions.cornerWidth.toPixels()
        cornerLength = scannerOptions.cornerLength.toPixels()
        hintTextSize = ScanUtils.sp2px(context, 14f)
        hintOffset = 15f.toPixels()
    }

    private fun Float.toPixels(): Int {
        return ScanUtils.dp2px(context, this)
    }

    override fun onDraw(canvas: Canvas) {
        if (cameraManager == null) {
            return  // not ready yet, early draw before done configuring
        }
        // Both rects must be non-null to draw; previewFrame serves only as this readiness check.
        val frame = cameraManager!!.getFramingRect() ?: return
        val previewFrame = cameraManager!!.getPreviewFramingRect() ?: return

        drawMask(canvas, frame) // 2.画遮罩

        if (barcodeBitmap != null) {
            // Draw the opaque result bitmap over the scanning rectangle
            paint!!.alpha = maskAlpha
            canvas.drawBitmap(barcodeBitmap!!, null, frame, paint)
        } else {

            if (scannerOptions!!.hintText.isNotEmpty()) {
                drawHintText(canvas, frame) // 3.添加提示文本
            }

            if (scannerOptions!!.showCorners) {
                drawCorners(canvas, frame) // 4.画角标
            }

            drawLaser(canvas, frame) // 5.画扫描线

            drawScanLine(frame) // 6.动画扫描线
        }
    }

    private fun drawScanLine(frame: Rect) {
        if (laserY == 0) laserY = frame.top

        // Example: with frame.top 200, frame.bottom 700 and step 9, laserY goes 209, 218, and so
        // on, and wraps back to 200 once it reaches 700 or more.
        laserY += scannerOptions!!.scanStep
        if (laserY >= frame.bottom) {
            laserY = frame.top
        }

        // 每帧间隔按扫描框高度计算，一轮扫描约耗时1秒
        if (animationDelay == 0) animationDelay = (1000F * scannerOptions!!.scanStep / (frame.bottom - frame.top)).toInt()

        // Only the frame plus a 6 px margin is invalidated, which runs onDraw again and so drives
        // the next animation step.
        postInvalidateDelayed(
                animationDelay.toLong(),
                frame.left - invalidatePadding,
                frame.top - invalidatePadding, frame.right + invalidatePadding,
                frame.bottom + invalidatePadding
        )
    }

    // 绘制遮罩
    private fun drawMask(canvas: Canvas, frame: Rect) {
        val width = canvas.width
        val height = canvas.height
        // The four rectangles cover the areas above, left of, right of and below the frame,
        // leaving the frame interior clear; the mask color changes while a barcode bitmap is
        // shown.
        paint!!.color = if (barcodeBitmap != null) barcodeMaskColor else maskColor
        canvas.drawRect(0f, 0f, width.toFloat(), frame.top.toFloat(), paint!!)
        canvas.drawRect(0f, frame.top.toFloat(), frame.left.toFloat(), frame.bottom.toFloat(), paint!!)
        canvas.drawRect(frame.right.toFloat(), frame.top.toFloat(), width.toFloat(), frame.bottom.toFloat(), paint!!)
        canvas.drawRect(0f, frame.bottom.toFloat(), width.toFloat(), height.toFloat(), paint!!)
    }

    /**
     * 提示文字
     * @param canvas
     */
    private fun drawHintText(canvas: Canvas, frame: Rect) {
        //定义画笔
        val textPaint = TextPaint()
        textPaint.isAntiAlias = true
        textPaint.flags = Paint.ANTI_ALIAS_FLAG
        textPaint.style = Paint.Style.FILL
        textPaint.color = scannerOptions!!.textColor
        textPaint.textSize = hintTextSize.toFloat()
        val x = frame.left + 0.toFloat()
        // StaticLayout draws downward from y, so the text starts hintOffset + 10dp + the text size
        // above the frame and lands inside the 32dp background that ends hintOffset above the
        // frame.
        val y = frame.top - hintOffset - 10f.toPixels() - hintTextSize + 0.toFloat()
        val rectF = Paint()
        rectF.isAntiAlias = true
        rectF.color = Color.parseColor("#66000000")
        val rect = RectF()
        rect.bottom = (frame.top - hintOffset) + 0f
        rect.top = rect.bottom - 32f.toPixels()
        rect.left = x
        rect.right = x + frame.width()
        // The background is a 16dp-radius rounded box as wide as the frame, filled with
        // semi-transparent black.
        canvas.drawRoundRect(rect, 16f.toPixels().toFloat(), 16f.toPixels().toFloat(), rectF)

        // The layout wraps the hint to the frame width and centers each line, so long text grows
        // downward toward the frame.
        val layout = StaticLayout(
                scannerOptions!!.hintText,
                textPaint,
                frame.width(),
                Layout.Alignment.ALIGN_CENTER,
                1f,
                0f,
                false
        )
        canvas.save()
        canvas.translate(x, y)
        layout.draw(canvas)
        canvas.restore()
    }


    /**
     * 绘制四周角标
     */
    private fun drawCorners(canvas: Canvas, frame: Rect) {
        paint!!.color = scannerOptions!!.cornerColor
        paint!!.style = Paint.Style.FILL
        // Each corner is built from two bars: one cornerWidth wide and cornerLength tall, and one
        // cornerLength wide and cornerWidth tall. The corners are drawn in the order top-left,
        // top-right, bottom-left, bottom-right.
        canvas.drawRect(
                frame.left.toFloat(),
                frame.top.toFloat(),
                (frame.left + cornerWidth).toFloat(),
                (frame.top + cornerLength).toFloat(),
                paint!!
        )
        canvas.drawRect(
                frame.left.toFloat(),
                frame.top.toFloat(),
                (frame.left + cornerLength).toFloat(),
                (frame.top + cornerWidth).toFloat(),
                paint!!
        )
        canvas.drawRect(
                (frame.right - cornerWidth).toFloat(),
                frame.top.toFloat(),
                frame.right.toFloat(),
                (frame.top + cornerLength).toFloat(),
                paint!!
        )
        canvas.drawRect(
                (frame.right - cornerLength).toFloat(),
                frame.top.toFloat(),
                frame.right.toFloat(),
                (frame.top + cornerWidth).toFloat(),
                paint!!
        )
        canvas.drawRect(
                frame.left.toFloat(),
                (frame.bottom - cornerLength).toFloat(),
                (frame.left + cornerWidth).toFloat(),
                frame.bottom.toFloat(),
                paint!!
        )
        canvas.drawRect(
                frame.left.toFloat(),
                (frame.bottom - cornerWidth).toFloat(),
                (frame.left + cornerLength).toFloat(),
                frame.bottom.toFloat(),
                paint!!
        )
        canvas.drawRect(
                (frame.right - cornerWidth).toFloat(),
                (frame.bottom - cornerLength).toFloat(),
                frame.right.toFloat(),
                frame.bottom.toFloat(),
                paint!!
        )
        canvas.drawRect(
                (frame.right - cornerLength).toFloat(),
                (frame.bottom - cornerWidth).toFloat(),
                frame.right.toFloat(),
                frame.bottom.toFloat(),
                paint!!
        )
    }

    /**
     * 绘制扫描线
     */
    private fun drawLaser(canvas: Canvas, frame: Rect) {
        // COLOR_LINE draws a solid bar laserHeight pixels tall at laserY across the full frame
        // width.
        if (scannerOptions!!.laserStyle == LaserStyle.COLOR_LINE) {
            paint!!.style = Paint.Style.FILL
            paint!!.color = scannerOptions!!.lineColor
            canvas.drawRect(
                    frame.left.toFloat(),
                    laserY.toFloat(),
                    frame.right.toFloat(),
                    (laserY + laserHeight).toFloat(),
                    paint!!
            )
        } else {
            paint!!.style = Paint.Style.FILL
            paint!!.color = Color.WHITE

            // The bitmap is decoded once and cached; a later change of laserResId has no effect
            // until releaseLaserBitmap clears the cache.
            if (laserBitmap == null) {
                laserBitmap = BitmapFactory.decodeResource(
                        resources, scannerOptions!!.laserResId
                )
            }

            val height = laserBitmap!!.height

            if (scannerOptions!!.laserStyle == LaserStyle.RES_GRID) {
                // RES_GRID fills the area from frame.top down to laserY with the bottom slice of
                // the bitmap, so the grid's lower edge follows the laser. Example: a 400 px bitmap
                // with laserY 150 px below the top uses source rows 250 to 400.
                val rectF = RectF(
                        frame.left.toFloat(),
                        frame.top.toFloat(),
                        frame.right.toFloat(),
                        laserY.toFloat()
                )
                val rect = Rect(
                        0,
                        (height - rectF.height()).toInt(),
                        laserBitmap!!.width,
                        height,
                )
                // When the filled area is taller than the bitmap, the source is clamped to the
                // whole bitmap and the destination shrinks to end at laserY. Example: a 600 px
                // area with a 400 px bitmap draws from laserY-400 to laserY.
                if (rect.top < 0) {
                    rect.top = 0
                    rectF.top = rectF.bottom - rect.height()
                }
                canvas.drawBitmap(laserBitmap!!, rect, rectF, paint!!)
            } else {
                // For RES_LINE, a laserHeight still equal to the 1dp default is replaced by half
                // the bitmap height, and this replacement lasts for the rest of the view's life.
                if (laserHeight == 1F.toPixels()) laserHeight = laserBitmap!!.height / 2
                val dst = Rect(
                        frame.left,
                        laserY,
                        frame.right,
                        laserY + laserHeight,
                )
                canvas.drawBitmap(laserBitmap!!, null, dst, paint!!)
            }
        }
    }


    fun clearBarcode() {
        val barcode: Bitmap? = barcodeBitmap
        barcodeBitmap = null

        // The field is cleared before recycling so the onDraw triggered by invalidate no longer
        // reaches the recycled bitmap.
        barcode?.recycle()
        invalidate()
    }

    fun setBarcode(barcode: Bitmap) {
        // The view takes over the given bitmap: clearBarcode will recycle it, so the caller must
        // not reuse it afterward.
        barcodeBitmap = barcode
        invalidate()
    }

    fun releaseLaserBitmap() {
        laserBitmap?.also {
            // The next resource-based laser draw decodes the bitmap again from laserResId.
            it.recycle()
            laserBitmap = null
        }
    }

    companion object {
        /**
         * Pixels added on every side of the frame when scheduling the partial redraw.
         */
        private const val invalidatePadding = 6

        private const val maskAlpha = 0xa0
    }
}
