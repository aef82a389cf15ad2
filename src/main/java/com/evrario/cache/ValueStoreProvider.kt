/*
 * Supplies a ValueStore for a key, or null; ValueStoreRegistry caches non-null answers.
 */
package com.evrario.cache

interface ValueStoreProvider {
    fun get(key: String): ValueStore?
}
