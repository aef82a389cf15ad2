/*
 * Keeps header sets per id in a list, newest first, with both methods @Synchronized on the object.
 * get removes an entry once isExpired reports it, and put evicts before adding at the front.
 */
package com.evrario.imageloader.headercache

import com.evrario.imageloader.ImageLoader
import com.evrario.imageloader.model.ImgHeaderCacheModel

object HeaderCache {

    private val cachedHeaders: MutableList<ImgHeaderCacheModel> = mutableListOf()

    @Synchronized
    fun get(id: String): ImgHeaderCacheModel? {
        val model = cachedHeaders.firstOrNull { it.id == id } ?: return null
        if (model.isExpired()) {
            cachedHeaders.remove(model)
            return null
        }
        return model
    }

    @Synchronized
    fun put(id: String, map: Map<String, String>?, l: Long?) {
        if (map == null || l == null) return
        // An empty map, or one whose values are all empty strings, is not cached.
        if (map.values.none { it.isNotEmpty() }) {
            return
        }


        // When full, expired entries go first; if that frees nothing, the last, oldest entry is
        // dropped.
        if (cachedHeaders.size >= (ImageLoader.headerInitModel?.cacheSize ?: 50)) {
            cachedHeaders.removeAll { it.isExpired() }
        }
        if (cachedHeaders.size >= (ImageLoader.headerInitModel?.cacheSize ?: 50)) {
            cachedHeaders.remove(cachedHeaders.last())
        }
        // Expiry is stored 300 below l, e.g. 1000 becomes 700; a repeated id adds a new front
        // entry that get finds first.
        cachedHeaders.add(0, ImgHeaderCacheModel(id, map, l-300))
    }

}
