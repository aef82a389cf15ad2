/*
 * An OkHttp interceptor that records each exchange as one delimited string in the "Network" value
 * store. It skips URLs containing a blacklisted fragment and multipart bodies. The request body is
 * copied into a buffer before proceeding. The response body is peeked rather than consumed. Either
 * the status code and body or the exception is logged, and an exception is rethrown.
 */
package com.evrario.network2.logging

import com.evrario.cache.ValueStoreRegistry
import com.evrario.lib.common.dsl.DatePattern
import com.evrario.lib.common.dsl.formatTime
import com.evrario.lib.common.dsl.wrapTime
import com.evrario.network2.NetworkHolder
import java.net.URLDecoder
import java.nio.charset.Charset
import java.nio.charset.UnsupportedCharsetException
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class LoggingInterceptor: Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        NetworkHolder.blackList.forEach {
            if (request.url().toString().contains(it)) {
                // Matching is a plain substring test on the full URL, query included. Matching
                // requests pass through unlogged.
                return chain.proceed(request)
            }
        }
        var response: Response?
        val requestStartTime = System.currentTimeMillis()
        val reqBody: String = request.body()?.let {
            val buffer = okio.Buffer()
            it.writeTo(buffer)
            val charset = Charset.forName("UTF-8")
            val contentType = it.contentType()
            // A null content type prints as "null" and so never matches. A multipart request
            // leaves intercept via a non-local return and is not logged.
            if (contentType.toString().contains("multipart/form-data")) {
                return chain.proceed(request)
            }
            buffer.readString(contentType?.charset(charset) ?: charset)
        } ?: ""
        try {
            response = chain.proceed(request)
        } catch (e: Exception) {
            val requestEndTime = System.currentTimeMillis()
            // URLDecoder turns '+' into spaces and throws on malformed percent sequences. In that
            // case the fixed placeholder text is logged instead.
            logRequest(requestStartTime, request, try {
                URLDecoder.decode(reqBody, "UTF-8")
            } catch (t: Exception) {
                "解析失败"
            }, requestEndTime, "Exception", "FAILED: $e")
            // The failure is logged with the code "Exception" and then rethrown, so the caller
            // still sees it.
            throw e
        }

        val requestEndTime = System.currentTimeMillis()
        @Suppress("DEPRECATION")
        val responseBody = response.peekBody(1024 * 1024)
        val source = responseBody.source()
        source.request(Long.MAX_VALUE)
        val buffer = source.buffer()

        var charset = Charset.forName("UTF-8")
        val contentType = responseBody.contentType()
        if (contentType != null) {
            try {
                charset = contentType.charset(Charset.forName("UTF-8")) ?: charset
            } catch (e: UnsupportedCharsetException) {
                e.printStackTrace()
            }
        }
        // Reading from a clone leaves the peeked buffer intact.
        val repBody = buffer.clone().readString(charset)
        logRequest(requestStartTime, request, try {
            URLDecoder.decode(reqBody, "UTF-8")
        } catch (t: Exception) {
            "解析失败"
        }, requestEndTime, response.code().toString(), repBody)
        return response
    }

    private fun logRequest(startTime: Long, request: Request, reqBody: String, endTime: Long, repCode: String, repBody: String) {
        val header = formatHeaders(request)
        // Fields are joined as "<<key-value" segments, for example "<<repCode-200". Empty bodies
        // are replaced with a placeholder, and both times are formatted to the second.
        val sit = "<<reqMethod-" + request.method() +
                "<<reqUrl-" + request.url() +
                "<<reqHeader-" + header +
                "<<reqBody-" + reqBody.ifEmpty { "空" } +
                "<<reqTime-" + startTime.wrapTime().formatTime(DatePattern.SimplePattern("yyyy-MM-dd HH:mm:ss")) +
                "<<repTime-" + endTime.wrapTime().formatTime(DatePattern.SimplePattern("yyyy-MM-dd HH:mm:ss")) +
                "<<repDuration-" + (endTime - startTime) + "ms" +
                "<<repCode-" + repCode +
                "<<repBody-" + repBody.ifEmpty { "空" }
        // If no store named "Network" is registered, the entry is dropped.
        ValueStoreRegistry.get("Network")?.put("req-rep", sit)
    }

    private fun formatHeaders(request: Request): String {
        val headers = request.headers()
        var heads = ""
        for (i in 0 until headers.size()) {
            heads += "[" + headers.name(i) + "~" + headers.value(i) + "]"
        }
        return heads
    }

}
