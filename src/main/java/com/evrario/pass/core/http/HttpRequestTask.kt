/*
 * Runs a request model as one HTTP POST and turns the reply into a NetResponse. execute builds the
 * URL from the model's query fields. sendRequest sends the form fields as the body, reads the
 * reply, stores USS and PTOKEN cookies in PassSession, and passes the text to parseResponse, which
 * uses Gson with the subclass's second type argument. Failures become a NetResponse with null data
 * and a NetStatusFailed message instead of an exception. requestParams must be set before execute,
 * and the result is read through response.
 */
package com.evrario.pass.core.http

import android.text.TextUtils
import com.google.gson.Gson
import com.evrario.pass.resource.ErrorMessageIds
import com.evrario.pass.core.PassSession
import com.evrario.pass.core.annotation.EnumParamType
import com.evrario.pass.core.async.Executable
import com.evrario.pass.core.model.request.AbsBaseRequestModel
import com.evrario.pass.core.model.request.toRequestParamString
import com.evrario.pass.core.model.response.NetResponse
import com.evrario.pass.core.model.response.NetStatusFailed
import com.evrario.pass.core.model.response.NetStatusSuccess
import java.io.BufferedReader
import java.io.FilterInputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.PrintWriter
import java.lang.reflect.ParameterizedType
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLDecoder
import java.net.UnknownHostException
import javax.net.ssl.SSLHandshakeException
import org.apache.http.conn.ConnectTimeoutException

abstract class HttpRequestTask<RequestParamsType : AbsBaseRequestModel, ResultDataType> : Executable {

    companion object

    /**
     * 读到流末尾后，后续读取都直接返回 -1
     */
    private class OneShotInputStream(stream: InputStream) : FilterInputStream(stream) {

        /**
         * Set on the first -1 from the wrapped stream, after which array reads return -1 without
         * touching it; single-byte read() is not guarded.
         */
        private var ended = false

        override fun read(bytes: ByteArray, off: Int, len: Int): Int =
            if (ended) -1
            else super.read(bytes, off, len).apply { if (this == -1) ended = true }
    }

    /**
     * Must be assigned before execute, otherwise reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var requestParams: RequestParamsType

    /**
     * Stays null until execute assigns response, so until then the getter builds a fresh failure
     * on each read.
     */
    private var netResponse: NetResponse<ResultDataType>? = null


    override fun execute() {
        // An empty base URL is the one case raised as an exception rather than returned as a
        // failed response.
        if (requestParams.requestUrl().isEmpty()) {
            throw  IllegalArgumentException("baseUrl 不合法")
        }
        /*
         * POST 方式
         * URL + PATH
         * QUERY 参数走 URL
         * FORM  参数走 params
         */
        StringBuilder(requestParams.requestUrl()).also {
            it.append(requestParams.path())
            // The question mark is appended even when there are no query fields, giving base +
            // path + "?" alone.
            it.append("?")
            it.append(requestParams.toRequestParamString(EnumParamType.QUERY, true))
            response = requestParams.run {
                sendRequest("POST", it.toString(), toRequestParamString(EnumParamType.FORM), header())
            }
        }
    }

    var response: NetResponse<ResultDataType>
        get() = netResponse ?: failResponse("请求还未成功")
        set(value) {
            netResponse = value
        }

