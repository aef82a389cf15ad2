/*
 * Converts between JSON and objects of T with a new Gson instance per call and never throws: from
 * returns null for null or unparsable input, and to returns an empty string for a null object or a
 * serialization error.
 */
package com.evrario.lib.support.websdk.utils

import com.google.gson.Gson

class GsonConverter<T> : Converter<T> {

    override fun from(json: String?, clazz: Class<out T>): T? {
        if (json == null) return null
        return try {
            Gson().fromJson(json, clazz)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    override fun to(obj: T?): String {
        if (obj == null) return ""
        return obj.let {
            try {
                avoidNull(Gson().toJson(it))
            } catch (e: Exception) {
                e.printStackTrace(); ""
            }
        }
    }

    companion object {
        fun avoidNull(json: String?): String {
            return json ?: ""
        }
    }
}
