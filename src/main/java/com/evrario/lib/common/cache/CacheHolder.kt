/*
 * Singleton holding a private string, readable only through getValue.
 */
package com.evrario.lib.common.cache

object CacheHolder {
    private var cachedValue = ""

    fun getValue(): String = this.cachedValue
}
