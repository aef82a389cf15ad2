/*
 * Fetches headers for an id and reports them with an optional expiry.
 */
package com.evrario.imageloader.headercache

fun interface HeaderCacheCallback {
    fun fetch(id: String, callback: (headers: Map<String, String>, expireTime: Long?)->Unit)
}
