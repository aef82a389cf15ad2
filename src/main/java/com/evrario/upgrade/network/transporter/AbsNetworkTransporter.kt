/*
 * Builds and runs one HTTP request per transporter instance and keeps the parsed result for the
 * caller. A subclass supplies the path and may override the base URL. setRequestParams should be
 * called before start, which splits the request model into query and form parameters, picks GET or
 * POST, and stores what sendRequest returns in response. Non-200 statuses, caught exceptions and
 * JSON parse errors become an instance of the subclass's second type argument with errno -1 and a
 * localized message. That type is found by reflection on the direct generic superclass, so a
 * subclass must bind both type arguments concretely.
 */
package com.evrario.upgrade.network.transporter

import android.text.TextUtils
import android.util.Log
import com.evrario.upgrade.UpgradeResources
import com.evrario.upgrade.Upgrader
import com.evrario.upgrade.network.annotation.EnumParamType
import com.evrario.upgrade.network.async.Transporter
import com.evrario.upgrade.network.gsonadapter.GsonHolder
import com.evrario.upgrade.network.model.BaseRequestModel
import com.evrario.upgrade.network.model.BaseResponseModel
import com.evrario.upgrade.network.model.NetResponse
import com.evrario.upgrade.network.model.toRequestParamString
import java.io.BufferedReader
import java.io.FilterInputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.PrintWriter
import java.lang.reflect.ParameterizedType
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.net.UnknownHostException
import javax.net.ssl.SSLHandshakeException

abstract class AbsNetworkTransporter<RequestParamsType : BaseRequestModel, ResultDataType : BaseResponseModel> : Transporter {
    companion object {}

    /**
     * Null until start has run; each call to start replaces it.
     */
    private var netResponse: NetResponse<ResultDataType>? = null
    /**
     * When null, no query string is added and the request goes out as GET.
     */
    private var requestParams: RequestParamsType? = null

    abstract fun getPath(): String
    /**
     * Read on every start call; an empty value makes start throw before any connection is opened.
     */
    open fun getBaseUrl(): String = NetworkConfig.baseUrl

    final override fun start() {
        if (getBaseUrl().isEmpty()) {
            throw IllegalArgumentException("")
        }
        // The "?" is appended even when there are no query parameters, so such URLs end in a bare
        // "?".
        val builder = StringBuilder(getBaseUrl())
                .append(getPath())
                .append("?")
                .append(requestParams?.toRequestParamString(EnumParamType.QUERY, true) ?: "")

        val method: String
        // Form parameters decide the method: a null or empty form string gives GET, anything else
        // gives POST with that string as the body.
        val bodyParamString: String? = requestParams?.toRequestParamString(EnumParamType.FORM)
        if (bodyParamString == null || bodyParamString.isEmpty()) {
            method = "GET"
        } else {
            method = "POST"
        }

        // Runs synchronously, so start blocks the calling thread until the response is read or an
        // error response is built; no extra headers are sent.
        netResponse = sendRequest(method, builder.toString(), bodyParamString ?: "", emptyMap())
    }

    val response: NetResponse<ResultDataType>?
        get() = netResponse

    fun setRequestParams(requestParams: RequestParamsType) {
        this.requestParams = requestParams
    }

