/*
 * Downloads a picture over HttpURLConnection and wraps the decoded Bitmap in the same response
 * envelope used by the JSON tasks. execute builds the URL from requestUrl, path and the query
 * parameters, then calls sendRequest. It always records NetStatusSuccess and signals a missing
 * bitmap only by errno -1 on the model. sendRequest configures the connection, writes a body only
 * for POST, and decodes the stream only on HTTP 200.
 */
package com.evrario.pass.core.captcha

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils
import com.evrario.pass.core.BitmapUtils
import com.evrario.pass.core.annotation.EnumParamType
import com.evrario.pass.core.http.HttpConfig
import com.evrario.pass.core.http.HttpRequestTask
import com.evrario.pass.core.model.request.RemotePicBitmapRequestModel
import com.evrario.pass.core.model.request.toRequestParamString
import com.evrario.pass.core.model.response.BaseResponseModel
import com.evrario.pass.core.model.response.NetResponse
import com.evrario.pass.core.model.response.NetStatusSuccess
import com.evrario.pass.core.model.response.RemoteBitmapModel
import java.io.IOException
import java.io.InputStream
import java.io.PrintWriter
import java.net.HttpURLConnection
import java.net.URL

class RemoteBitmapTask : HttpRequestTask<RemotePicBitmapRequestModel, BaseResponseModel<RemoteBitmapModel>>() {

    override fun execute() {
        val json = sendRequest("GET", StringBuilder(requestParams.requestUrl()).append(requestParams.path()).append("?").append(requestParams.toRequestParamString(EnumParamType.QUERY, true)).toString(), "", requestParams.header())
        // The status is success even when the download failed, so callers must check errno or
        // isResultSuccessful, as CaptchaPicTask does.
        response = NetResponse(BaseResponseModel<RemoteBitmapModel>().apply { this.data = RemoteBitmapModel(json, ""); this.errno = 0; this.errmsg = ""; }, NetStatusSuccess)
        response.jsonData!!.apply {
            // A null bitmap from sendRequest becomes errno -1 with empty messages. That covers an
            // exception, a non-200 status or an undecodable stream.
            if (this.data?.bitmap == null) {
                this.errno = -1
                this.errmsg = ""
                this.data?.errorMessage = ""
            }
        }
    }

    private fun sendRequest(method: String, requestUrl: String?, body: String?, extraHeaders: Map<String, String>?): Bitmap? {
        if (requestUrl == null) return null
        var result: Bitmap? = null
        var `is`: InputStream? = null
        var os: PrintWriter? = null
        var httpUrlConnection: HttpURLConnection? = null

        try {
            httpUrlConnection = (URL(requestUrl).openConnection() as HttpURLConnection).apply {
                readTimeout = HttpConfig.readTimeout
                connectTimeout = HttpConfig.connectTimeout
                extraHeaders?.forEach { setRequestProperty(it.key, it.value) }

                requestMethod = method

                // Any method other than POST, compared case-insensitively, is sent without a body.
                if (!method.equals("POST", true)) {
                    doInput = true
                    setDoOutput(false)
                } else {
                    doInput = true
                    setDoOutput(true)

                    // For POST with a null or empty body, nothing is written, though output stays
                    // enabled.
                    if (body.isNullOrEmpty().not()) {
                        useCaches = false
                        os = PrintWriter(outputStream)
                        os?.write(body)
                        os?.flush()
                    }
                }

                connect()
            }

            if (HttpURLConnection.HTTP_OK == httpUrlConnection.responseCode) {
                `is` = httpUrlConnection.inputStream
                // The return inside run is non-local, so the copy leaves sendRequest directly; the
                // finally block still closes the stream and disconnects.
                result = `is`.run {
                    val temp = BitmapFactory.decodeStream(this)
                    // keep a copy and free the decoded original
                    temp?.run {
                        val copy = BitmapUtils.copy(this)
                        // Only the decoded original is recycled; the returned copy belongs to the
                        // caller.
                        recycle()
                        return copy
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            if (TextUtils.isEmpty(e.message).not() && "null" != e.message) {
                e.message
            }
        } finally {
            try {
                `is`?.close()
            } catch (e1: IOException) {
                e1.printStackTrace()
            }
            os?.close()
            httpUrlConnection?.disconnect()
        }

        // Reached on every path without a decoded image: a non-200 status, a decode failure or a
        // caught exception.
        return null
    }
}
