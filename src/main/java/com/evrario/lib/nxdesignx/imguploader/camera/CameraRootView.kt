/*
 * Root layout that sees every touch before its children do and turns a long press into a drag of a
 * SmallPicView. A press held 300 ms, without lifting or moving past the touch slop, asks
 * LongClickListener for the view under the press point. If one is found, later moves and the lift
 * are consumed here and reported to FingerListener instead of reaching children. Coordinates are
 * raw screen positions throughout.
 */
package com.evrario.lib.nxdesignx.imguploader.camera

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.constraintlayout.widget.ConstraintLayout
import com.evrario.lib.nxdesignx.imguploader.DebugLog
import com.evrario.lib.nxdesignx.imguploader.view.SmallPicView

class CameraRootView(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {

    /**
     * Set from the constructor's context, which must be an Activity or the cast throws.
     */
    internal lateinit var mActivity: Activity
    /**
     * Set on lift, so a long-press check still pending after the finger is up does nothing.
     */
    private var released = false
    internal var mTouchSlop: Int = 0
    private var dragging =false
    private var longClickListener: LongClickListener? = null
    private var fingerListener: FingerListener? = null
    private var pressedPicView: SmallPicView? = null

    interface LongClickListener {
        /**
         * 寻找当前触摸点的[SmallPicView]对象
         *
         * @param x int
         * @param y int
         * @return [SmallPicView]
         */
        fun findPicViewAt(x: Int, y: Int): SmallPicView?
    }

    interface FingerListener {
        /**
         * 手指移动事件
         *
         * @param x         int
         * @param y         int
         * @param picView   touch小球的view
         * @param isRelease 手指是否已释放事件
         */
        fun onFingerEvent(x: Int, y: Int, picView: SmallPicView?, isRelease: Boolean)
    }



    init {
        initialize(context)
    }
    internal var downX: Int = 0
    internal var downY: Int = 0

    private val longClickRunnable = Runnable { checkLongPress() }

    private fun checkLongPress() {
        DebugLog.logError("isRelease","get:$released")
        if (released) {
            return
        }
        // The runnable is posted on this view, so it already runs on the main thread, where
        // runOnUiThread acts at once.
        mActivity.runOnUiThread { handleLongClick() }
    }
    private fun handleLongClick() {
        DebugLog.logError(TAG,"ONLONGCLICK")
        // With no listener, or no view at the point, dragging stays off and the gesture goes to
        // children as usual.
        pressedPicView = if (longClickListener == null) null else longClickListener!!.findPicViewAt(downX, downY)
        dragging = pressedPicView != null
    }

    private fun initialize(context: Context) {
        mActivity = context as Activity
        mTouchSlop = ViewConfiguration.get(mActivity).scaledTouchSlop
    }

    /**
     * 设置长按操作的监听器[LongClickListener]
     *
     * @param l
     */
    fun setLongClickListener(l: LongClickListener) {
        longClickListener = l
    }

    /**
     * 设置Finger事件的监听器[FingerListener]
     *
     * @param finter
     */
    fun setFingerListener(finter: FingerListener) {
        fingerListener = finter
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        //Handle long click
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Cancels a long-press check left from an earlier press.
                removeCallbacks(longClickRunnable)
                downX = event.rawX.toInt()
                downY = event.rawY.toInt()
                released = false
                DebugLog.logError("isRelease","set:false")
                dragging = false
                postDelayed(longClickRunnable, LONG_PRESS_DELAY_MS.toLong())
                DebugLog.logError(TAG,"ACTION_DOWN")
            }
            MotionEvent.ACTION_MOVE -> if (dragging) {
                DebugLog.logError(TAG,"ACTION_MOVE:true")
                // The position reported is the one stored before this move, and it is updated
                // afterwards, so each report lags by one event. Example: a down at (100, 200) then
                // a move to (110, 205) reports (100, 200).
                fingerListener?.onFingerEvent(downX, downY, pressedPicView, false)
                downX = event.rawX.toInt()
                downY = event.rawY.toInt()
                return true
            } else {
                // Movement beyond the touch slop in any direction cancels the long press; smaller
                // moves keep it armed.
                if (Math.abs(event.rawX.toInt() - downX) > mTouchSlop || Math.abs(event.rawY.toInt() - downY) > mTouchSlop) {
                    removeCallbacks(longClickRunnable)
                }
            }
            MotionEvent.ACTION_UP -> {
                released = true
                DebugLog.logError("isRelease","set:true")
                if (dragging) {
                    DebugLog.logError(TAG,"ACTION_UP:true")
                    dragging = false
                    // Reports the last stored position with isRelease true.
                    fingerListener?.onFingerEvent(downX, downY, pressedPicView, true)
                    return true
                }
            }
        }

        var ret = super.dispatchTouchEvent(event)
        // Claiming the down even when no child took it makes this view receive the gesture's later
        // moves and lift, which the long-press drag needs.
        if (event.action == MotionEvent.ACTION_DOWN && !ret){
            ret = true
            DebugLog.logError(TAG,"ACTION_DOWN:$ret")
        }else{
            DebugLog.logError(TAG,"${event.action}:$ret")
        }
        return ret
    }

    companion object {
        private val TAG = "CameraRootView"
        private val LONG_PRESS_DELAY_MS = 300
    }



}
