/*
 * Returns null instead of throwing when the key is missing or its value can't be read as a string.
 */
@file:JvmName("JSONObjectExtKt")

package com.evrario.lib.support.websdk.exception

import org.json.JSONObject

internal fun JSONObject.getStringOrNull(key: String): String? = try {
    getString(key)
} catch (e: Exception) {
    null
}