    /**
     * Reads the whole body as text only on status 200. Any other status is reported as a
     * connection failure without reading the body. The finally block closes the reader, the writer
     * and the connection on every path, including the early returns.
     */
    private fun sendRequest(method: String, reqURL: String, body: String, requestProperties: Map<String, String>?): NetResponse<ResultDataType> {
        var out: PrintWriter? = null
        var reader: BufferedReader? = null
        var urlConnection: HttpURLConnection? = null
        try {
            Log.e("url", reqURL)
            val url = URL(reqURL)
            val connection = url.openConnection()
            urlConnection = connection as HttpURLConnection
            urlConnection.readTimeout = NetworkConfig.readTimeout
            urlConnection.connectTimeout = NetworkConfig.connectTimeout
            urlConnection.useCaches = false
            if (requestProperties != null) {
                val entryList = requestProperties.entries
                for ((key, value) in entryList) {
                    urlConnection.setRequestProperty(key, value)
                }
            }
            urlConnection.requestMethod = method
            Log.e("method", method)
            // The method is compared ignoring case. doOutput is set before outputStream is
            // obtained, and a POST with an empty body writes nothing.
            if ("POST".equals(method, true)) {
                urlConnection.doInput = true
                urlConnection.doOutput = true
                if (body.isNotEmpty()) {
                    out = PrintWriter(urlConnection.outputStream)
                    Log.e("body", body)
                    out.write(body)
                    out.flush()
                }
            } else {
                urlConnection.doInput = true
                urlConnection.doOutput = false
            }

            urlConnection.connect()
            if (urlConnection.responseCode != 200) {
                return buildErrorResponse(-1, Upgrader.application.getString(UpgradeResources.string.connect_fail_retry_later))
            } else {
                // Wrapped so that reads after the end of the stream keep returning -1 without
                // reading the underlying stream again.
                reader = BufferedReader(InputStreamReader(OnceInputStream(urlConnection.inputStream)))
                val resultBuffer = StringBuilder()
                // Every line, including the last, gets the platform separator appended, so the
                // text passed to parseResponse always ends with one separator.
                val result = System.getProperty("line.separator")
                var temp: String? = reader.readLine()
                while (temp != null) {
                    resultBuffer.append(temp)
                    resultBuffer.append(result)
                    temp = reader.readLine()
                }
                return parseResponse(resultBuffer.toString())
            }
        } catch (e: UnknownHostException) {
            e.printStackTrace()
            return buildErrorResponse(-1, Upgrader.application.getString(UpgradeResources.string.connect_fail_retry_later));
        } catch (e: SocketTimeoutException) {
            e.printStackTrace()
            return buildErrorResponse(-1, Upgrader.application.getString(UpgradeResources.string.connect_timeout_retry_later));
        } catch (e: SSLHandshakeException) {
            e.printStackTrace()
            var errMsg = Upgrader.application.getString(UpgradeResources.string.restricted_retry_later)
            val errDetail = e.message
            // Messages that are empty or the literal text "null" keep the generic restricted
            // message. A certificate-path message or a validation message selects a dedicated
            // string, and any other message is appended in brackets.
            if (!errDetail.isNullOrEmpty() && "null" != errDetail) {
                if (errDetail.contains("Trust anchor for certification path not found")) {
                    errMsg = Upgrader.application.getString(UpgradeResources.string.restricted_please_switch)
                } else if (errDetail.contains("Could not validate certificate")) {
                    errMsg = Upgrader.application.getString(UpgradeResources.string.restricted_check_time)
                } else {
                    errMsg += "[" + errDetail + "]"
                }
            }
            return buildErrorResponse(-1, errMsg);
        } catch (e: Exception) {
            e.printStackTrace()
            val errMsg = Upgrader.application.getString(UpgradeResources.string.result_abnormal_retry_later)
            // The exception message is appended directly after the localized text, with no
            // separator.
            return buildErrorResponse(-1, if (TextUtils.isEmpty(e.message) || "null" == e.message) {
                errMsg
            } else {
                errMsg + e.message
            });
        } finally {
            if (reader != null) {
                try {
                    reader.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            if (out != null) {
                out.close()
            }
            if (urlConnection != null) {
                urlConnection.disconnect()
            }
        }

    }

    /**
     * Resolves the result type as the second type argument of the direct generic superclass. If
     * parsing throws, a fresh instance is built with its no-argument constructor and marked errno
     * -1 with a parse-failure message.
     */
    private fun parseResponse(resultStr: String): NetResponse<ResultDataType> {
        var responseObj: ResultDataType
        val type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[1]
        try {
            responseObj = GsonHolder.gson.fromJson(resultStr, type)
            return NetResponse("", responseObj)
        } catch (exception: Exception) {
            // Requires a public no-argument constructor; the cast is unchecked.
            responseObj = (type as Class<out ResultDataType>).newInstance()
            responseObj!!.errmsg = Upgrader.application.getString(UpgradeResources.string.err_msg_json_parse_fail)
            responseObj.setErrno(-1)
            return NetResponse("", responseObj)
        }

    }

    /**
     * newInstance runs outside the try, so the fallback only covers the errno and errmsg
     * assignments.
     */
    private fun buildErrorResponse(errorCode: Int, errorMsg: String): NetResponse<ResultDataType> {
        val type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[1]
        val responseObj: ResultDataType = (type as Class<out ResultDataType>).newInstance()
        try {
            responseObj!!.setErrno(errorCode)
            responseObj.errmsg = errorMsg
            return NetResponse("", responseObj)
        } catch (exception: Exception) {
            responseObj!!.errmsg = Upgrader.application.getString(UpgradeResources.string.err_msg_json_parse_fail)
            responseObj.setErrno(-1)
            return NetResponse("", responseObj)
        }
    }

    // Once the wrapped stream has reported its end, every later read returns -1.
    private class OnceInputStream(src: InputStream) : FilterInputStream(src) {
        /**
         * Set the first time the wrapped stream returns -1 and never reset.
         */
        private var ended: Boolean = false

        @Throws(IOException::class)
        override fun read(buf: ByteArray, off: Int, len: Int): Int {
            if (!ended) {
                val read = super.read(buf, off, len)
                if (read != -1) {
                    return read
                } else {
                    ended = true
                }
            }
            return -1
        }
    }
}
