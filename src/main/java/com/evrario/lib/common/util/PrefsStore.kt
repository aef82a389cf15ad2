/*
 * Stores strings in one private SharedPreferences file; put and remove reuse a single editor and
 * call apply on each change.
 */
package com.evrario.lib.common.util

import android.content.Context
import com.evrario.lib.app.BaseApplication

/**
 * To keep the default context, callers must pass name as a named argument.
 */
class PrefsStore(context: Context = BaseApplication.getInstance(), name: String) {

    private val sp = context.getSharedPreferences(name, Context.MODE_PRIVATE)
    private val editor = sp.edit()

    fun putString(key: String, value: String?) = kotlin.run {
        editor.putString(key, value).apply()
    }

    fun getString(key: String, defaultValue: String? = null): String? = sp.getString(key, defaultValue)

    fun remove(key: String) {
        editor.remove(key).apply()
    }

    init {
        editor.apply()
    }

}
