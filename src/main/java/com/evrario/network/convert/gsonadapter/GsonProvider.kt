package com.evrario.network.convert.gsonadapter

import com.google.gson.Gson

/**
 * The one Gson the response parser uses; Gson is thread-safe, so it is shared.
 */
object GsonProvider {
    /**
     * Created once at class load with default settings, and every caller gets this same instance.
     */
    private val gson: Gson = Gson()

    fun getGson(): Gson = gson
}
