package com.evrario.lib.nxdesignx.recyclerview.pullable

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import com.evrario.lib.nxdesignx.recyclerview.refreshable.RefreshingAnimation
import kotlin.math.abs

/**
 * Pull-to-refresh container. Children before [pullableView] are stacked above it (the header),
 * children after it below it (the footer); all move with the pull offset and are clipped to this view.
 * A drag down while [Pullable.canRefresh], or up while [Pullable.canLoad], takes the gesture from the
 * list (which gets ACTION_CANCEL and is told through [Interceptable] not to intercept) and moves the
 * content by half the finger travel. Released past the header's (footer's) height, it spins that
 * indicator, calls [onRefresh] ([onLoadMore]) and springs back, stopping the indicator when back.
 */
open class PullToRefreshLayout(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    ViewGroup(context, attrs, defStyleAttr) {

    var pullableView: View? = null
    var pullingHeaderView: RefreshingAnimation? = null
    var pullingFooterView: RefreshingAnimation? = null

    private var slop = ViewConfiguration.get(context).scaledTouchSlop.toFloat()
    /** Content offset in px: > 0 while the header shows, < 0 while the footer shows. */
    private var offset = 0f
    private var downY = 0f
    private var lastY = 0f
    private var pulling = false
    private var pullDown = false
    private var animator: ValueAnimator? = null

    /** Finger travel before a drag counts as a pull; 0 or less keeps the system touch slop. */
    fun setScrollRecognizeSlop(slop: Float) {
        if (slop > 0f) this.slop = slop
    }

    open fun onRefresh(pullToRefreshLayout: PullToRefreshLayout) {}

    open fun onLoadMore(pullToRefreshLayout: PullToRefreshLayout) {}

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), getDefaultSize(suggestedMinimumHeight, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val content = pullableView ?: return
        val index = indexOfChild(content)
        var above = paddingTop + offset.toInt()
        var below = above + content.measuredHeight
        content.layout(paddingLeft, above, paddingLeft + content.measuredWidth, below)
        for (i in index - 1 downTo 0) getChildAt(i).apply {
            above -= measuredHeight
            layout(paddingLeft, above, paddingLeft + measuredWidth, above + measuredHeight)
        }
        for (i in index + 1 until childCount) getChildAt(i).apply {
            layout(paddingLeft, below, paddingLeft + measuredWidth, below + measuredHeight)
            below += measuredHeight
        }
    }

    /** Height of the children stacked above (header) or below (footer) the pullable view. */
    private fun edgeHeight(header: Boolean): Int {
        val index = indexOfChild(pullableView ?: return 0)
        return (if (header) 0 until index else index + 1 until childCount).sumOf { getChildAt(it).measuredHeight }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val pullable = pullableView as? Pullable ?: return super.dispatchTouchEvent(ev)
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = ev.y
                lastY = ev.y
                pulling = false
            }
            MotionEvent.ACTION_MOVE -> {
                val dy = ev.y - lastY
                lastY = ev.y
                if (!pulling && animator == null && abs(ev.y - downY) > slop &&
                    (if (ev.y > downY) pullable.canRefresh() else pullable.canLoad())
                ) {
                    pulling = true
                    pullDown = ev.y > downY
                    (pullableView as? Interceptable)?.shouldInterceptTouchEvent = false
                    // The list and its items lose the gesture: no scroll, click or long press.
                    val cancel = MotionEvent.obtain(ev).apply { action = MotionEvent.ACTION_CANCEL }
                    super.dispatchTouchEvent(cancel)
                    cancel.recycle()
                }
                if (pulling) {
                    offset = if (pullDown) maxOf(0f, offset + dy / 2) else minOf(0f, offset + dy / 2)
                    requestLayout()
                    return true
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (pulling) {
                pulling = false
                (pullableView as? Interceptable)?.shouldInterceptTouchEvent = true
                release()
                return true
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    private fun release() {
        val header = offset > 0
        val edge = edgeHeight(header)
        val reached = offset != 0f && edge > 0 && abs(offset) >= edge
        val indicator = if (header) pullingHeaderView else pullingFooterView
        if (reached) {
            indicator?.startRefreshing()
            if (header) onRefresh(this) else onLoadMore(this)
        }
        animator = ValueAnimator.ofFloat(offset, 0f).setDuration(300).apply {
            addUpdateListener {
                offset = it.animatedValue as Float
                requestLayout()
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    animator = null
                    offset = 0f
                    if (reached) indicator?.stopRefreshing()
                }
            })
            start()
        }
    }

    override fun onDetachedFromWindow() {
        animator?.cancel()
        super.onDetachedFromWindow()
    }
}
