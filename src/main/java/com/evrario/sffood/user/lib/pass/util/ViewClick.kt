package com.evrario.sffood.user.lib.pass.util

import android.view.View

/**
 * Extension to attach a click listener that ignores rapid consecutive clicks.
 * @param interval Minimum interval in milliseconds between two allowed clicks.
 */
fun View.setOnThrottledClickListener(interval: Long = 1000L, onClick: (View) -> Unit) {
    // Each call creates a new listener, so the throttle window restarts when the listener is
    // replaced.
    val wrapper = DebouncedClickListener(interval, onClick)
    setOnClickListener(wrapper)
}
