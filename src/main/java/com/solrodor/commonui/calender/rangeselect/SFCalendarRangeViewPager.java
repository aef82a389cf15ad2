/*
 * A ViewPager that can block swipes in one or both directions, chosen with setScrollType.
 * dispatchTouchEvent records the x position on ACTION_DOWN and after each accepted ACTION_MOVE. A
 * move in the blocked direction is consumed before the pager sees it, so the page does not follow
 * it. BOTH passes every event through unchanged.
 */
package com.solrodor.commonui.calender.rangeselect;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * Description: 按设定方向限制滑动
 */

public class SFCalendarRangeViewPager extends ViewPager {

    private float lastX;

    public SFCalendarRangeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        super.setOnPageChangeListener(listener);
    }


    public enum ScrollType{
        NONE,
        BOTH,
        LEFT_ONLY,
        RIGHT_ONLY
    }

    /**
     * Starts as RIGHT_ONLY, so leftward drags are blocked until setScrollType is called.
     */
    private ScrollType scrollType = ScrollType.RIGHT_ONLY;

    public void setScrollType(ScrollType scrollType) {
        this.scrollType = scrollType;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (scrollType == ScrollType.BOTH) {
            return super.dispatchTouchEvent(ev);
        } else if (scrollType == ScrollType.RIGHT_ONLY){


            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = ev.getX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A move with falling x is swallowed and lastX is kept, so a drag passes again
                    // only once it is back past the last accepted point. For example, with lastX
                    // at 200 a move to 180 is dropped, while a move to 210 passes and becomes the
                    // new lastX.
                    if (ev.getX() - lastX < 0) {
                        return true;
                    }
                    lastX = ev.getX();
                    break;
                case MotionEvent.ACTION_UP:
                    break;

            }
            return super.dispatchTouchEvent(ev);
        } else if (scrollType == ScrollType.LEFT_ONLY) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = ev.getX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // This mirrors the RIGHT_ONLY case: moves with rising x are swallowed and
                    // lastX stays unchanged.
                    if (ev.getX() - lastX > 0) {
                        return true;
                    }
                    lastX = ev.getX();
                    break;
                case MotionEvent.ACTION_UP:
                    break;

            }
            return super.dispatchTouchEvent(ev);
        } else if (scrollType == ScrollType.NONE){
            // NONE swallows every event, including taps, so child views receive no touches at all.
            return true;

        } else {
            return super.dispatchTouchEvent(ev);
        }
    }
}
