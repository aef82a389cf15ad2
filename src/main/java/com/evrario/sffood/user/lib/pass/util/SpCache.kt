/*
 * Reads and writes strings in one private SharedPreferences file, reached through
 * PassManager.application, so it only works after PassManager.init. Writes use apply and are not
 * waited for.
 */
package com.evrario.sffood.user.lib.pass.util

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import com.evrario.sffood.user.lib.pass.PassManager

class SpCache {
    companion object {
        fun putString(key: String, value: String) {

            if (key.isEmpty()) {
                return
            }
            // Skip when PassManager is not initialized, since its application is not available yet.
            if (!PassManager.isInitialized()) return

            // Cannot be null here, since the initialization check above is the only way getPrefs
            // returns null for this name.
            val sp = getDefaultPrefs()!!
            val editor = sp.edit()
            editor.putString(key, value)
            editor.apply()
        }

        fun getString(key: String, def: String): String {

            if (TextUtils.isEmpty(key)) {
                return def
            }
            // Unlike putString there is no initialization check: before PassManager.init
            // getDefaultPrefs returns null and the !! throws NullPointerException.
            val sp = getDefaultPrefs()!!
            return sp.getString(key, def) ?: ""
        }

        fun getDefaultPrefs(): SharedPreferences? {
            return getPrefs("SHAREDPREF_SETTING")
        }

        private fun getPrefs(name: String): SharedPreferences? {
            if (name.isEmpty()) return null
            // If PassManager hasn't been initialized we cannot access its application
            if (!PassManager.isInitialized()) return null
            val context = PassManager.application
            return context.getSharedPreferences(name, Context.MODE_PRIVATE)
        }
    }
}
