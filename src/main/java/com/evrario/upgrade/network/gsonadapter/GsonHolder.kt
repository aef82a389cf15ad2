package com.evrario.upgrade.network.gsonadapter

import com.google.gson.Gson

/** The upgrade library's one Gson. */
object GsonHolder {
    /**
     * Gson is thread-safe, so this one instance is shared; gson() returns the same object.
     */
    val gson: Gson = Gson()

    fun gson(): Gson = gson
}
