/*
 * Fetches a host-config JSON document over HTTP on a background coroutine, parses it into
 * FXHostResp, and passes the list for FXHost.projectName to a callback on the main dispatcher.
 * Success sends a possibly null list with an empty message. Failure sends a null list with either
 * the HTTP status or a stack trace.
 */
package com.fx.lib.host.task

import com.fx.lib.host.FXHost
import com.fx.lib.host.model.FXHostItem
import com.fx.lib.host.model.FXHostResp
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.nio.charset.Charset
import okhttp3.OkHttpClient
import okhttp3.Request

object FXHostTask {
    private val client = OkHttpClient().newBuilder().build()
    private val gson = Gson()

    fun reqConfig(url: String, callback: (isSuccess: Boolean, list: List<FXHostItem>?, msg: String) -> Unit) {
        // Runs on IO because execute below blocks the calling thread.
        GlobalScope.launch(Dispatchers.IO) {
            val request = Request.Builder()
                .url(url)
                .build()
            try {
                val response = client.newCall(request).execute()
                // Only status 200 counts as success, so any other code, including other 2xx codes,
                // reports failure with the code as its message, for example "404".
                if (response.code() == 200) {
                    val body = response.body()
                    val json = body?.byteStream()?.readBytes()?.let { String(it, Charset.defaultCharset()) }
                    try {
                        // A null body makes fromJson return null, so the hostList call throws and
                        // the inner catch reports failure.
                        val hostResp = gson.fromJson(json, FXHostResp::class.java)
                        GlobalScope.launch(Dispatchers.Main) {
                            callback(true, hostResp.hostList(FXHost.projectName), "")
                        }
                    } catch (e: Exception) {
                        GlobalScope.launch(Dispatchers.Main) {
                            callback(false, null, e.stackTraceToString())
                        }
                    }
                } else {
                    response.close()
                    GlobalScope.launch(Dispatchers.Main) {
                        callback(false, null, response.code().toString())
                    }
                }
            } catch (e: Exception) {
                GlobalScope.launch(Dispatchers.Main) {
                    // Covers network errors and errors raised while reading the body.
                    callback(false, null, e.stackTraceToString())
                }
            }
        }
    }
}
