/*
 * Keeps the single cached upgrade answer together with its recording time and lifetime.
 */
package com.evrario.upgrade.cache

import com.evrario.upgrade.network.model.UpgradeResponseModel
import com.evrario.upgrade.util.TimeSync

/** The last upgrade answer, valid for maxAgeMillis from the (server) time it was recorded. */
class UpgradeCache private constructor() {
    var response: UpgradeResponseModel? = null
    private var cacheTime = 0L
    private var maxAgeMillis = 0L

    fun setMaxAgeMillis(maxAgeMillis: Long) {
        this.maxAgeMillis = maxAgeMillis
    }

    fun recordCacheTime(time: Long) {
        cacheTime = time
    }

    fun isCacheValid(): Boolean {
        val age = TimeSync.currentTime - cacheTime
        // Valid only with a response and an age from 0 up to maxAgeMillis, exclusive. Recorded at
        // 1000 with maxAge 5000, it is valid at 5999 and not at 6000; with maxAge 0 it is never
        // valid.
        return response != null && age in 0 until maxAgeMillis
    }

    companion object {
        val instance = UpgradeCache()
    }
}
