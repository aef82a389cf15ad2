/*
 * Keeps one host URL in memory and mirrors it into a private SharedPreferences file, so a value
 * set earlier can still be read back after the in-memory copy is empty.
 */
package com.fx.lib.host.disk

import android.content.Context
import android.content.SharedPreferences
import com.fx.lib.host.FXHost

/**
 * 域名硬盘
 */
object FXHostDisk {

    private const val FX_HOST_DISK_FILE = "FX_HOST_DISK_FILE"
    private const val FX_HOST_DISK_URL_KEY = "FX_HOST_DISK_URL_KEY"

    /**
     * Stays null when FXHost.application is null; every disk read and write then does nothing.
     */
    private val sharedPrefs: SharedPreferences? = FXHost.application?.getSharedPreferences(FX_HOST_DISK_FILE, Context.MODE_PRIVATE)


    var url: String? = null
    set(value) {
        field = value
        // A null value removes the stored key instead of writing it.
        if (value == null || sharedPrefs?.edit()?.putString(FX_HOST_DISK_URL_KEY, value)?.commit() == null){
            sharedPrefs?.edit()?.remove(FX_HOST_DISK_URL_KEY)?.commit()
        }
    }
    get() {
        // An empty in-memory value also falls through to disk, so "" never masks a saved URL.
        return if (field.isNullOrEmpty()){
            sharedPrefs?.getString(FX_HOST_DISK_URL_KEY, null)
        } else {
            field
        }
    }
}
