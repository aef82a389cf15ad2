/*
 * Holds cached request headers for an id, expiring once current epoch seconds pass expiredTime.
 */
package com.evrario.imageloader.model

import java.io.Serializable

data class ImgHeaderCacheModel(
    val id: String,
    val headers: Map<String, String>?,
    val expiredTime: Long // sec
) : Serializable {
    fun isExpired(): Boolean {
        return (System.currentTimeMillis() / 1000) > expiredTime
    }
}
