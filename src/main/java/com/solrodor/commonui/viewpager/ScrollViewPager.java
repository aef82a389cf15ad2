/*
 * A ViewPager whose swiping can be switched off. When scrollble is false, it neither intercepts
 * nor handles touches, so they still reach its children.
 */
package com.solrodor.commonui.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class ScrollViewPager extends ViewPager {

	/**
	 * Defaults to false, so swipe paging stays off until setScrollble(true) is called.
	 */
	private boolean scrollble;

	public ScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollble(boolean scrollble) {
		this.scrollble = scrollble;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (scrollble) {
			return super.onTouchEvent(ev);
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (scrollble) {
			return super.onInterceptTouchEvent(ev);
		}
		return false;
	}
}
