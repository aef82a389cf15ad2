package com.evrario.upgrade.util

import android.os.SystemClock

/**
 * The server's clock: the upgrade server's time `st` (ms) is stored as lastSyncTime, and currentTime
 * is that time moved on by what has elapsed since. Before any server time it is the device's clock.
 */
object TimeSync {
    private var syncedAt = 0L

    var lastSyncTime: Long = 0L
        set(value) {
            // Zero or negative server times are ignored and keep the last sync.
            if (value <= 0L) return
            field = value
            syncedAt = SystemClock.elapsedRealtime()
        }

    val currentTime: Long
        get() = if (lastSyncTime > 0L) lastSyncTime + (SystemClock.elapsedRealtime() - syncedAt) else System.currentTimeMillis()
}
