/*
 * Exposes a flag that controls whether a view may intercept touch events; the default per-event
 * check just returns it.
 */
package com.evrario.lib.nxdesignx.recyclerview.pullable

import android.view.MotionEvent

/**
 * 包名：com.evrario.lib.nxdesignx.recyclerview.pullable
 * 说明：控制是否拦截触摸事件
 */
interface Interceptable {
    var shouldInterceptTouchEvent: Boolean

    fun shouldIntercept(e: MotionEvent): Boolean = shouldInterceptTouchEvent
}
