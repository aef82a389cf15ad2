/*
 * Container that lets a ViewPager child be dragged vertically and fades the whole layout as the
 * child moves away from its first laid-out position. On release the child springs back or slides
 * out; when the drag helper goes idle, a stay restores full opacity and a dismissal calls
 * delegateOnViewVanished. Touch events feed the ViewDragHelper, and computeScroll drives the
 * settling animation.
 */
package com.evrario.lib.nxdesignx.imguploader.view

import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import androidx.customview.widget.ViewDragHelper
import androidx.viewpager.widget.ViewPager
import com.evrario.lib.nxdesignx.imguploader.DebugLog
import kotlin.math.abs
import kotlin.math.max

class VerticalSwipeOutLayout(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : RelativeLayout(context, attrs, defStyleAttr) {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Called once the child finishes sliding out; not called when it springs back.
     */
    var delegateOnViewVanished: (()->Unit)? = null
    var firstLayout = true
    var captureView: View? = null
    var mChildStartPoint = Point()
    var mChildEntPoint = Point()
    var mAlpha = 1f
    /**
     * Latest top of the dragged child, written by clampViewPositionVertical just before
     * onViewPositionChanged reads it.
     */
    var oldTop = 0
    var resultIsStay = true


    var viewDragHelper: ViewDragHelper? = null

    init {
        // Created in init: its callback settles the view through viewDragHelper itself.
        viewDragHelper = ViewDragHelper.create(this, 1f, object :ViewDragHelper.Callback(){
        override fun tryCaptureView(child: View, pointerId: Int): Boolean {
            return if (child is ViewPager) true else false
        }

        override fun getViewVerticalDragRange(child: View): Int {
            return measuredHeight
        }

        override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int {
            oldTop = top
            return top
        }

        override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {
            // Example: height 1000, start top 0, child dragged to top 250 gives alpha 1 - 0.25 =
            // 0.75.
            mAlpha = 1 - max(0F, abs(mChildStartPoint.y - oldTop).toFloat() / measuredHeight)
            setAlpha(mAlpha)
            DebugLog.logError("alpha", "$mAlpha")

            oldTop = top
        }

        override fun onViewReleased(releasedChild: View, xVelocity: Float, yVelocity: Float) {
            // Compares the raw top, so with a start top of 0 and a height of 1000, a drag past 250
            // in either direction dismisses.
            if (abs(oldTop) > measuredHeight / 4) {
                resultIsStay = false
                // Downwards the child settles with its top at its original bottom; upwards it
                // settles at the negative of that bottom.
                if(oldTop.subtract(mChildStartPoint.y) > 0) {
                    viewDragHelper?.settleCapturedViewAt(mChildEntPoint.x, mChildEntPoint.y)
                } else {
                    viewDragHelper?.settleCapturedViewAt(mChildEntPoint.x, -mChildEntPoint.y)
                }
                invalidate()
            } else {
                resultIsStay = true
                viewDragHelper?.settleCapturedViewAt(mChildStartPoint.x, mChildStartPoint.y)
                invalidate()
            }
        }

        override fun onViewDragStateChanged(state: Int) {
            if (state == ViewDragHelper.STATE_IDLE) {
                if (resultIsStay) {
                    setAlpha(1f)
                } else {
                    delegateOnViewVanished?.invoke()
                }
            }
        }
    })
    }

    override fun computeScroll() {
        // Each frame advances the settle animation and requests another frame until it finishes.
        if (viewDragHelper!!.continueSettling(true)) {
            invalidate()
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return viewDragHelper!!.shouldInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        viewDragHelper!!.processTouchEvent(ev)
        return true
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // Start and end points come only from the first layout that has a child, so later layouts
        // keep the original positions.
        if (firstLayout && childCount > 0) {
            captureView = getChildAt(0)
            firstLayout = false
            mChildStartPoint.x = captureView!!.left
            mChildStartPoint.y = captureView!!.top
            mChildEntPoint.x = captureView!!.left
            mChildEntPoint.y = captureView!!.bottom
        }
    }

    fun Int.subtract(subtrahend: Int): Int = this - subtrahend
}
