/*
 * ViewPager that can limit swiping to one direction, or block it entirely, by swallowing touch
 * events before the pager sees them. setScrollType chooses the mode, and RIGHT_ONLY is the
 * default. dispatchTouchEvent compares the x of each move with the last accepted x and consumes
 * any move in the forbidden direction.
 */
package com.solrodor.commonui.calender;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class SFCalendarViewPager extends ViewPager {
    /**
     * With RIGHT_ONLY as the default, a freshly inflated pager rejects leftward finger movement
     * until setScrollType is called.
     */
    private ScrollType scrollType = ScrollType.RIGHT_ONLY;
    /**
     * Holds the x of the last down event or accepted move; a rejected move leaves it unchanged, so
     * a finger that drifts back must return to this point before moves pass again.
     */
    private float lastX;

    public SFCalendarViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        super.setOnPageChangeListener(listener);
    }

    public void setScrollType(ScrollType scrollType) {
        this.scrollType = scrollType;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (scrollType == ScrollType.BOTH) {
            return super.dispatchTouchEvent(ev);
        } else if (scrollType == ScrollType.RIGHT_ONLY) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = ev.getX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float nowX = ev.getX();
                    // The finger moved left since the last accepted point, so returning true
                    // consumes the move and the pager never scrolls; down and up events still pass
                    // through.
                    if ((nowX - lastX) < 0) {
                        return true;
                    } else {
                        lastX = ev.getX();
                    }
                    break;
            }
            return super.dispatchTouchEvent(ev);
        } else if (scrollType == ScrollType.LEFT_ONLY) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = ev.getX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float nowX = ev.getX();
                    if ((nowX - lastX) > 0) {
                        return true;
                    } else {
                        lastX = ev.getX();
                    }
                    break;
            }
            return super.dispatchTouchEvent(ev);
        } else if (scrollType == ScrollType.NONE) {
            // NONE swallows every event, taps included, so no child of the pager gets any touch
            // either.
            return true;
        }
        return super.dispatchTouchEvent(ev);

    }

    public enum ScrollType {
        NONE,
        BOTH,//左右都可以滑动
        LEFT_ONLY,  //只能向左滑动
        RIGHT_ONLY, //只能向右滑动
    }
}
