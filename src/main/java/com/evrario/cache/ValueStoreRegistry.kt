/*
 * Memoizes ValueStore lookups per key, asking provider only until it returns a store.
 */
package com.evrario.cache

import java.util.HashMap

object ValueStoreRegistry {
    var provider: ValueStoreProvider? = null

    private val cache = HashMap<String, ValueStore>()

    fun get(uniqueKey: String): ValueStore? {
        return if (cache.containsKey(uniqueKey)) {
            cache[uniqueKey]
        } else {
            // A null answer, or a null provider, is not cached, so the next call asks again.
            provider?.get(uniqueKey)?.apply {
                cache[uniqueKey] = this
            }
        }
    }
}
