/*
 * A RecyclerView that reports whether it can refresh or load by combining two user locks with its
 * scroll position. Every touch dispatch recomputes the top and bottom edge flags first, so
 * canRefresh and canLoad reflect the position at the last touch, and interception can be switched
 * off through the flag.
 */
package com.evrario.lib.nxdesignx.recyclerview.pullable

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/**
 * 包名：com.evrario.lib.nxdesignx.recyclerview.pullable
 * 说明：实现 Pullable 的 RecyclerView
 */
class PullableRecyclerView(context: Context, attrs: AttributeSet) : RecyclerView(context, attrs), Interceptable,
    Pullable {

    /**
     * 是否在顶部
     */
    private var isAtTop = true

    /**
     * 是否在底部
     */
    private var isAtBottom = true

    /**
     * 锁
     */
    private var allowRefresh = true
    private var allowLoad = true

    override var shouldInterceptTouchEvent = true

    fun setAllowRefresh(allowRefresh: Boolean) {
        this.allowRefresh = allowRefresh
    }

    fun setAllowLoad(allowLoad: Boolean) {
        this.allowLoad = allowLoad
    }

    /**
     * 是否能刷新
     */
    override fun canRefresh(): Boolean = allowRefresh && isAtTop

    /**
     * 是否能加载
     */
    override fun canLoad(): Boolean = allowLoad && isAtBottom

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // When canScrollVertically(-1) is false there is nothing above, so the list is at its top.
        // Both flags start true until the first touch arrives.
        isAtTop = !this.canScrollVertically(-1)
        isAtBottom = !this.canScrollVertically(1)
        return super.dispatchTouchEvent(ev)
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        if (!shouldIntercept(e)) return false
        return super.onInterceptTouchEvent(e)
    }
}
