package com.evrario.lib.support.websdk.network.convert.gsonadapter

import com.google.gson.Gson
import com.google.gson.GsonBuilder

/**
 * The Gson the web SDK parses and writes with; a new instance per call.
 */
object SFGson {
    /**
     * Gson caches adapters per instance, so callers should keep the result instead of calling this
     * per parse.
     */
    fun newGson(): Gson = GsonBuilder().create()
}