    private fun sendRequest(method: String, requestUrl: String, requestBody: String,
                            requestProperties: Map<String, String>?): NetResponse<ResultDataType> {

        var httpURLConnection: HttpURLConnection? = null
        var inputStream: InputStream? = null
        var bufferedReader: BufferedReader? = null
        var outputStream: PrintWriter? = null

        try {
            val connection = URL(requestUrl).openConnection() as HttpURLConnection
            httpURLConnection = connection
            connection.readTimeout = HttpConfig.readTimeout
            connection.connectTimeout = HttpConfig.connectTimeout
            connection.useCaches = false
            // Headers are set before connect because HttpURLConnection refuses header changes once
            // connected.
            requestProperties?.forEach {
                it.run {
                    connection.setRequestProperty(key, value)
                }
            }
            connection.requestMethod = method
            if(!"POST".equals(method, ignoreCase = true)){
                connection.doInput = true
                connection.doOutput = false
            }else{
                connection.doInput = true
                connection.doOutput = true
                if (requestBody.isNotEmpty()) {
                    // In a form-encoded body a literal plus is read as a space, so it is escaped;
                    // for example "a=1+2" is sent as "a=1%2B2".
                    val requestParams = requestBody.replace("+", "%2B")
                    outputStream = PrintWriter(connection.outputStream).also { writer ->
                        writer.write(requestParams)
                        writer.flush()
                    }
                }
            }
            connection.connect()
            val responseCode = connection.responseCode
            inputStream = connection.inputStream
            // Any status other than 200, including other 2xx codes, returns the generic request
            // error and skips parsing and cookie saving.
            if (responseCode != 200) {
                return failResponse(PassSession.getResourceString(ErrorMessageIds.REQUEST_ERROR))
            }
            bufferedReader = BufferedReader(InputStreamReader(OneShotInputStream(connection.inputStream)))
            val stringBuilder = StringBuilder()
            // Every line gets the platform separator appended, so non-empty text always ends with
            // one, which Gson ignores as whitespace.
            val temp = System.getProperty("line.separator")
            var line: String?
            while (bufferedReader?.readLine().also { line = it } != null) {
                stringBuilder.append(line)
                stringBuilder.append(temp)
            }
            // Cookies are stored only after a 200 reply whose body was read completely.
            saveCookies(connection)
            return parseResponse(stringBuilder.toString())
        } catch (e1: UnknownHostException) {
            e1.printStackTrace()
            return failResponse(PassSession.getResourceString(ErrorMessageIds.REQUEST_ERROR))
        } catch (e: ConnectTimeoutException) {
            e.printStackTrace()
            return failResponse(PassSession.getResourceString(ErrorMessageIds.REQUEST_ERROR))
        } catch (e: SSLHandshakeException) {
            e.printStackTrace()
            var errText = PassSession.getResourceString(ErrorMessageIds.REQUEST_ERROR)
            // Two known trust failures map to the certificate message. Any other message is
            // appended in brackets, for example "<REQUEST_ERROR text>[Handshake failed]".
            e.message?.run {
                if (isNotEmpty() && this != "null") {
                    errText = when {
                        contains("Trust anchor for certification path not found") -> PassSession.getResourceString(ErrorMessageIds.CERTIFICATE_ERROR)
                        contains("Could not validate certificate") -> PassSession.getResourceString(ErrorMessageIds.CERTIFICATE_ERROR)
                        else -> "$errText[$this]"
                    }
                }
            }
            return failResponse(errText)
        } catch (e: Exception) {
            e.printStackTrace()
            var errText = PassSession.getResourceString(ErrorMessageIds.REQUEST_ERROR)
            // The literal text "null" counts as no message, so it is never shown in brackets.
            if (!TextUtils.isEmpty(e.message) && e.message != "null") {
                errText = errText + "[" + e.message + "]"
            }
            return failResponse(errText)
        } finally {
            // Each close is guarded separately, so a failing reader close still lets the stream,
            // writer and connection be released.
            try {
                bufferedReader?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            try {
                inputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            outputStream?.close()
            httpURLConnection?.disconnect()
        }
    }

    private fun parseResponse(respond: String): NetResponse<ResultDataType> {
        // This works only when the concrete class directly extends HttpRequestTask with concrete
        // type arguments; for a class declared as HttpRequestTask<A, B>, index 1 gives B.
        // Otherwise the cast throws outside this try, and sendRequest's generic catch turns it
        // into a failure.
        val responseClazz = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[1]
        try {
            val obj =  Gson().fromJson<ResultDataType>(respond, responseClazz)

            // Gson returns null for empty text, so a 200 reply with no body yields success with
            // null data.
            return NetResponse(obj,NetStatusSuccess)
        } catch (e: Exception) {
            // Any parse error discards the text and reports only the PARSE_ERROR message.
            return NetResponse(null, NetStatusFailed(PassSession.getResourceString(ErrorMessageIds.PARSE_ERROR)))
        }
    }


    private fun failResponse(text: String): NetResponse<ResultDataType> = NetResponse(null, NetStatusFailed(text))

    private fun saveCookies(httpURLConnection: HttpURLConnection) {
        httpURLConnection.headerFields?.run {
            this["Set-Cookie"]?.run {
                if (size > 0) {
                    forEach {
                        // Each Set-Cookie value containing "USS=" or "PTOKEN=" updates
                        // PassSession. The key is the text before the first "=", and the value
                        // runs from there to the first ";". For example, "USS=a%3Db; Path=/"
                        // stores key USS and value "a=b" after URL decoding. A later matching
                        // header overwrites an earlier one.
                        if (!TextUtils.isEmpty(it) && it.contains("USS=")) {
                            val ussValue = it.substringBefore(";").substringAfter("=")
                            val ussKey = it.subSequence(0, it.indexOf("=")).toString()
                            PassSession.ussValue = URLDecoder.decode(ussValue)
                            PassSession.ussKey = URLDecoder.decode(ussKey)
                        }
                        if (!TextUtils.isEmpty(it) && it.contains("PTOKEN=")) {
                            val pTokenValue = it.substringBefore(";").substringAfter("=")
                            val pTokenKey = it.subSequence(0, it.indexOf("=")).toString()
                            PassSession.pTokenValue = URLDecoder.decode(pTokenValue)
                            PassSession.pTokenKey = URLDecoder.decode(pTokenKey)
                        }
                    }
                }
            }
        }
    }


}
