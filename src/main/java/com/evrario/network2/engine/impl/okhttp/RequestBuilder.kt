/*
 * Turns a NetworkTask into an OkHttp Request. All four kinds share the task's headers with the
 * user agent applied, plus a URL from buildUrl. They differ only in the body: none for GET,
 * URL-encoded form fields, a JSON string, or multipart form fields and files. The public builders
 * only delegate to the private ones.
 */
package com.evrario.network2.engine.impl.okhttp

import com.evrario.network2.request.BaseRequest
import com.evrario.network2.request.applyUserAgent
import com.evrario.network2.response.NetworkTask
import java.net.URLEncoder
import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody

object RequestBuilder {

    fun <RequestData : BaseRequest, Response : Any> buildGet(task: NetworkTask<RequestData, Response>): Request {
        return buildGetRequest(task)
    }

    fun <RequestData : BaseRequest, Response : Any> buildPostJson(task: NetworkTask<RequestData, Response>): Request {
        return buildPostJsonRequest(task)
    }

    fun <RequestData : BaseRequest, Response : Any> buildMultipart(task: NetworkTask<RequestData, Response>): Request {
        return buildMultipartRequest(task)
    }

    fun <RequestData : BaseRequest, Response : Any> buildPostForm(task: NetworkTask<RequestData, Response>): Request {
        return buildPostFormRequest(task)
    }

    /**
     * GET sends no body, so only urlParams carry data.
     */
    private fun <RequestData : BaseRequest, Response : Any> buildGetRequest(task: NetworkTask<RequestData, Response>): Request {
        return Request.Builder()
            .headers(Headers.of(task.headers.applyUserAgent()))
            .url(buildUrl(task)).get().build()
    }

    private fun <RequestData : BaseRequest, Response : Any> buildPostFormRequest(task: NetworkTask<RequestData, Response>): Request {
        return Request.Builder()
            .headers(Headers.of(task.headers.applyUserAgent()))
            .url(buildUrl(task)).post(formBody(task)).build()
    }

    private fun <RequestData : BaseRequest, Response : Any> buildPostJsonRequest(task: NetworkTask<RequestData, Response>): Request {
        return Request.Builder()
            .headers(Headers.of(task.headers.applyUserAgent()))
            .url(buildUrl(task)).post(jsonBody(task)).build()
    }

    private fun <RequestData : BaseRequest, Response : Any> buildMultipartRequest(task: NetworkTask<RequestData, Response>): Request {
        return Request.Builder()
            .headers(Headers.of(task.headers.applyUserAgent()))
            .url(buildUrl(task)).post(multipartBody(task)).build()
    }

    /**
     * FormBody encodes each pair itself, so keys and values are passed raw.
     */
    private fun <RequestData : BaseRequest, Response : Any> formBody(task: NetworkTask<RequestData, Response>): RequestBody {
        return FormBody.Builder().apply {
            for ((key, value) in task.formParams) {
                add(key, value)
            }
        }.build()
    }

    private fun <RequestData : BaseRequest, Response : Any> buildUrl(task: NetworkTask<RequestData, Response>): String {
        var host = task.host
        while (host.endsWith("/")) {
            host = host.substring(0, host.length - 1)
        }
        val pathBuilder = StringBuilder(task.path)
        if (!task.path.startsWith("/")) {
            pathBuilder.insert(0, "/")
        }
        // Runs of slashes collapse only inside the path, which leaves the host's "//" untouched.
        val path = pathBuilder.toString().replace("[/]{2,}".toRegex(), "/")
        val urlBuilder = StringBuilder(host + path)
        if (task.urlParams.isEmpty()) {
            return urlBuilder.toString()
        }

        // The counter keeps the first pair from getting a leading "&".
        var index = 0
        urlBuilder.append("?")
        task.urlParams.forEach {
            if (index++ != 0) {
                urlBuilder.append("&")
            }

            // URLEncoder encodes a space as "+", and the UTF-8 name passed here never raises the
            // unsupported-encoding error.
            val key = URLEncoder.encode(it.key, Charsets.UTF_8.displayName())
            val value = URLEncoder.encode(it.value, Charsets.UTF_8.displayName())

            urlBuilder.append("$key=$value")
        }

        return urlBuilder.toString()
    }

    /**
     * The task's jsonParams string is sent unchanged as the body.
     */
    private fun <RequestData : BaseRequest, Response : Any> jsonBody(task: NetworkTask<RequestData, Response>): RequestBody {
        return RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            task.params.jsonParams
        )
    }

    /**
     * Plain form fields are written first, then the files.
     */
    private fun <RequestData : BaseRequest, Response : Any> multipartBody(task: NetworkTask<RequestData, Response>): RequestBody {
        return MultipartBody.Builder()
            .setType(MultipartBody.FORM).apply {
                for ((key, value) in task.formParams) {
                    addFormDataPart(key, value)
                }

                // Each file part uses the file's own name and is sent as application/octet-stream.
                for ((key, value) in task.fileParams) {
                    addFormDataPart(
                        key,
                        value.name,
                        RequestBody.create(
                            MediaType.parse("application/octet-stream"),
                            value
                        )
                    )
                }
            }.build()
    }
}
