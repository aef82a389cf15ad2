/*
 * An OkHttp interceptor that writes each call to logcat at the detail chosen with setLevel. The
 * request is logged before chain.proceed and the response after it. The time shown covers proceed
 * alone. At NONE the request passes straight through.
 */
package com.evrario.network2.logging

import android.util.Log
import okhttp3.Interceptor
import okhttp3.Response
import okio.Buffer
import java.util.concurrent.TimeUnit

/**
 * Logs requests and responses to logcat (tag "OkHttp"), like OkHttp's logging interceptor:
 * BASIC the request and response lines, HEADERS also the headers, BODY also the bodies.
 */
class HttpLoggingInterceptor : Interceptor {

    enum class Level { NONE, BASIC, HEADERS, BODY }

    /**
     * Volatile so that a level set on one thread is seen by calls running on other threads.
     * intercept reads it once, so each call logs at a single level.
     */
    @Volatile
    private var level: Level = Level.NONE

    fun setLevel(level: Level): HttpLoggingInterceptor {
        this.level = level
        return this
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val level = this.level
        val request = chain.request()
        if (level == Level.NONE) return chain.proceed(request)
        // Both HEADERS and BODY include the headers.
        val headers = level == Level.HEADERS || level == Level.BODY
        val body = level == Level.BODY

        log("--> ${request.method()} ${request.url()}")
        if (headers) request.headers().let { h -> for (i in 0 until h.size()) log("${h.name(i)}: ${h.value(i)}") }
        request.body()?.let { rb ->
            if (body) {
                // The body is copied into a scratch buffer and logged as UTF-8 text.
                val buffer = Buffer()
                rb.writeTo(buffer)
                log(buffer.readUtf8())
            }
        }
        log("--> END ${request.method()}")

        val start = System.nanoTime()
        val response = try {
            chain.proceed(request)
        } catch (e: Exception) {
            // The failure is logged and the same exception is rethrown.
            log("<-- HTTP FAILED: $e")
            throw e
        }
        val ms = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start)
        log("<-- ${response.code()} ${response.message()} ${response.request().url()} (${ms}ms)")
        if (headers) response.headers().let { h -> for (i in 0 until h.size()) log("${h.name(i)}: ${h.value(i)}") }
        // peekBody copies at most 1 MiB, so the caller still gets the full, unread body.
        if (body) response.body()?.let { log(response.peekBody(1024L * 1024L).string()) }
        log("<-- END HTTP")
        return response
    }

    private fun log(message: String) {
        Log.d("OkHttp", message)
    }
}
