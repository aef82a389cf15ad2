/*
 * Reads and writes the private dialog_kind preferences file. put removes the key on null, writes
 * Strings and Longs natively and anything else as Gson JSON, and applies the edit asynchronously.
 * get must be given the class that matches how the value was put, since reading a String as a
 * Long, or the reverse, fails.
 */
package com.evrario.sffood.user

import android.content.Context
import com.evrario.lib.app.BaseApplication
import com.google.gson.Gson

/**
 * The app's key-value store in its preferences: strings and longs as they are, other values as
 * JSON.
 */
object DialogKind {
    private val gson = Gson()

    private val prefs
        get() = BaseApplication.getInstance().getSharedPreferences("dialog_kind", Context.MODE_PRIVATE)

    fun put(key: String, value: Any?) {
        prefs.edit().apply {
            when (value) {
                null -> remove(key)
                is String -> putString(key, value)
                is Long -> putLong(key, value)
                else -> putString(key, gson.toJson(value))
            }
        }.apply()
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> get(key: String, clazz: Class<T>): T? {
        // A missing key gives null rather than the 0 a stored Long would return, so no value and
        // zero stay apart.
        if (!prefs.contains(key)) return null
        return when (clazz) {
            String::class.java -> prefs.getString(key, null) as T?
            Long::class.java, java.lang.Long::class.java -> prefs.getLong(key, 0) as T?
            else -> gson.fromJson(prefs.getString(key, null), clazz)
        }
    }
}
