/*
 * Write side of a keyed store that accepts any value, including null, under a string key.
 */
package com.evrario.cache

interface ValueStore {
    fun put(key: String, value: Any?)
}
