/*
 * Draws a camera shutter button as an opaque rounded rectangle with a lighter inner rounded
 * rectangle, and morphs it into a wide text button and back. showProgress moves the state from
 * BusyCommand through IdleCommand to EmptyState, and hideProgress moves it back. Each transition
 * runs five 200 ms animators together, which write the drawing fields that onDraw reads on every
 * frame. IdleCommand marks a running transition, and clicks do nothing while it holds. The click
 * listener picks the take-picture or back-to-camera callback by state, and onTouchEvent toggles a
 * pressed inset only in BusyCommand.
 */
package com.evrario.lib.nxdesignx.imguploader.camera

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent

import androidx.appcompat.widget.AppCompatTextView

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.evrario.resources.AppResources
import com.evrario.lib.nxdesignx.imguploader.DebugLog
import com.evrario.lib.nxdesignx.imguploader.dpToPx

class CameraButton @JvmOverloads constructor(context: Context, attrs: AttributeSet?)
    : AppCompatTextView(context, attrs) {

    /**
     * Starts in BusyCommand, the only state in which a click takes a picture and a touch shows the
     * pressed inset.
     */
    private var state: ViewState = BusyCommand
    /**
     * Read on each draw for the inner fill color, and by each new color animator for its start or
     * end color.
     */
    private var takePicEnabled: Boolean = true

    private val colorNormal = Color.parseColor("#919191")
    private val colorDisabled = Color.parseColor("#515151")
    private val colorPressed = Color.parseColor("#666666")

    private val radiusMax = 35f
    private val radiusMin = 20f

    private val paddingSEPressed = 15f
    private var paddingSEIdle = 0f

    private val paddingTBPressed = 15f
    private var paddingTBIdle = 0f

    private val alphaMax = 255
    private var alphaIdle = 0

    /**
     * Evaluated once at construction while takePicEnabled is still true, so it starts as
     * colorNormal; after that only the color animators change it.
     */
    private var currentColor = if (takePicEnabled) colorNormal else colorDisabled
    private var radius = radiusMax
    /**
     * Shutter look starts with a 15 dp side inset and no top or bottom inset; showProgress swaps
     * these to 0 and 15 dp, giving a wider, shorter shape.
     */
    private var paddingSE = paddingSEPressed
    private var paddingTB = paddingTBIdle
    /**
     * Alpha of the inner fill only; it fades to 0 so the text shows on the outer shape alone.
     */
    private var alpha = alphaMax

    private var paint = Paint().apply {
        isAntiAlias = true
    }
    private var outerRect: RectF? = null
    private var innerRect: RectF? = null

    init {
        setOnClickListener {
            // IdleCommand takes no action, so clicks during a running transition are ignored.
            when (state) {
                is BusyCommand -> {
                    if (takePicEnabled) takePicClickListener?.invoke()
                }
                is IdleCommand -> {
                }
                is EmptyState -> {
                    // The reverse animation is started before the back-to-camera callback runs.
                    hideProgress()
                    backToCameraClickListener?.invoke()
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        setTextColor(android.graphics.Color.parseColor("#ffffff"))
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        gravity = Gravity.CENTER
    }

    /**
     * Colors are chosen from takePicEnabled when this is called: show goes from the normal or
     * disabled gray to colorPressed, and !show goes back. Only this animator calls invalidate, so
     * it also drives the redraws for the radius, padding and alpha animators running beside it.
     */
    private fun createColorAnimator(show: Boolean): ValueAnimator {
        return if (show) {
            if (takePicEnabled) ValueAnimator.ofObject(ArgbEvaluator(), colorNormal, colorPressed).apply {
                duration = 200
                addUpdateListener {
                    currentColor = it.animatedValue as Int
                    invalidate()
                }
            } else ValueAnimator.ofObject(ArgbEvaluator(), colorDisabled, colorPressed).apply {
                duration = 200
                addUpdateListener {
                    currentColor = it.animatedValue as Int
                    invalidate()
                }
            }
        } else {
            if (takePicEnabled) ValueAnimator.ofObject(ArgbEvaluator(), colorPressed, colorNormal).apply {
                duration = 200
                addUpdateListener {
                    currentColor = it.animatedValue as Int
                    invalidate()
                }
            } else ValueAnimator.ofObject(ArgbEvaluator(), colorPressed, colorDisabled).apply {
                duration = 200
                addUpdateListener {
                    currentColor = it.animatedValue as Int
                    invalidate()
                }
            }
        }
    }

    /**
     * Writes radius without invalidating; redraws come from the color animator in the same set.
     */
    private fun createRadiusAnimator(from: Float, to: Float): ValueAnimator {
        return ValueAnimator.ofFloat(from, to).apply {
            duration = 200
            addUpdateListener {
                radius = it.animatedValue as Float
            }
        }
    }

    private fun createPaddingSEAnimator(from: Float, to: Float): ValueAnimator {
        return ValueAnimator.ofFloat(from, to).apply {
            duration = 200
            addUpdateListener {
                paddingSE = it.animatedValue as Float
            }
        }
    }

    private fun createPaddingTBAnimator(from: Float, to: Float): ValueAnimator {
        return ValueAnimator.ofFloat(from, to).apply {
            duration = 200
            addUpdateListener {
                paddingTB = it.animatedValue as Float
            }
        }
    }

    private fun createAlphaAnimator(from: Int, to: Int): ValueAnimator {
        return ValueAnimator.ofInt(from, to).apply {
            duration = 200
            addUpdateListener {
                alpha = it.animatedValue as Int
            }
        }
    }

    override fun onDraw(canvas: Canvas) {

        // Both rects are created on the first draw and reused on later frames.
        if (outerRect == null) {
            outerRect = RectF()
            innerRect = RectF()
        }
        // Insets are dp converted to pixels: with density 2, width 200 and paddingSE 15, left is
        // 30 and right is 170.
        val left = context.dpToPx(paddingSE)
        val right = width - context.dpToPx(paddingSE)
        val top = context.dpToPx(paddingTB)
        val bottom = height - context.dpToPx(paddingTB)
        DebugLog.logError("mRectF", "$left,$right,$top,$bottom")
        outerRect?.set(
            left,
            top,
            right,
            bottom
        )
        paint.color = currentColor
        // The outer shape is always fully opaque; the animated alpha applies only to the inner
        // fill.
        paint.alpha = 255

        // No save or restore surrounds this clip, so it stays in force for super.onDraw and the
        // text is clipped to the outer rectangle too.
        canvas.clipRect(outerRect!!)
        canvas.drawRoundRect(outerRect!!, context.dpToPx(radius), context.dpToPx(radius), paint)


        if (takePicEnabled) {
            paint.color = android.graphics.Color.parseColor("#ffffff")
        } else {
            paint.color = android.graphics.Color.parseColor("#707070")
        }
        paint.alpha = alpha
        // Offsets 22.5 and 30 are added to pixel coordinates as they are, not converted from dp.
        // Continuing the example above, the unpressed inner rect spans 52.5 to 147.5 horizontally.
        // At radius 35 its corners are 27.5 dp unpressed and 25 dp pressed.
        if (!pressed) {
            val offset = 45 / 2f
            innerRect?.set(
                left + offset,
                top + offset,
                right - offset,
                bottom - offset
            )
            innerRect?.let { canvas.drawRoundRect(it, context.dpToPx(radius - 7.5f), context.dpToPx(radius - 7.5f), paint) }
        } else {
            val offset = 60 / 2f
            innerRect?.set(
                left + offset,
                top + offset,
                right - offset,
                bottom - offset
            )
            innerRect?.let { canvas.drawRoundRect(it, context.dpToPx(radius - 10f), context.dpToPx(radius - 10f), paint) }
        }

        // Text is drawn last, on top of both shapes.
        super.onDraw(canvas)
    }

    /** Pixels as Float, for the RectF and corner radii drawn in onDraw. */
    private fun Context.dpToPx(dp: Float): Float = dp * resources.displayMetrics.density

    /**
     * Changes the inner fill color and the colors of the next color animation; currentColor itself
     * is left as it is.
     */
    fun setTakePicEnable(enable: Boolean) {
        takePicEnabled = enable
        invalidate()
    }

    /**
     * Set only by onTouchEvent while in BusyCommand with picture taking enabled.
     */
    private var pressed = false

    fun showProgress() {
        // Ignored once in EmptyState; the animators start from the fixed max and idle values, not
        // from the current ones.
        if (state is EmptyState) return
        AnimatorSet().apply {
            playTogether(
                createColorAnimator(true),
                createRadiusAnimator(radiusMax, radiusMin),
                createPaddingTBAnimator(paddingTBIdle, paddingTBPressed),
                createPaddingSEAnimator(paddingSEPressed, paddingSEIdle),
                createAlphaAnimator(alphaMax, alphaIdle)
            )
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {
                }

                override fun onAnimationEnd(animation: Animator?) {
                    // EmptyState and the back label are set only after all five animators finish.
                    state = EmptyState
                    text = context.getString(AppResources.StringRes.backToCamera)
                }

                override fun onAnimationCancel(animation: Animator?) {
                }

                override fun onAnimationStart(animation: Animator?) {
                    state = IdleCommand
                }

            })
        }.start()
    }

    fun hideProgress() {
        // Ignored while still in BusyCommand, which is the shutter look it would return to.
        if (state is BusyCommand) {
            return
        }
        AnimatorSet().apply {
            playTogether(
                createColorAnimator(false),
                createRadiusAnimator(radiusMin, radiusMax),
                createPaddingSEAnimator(paddingSEIdle, paddingSEPressed),
                createPaddingTBAnimator(paddingTBPressed, paddingTBIdle),
                createAlphaAnimator(alphaIdle, alphaMax)
            )
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {
                }

                override fun onAnimationEnd(animation: Animator?) {
                    state = BusyCommand
                }

                override fun onAnimationCancel(animation: Animator?) {
                }

                override fun onAnimationStart(animation: Animator?) {
                    state = IdleCommand
                    // Text is cleared at the start so the label does not show while the inner fill
                    // fades back in.
                    text = ""
                }
            })
        }.start()
    }

    private var takePicClickListener: (() -> Unit)? = null

    private var backToCameraClickListener: (() -> Unit)? = null

    fun setTakePicClickListener(takePicClickListener: () -> Unit) {
        this.takePicClickListener = takePicClickListener
    }

    fun setBackToCameraClickListener(backToCameraListener: () -> Unit) {
        this.backToCameraClickListener = backToCameraListener
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            android.view.MotionEvent.ACTION_DOWN -> {
                // Only in BusyCommand with picture taking enabled does a press shrink the inner
                // rect; in other states the drawing is unchanged.
                if (state is BusyCommand && takePicEnabled) {
                    pressed = true
                    invalidate()
                }
            }
            android.view.MotionEvent.ACTION_UP -> {
                if (state is BusyCommand && takePicEnabled) {
                    pressed = false
                    invalidate()
                }
            }
        }
        // Returns the superclass result so click detection, and with it the click listener, still
        // runs.
        return super.onTouchEvent(event)
    }
}
