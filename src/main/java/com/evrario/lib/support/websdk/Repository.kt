/*
 * Saves any object as a JSON string under a string key in the "lib_websdk" preferences store, and
 * reads it back into a requested class. The store and the Gson instance are created lazily on
 * first use.
 */
package com.evrario.lib.support.websdk

import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.evrario.lib.common.util.PrefsStore

object Repository {
    private val  sharedPreference by lazy {
        PrefsStore(name = "lib_websdk")
    }
    private val gson by lazy { Gson() }

    fun <T> read(key: String, clazz: Class<T>): T? {
        val value = sharedPreference.getString(key)
        var result: T? = null
        try {
            result = gson.fromJson(value, clazz)
        } catch (exception: JsonSyntaxException) {
            exception.printStackTrace()
            Log.e("Repository read error", exception.message.toString())
        }
        return result
    }

    fun <T> write(key: String, value: T?) {
        val jsonString = gson.toJson(value)
        sharedPreference.putString(key, jsonString)
    }

    fun remove(key: String) {
        sharedPreference.remove(key)
    }
}
