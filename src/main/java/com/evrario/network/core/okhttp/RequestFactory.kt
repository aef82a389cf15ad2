/*
 * Turns a request task into an OkHttp Request. Each public build method delegates to one private
 * builder. Every builder sets the task's headers and a URL made by buildUrl from host, path and
 * query parameters, then adds a GET or a POST body. Bodies are form-encoded, multipart with files,
 * JSON from getJsonParams for general params, or the raw getJson string for AbsJsonRequestParams.
 */
package com.evrario.network.core.okhttp

import com.evrario.network.params.SealedRequestParams
import com.evrario.network.params.of
import com.evrario.network.request.RequestTask
import java.net.URLEncoder
import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody

object RequestFactory {
    /**
     * Public entry points used by OkHttpExecutor; each only forwards to its private builder of the
     * same kind.
     */
    fun <RequestData : SealedRequestParams, Response> buildGet(task: RequestTask<RequestData, Response>): Request {
        return buildGetRequest(task)
    }

    fun <RequestData : SealedRequestParams, Response> buildPostJsonParams(task: RequestTask<RequestData, Response>): Request {
        return buildJsonRequest(task)
    }

    fun <RequestData : SealedRequestParams, Response> buildPostFile(task: RequestTask<RequestData, Response>): Request {
        return buildMultipartRequest(task)
    }

    fun <RequestData : SealedRequestParams, Response> buildPostForm(task: RequestTask<RequestData, Response>): Request {
        return buildFormRequest(task)
    }

    /**
     * Its type bound limits it to AbsJsonRequestParams tasks, which is why OkHttpExecutor casts
     * the task before calling it.
     */
    fun <RequestData : SealedRequestParams.AbsJsonRequestParams, Response> buildPostJson(task: RequestTask<RequestData, Response>): Request {
        return buildAbsJsonRequest(task)
    }


    private fun <RequestData : SealedRequestParams, Response> buildGetRequest(task: RequestTask<RequestData, Response>): Request {
        // Headers.of takes the map from getHeaders2().of() and throws IllegalArgumentException for
        // header names or values OkHttp does not accept.
        return Request.Builder()
            .headers(Headers.of(task.getHeaders2().of()))
            .url(buildUrl(task))
            .get()
            .build()
    }

    private fun <RequestData : SealedRequestParams, Response> buildFormRequest(task: RequestTask<RequestData, Response>): Request {
        return Request.Builder()
            .headers(Headers.of(task.getHeaders2().of()))
            .url(buildUrl(task))
            .post(buildFormBody(task))
            .build()
    }

    private fun <RequestData : SealedRequestParams, Response> buildJsonRequest(task: RequestTask<RequestData, Response>): Request {
        return Request.Builder()
            .headers(Headers.of(task.getHeaders2().of()))
            .url(buildUrl(task))
            .post(buildJsonBody(task))
            .build()
    }

    private fun <RequestData : SealedRequestParams, Response> buildMultipartRequest(task: RequestTask<RequestData, Response>): Request {
        return Request.Builder()
            .headers(Headers.of(task.getHeaders2().of()))
            .url(buildUrl(task))
            .post(buildMultipartBody(task))
            .build()
    }

    private fun <RequestData : SealedRequestParams.AbsJsonRequestParams, Response> buildAbsJsonRequest(task: RequestTask<RequestData, Response>): Request {
        return Request.Builder()
            .headers(Headers.of(task.getHeaders2().of()))
            .url(buildUrl(task))
            .post(buildJsonStringBody(task))
            .build()
    }

    private fun <RequestData : SealedRequestParams, Response> buildFormBody(task: RequestTask<RequestData, Response>): RequestBody {
        val builder = FormBody.Builder()
        // Pairs are added in the map's iteration order, and FormBody.Builder.add percent-encodes
        // both key and value.
        for ((key, value) in task.getFormParams2()) {
            builder.add(key, value)
        }
        return builder
            .build()
    }

    private fun <RequestData : SealedRequestParams, Response> buildUrl(task: RequestTask<RequestData, Response>): String {
        val url = StringBuilder(task.getHost2() + task.getPath2())
        task.getUrlParams2().let {
            if (it.isEmpty()) {
                // With no query params the URL gets no trailing question mark.
                return url.toString()
            }
            url.append("?")
            // i marks the first pair, so & is written only between pairs.
            var i = 0
            for (entry in task.getUrlParams2().entries) {
                if (i != 0) {
                    url.append("&")
                }
                // Key and value are URL-encoded in UTF-8, so {q: "a b", n: "1"} becomes
                // "?q=a+b&n=1".
                url.append(
                    "${URLEncoder.encode(
                        entry.key,
                        Charsets.UTF_8.displayName()
                    )}=${
                        URLEncoder.encode(
                            entry.value,
                            Charsets.UTF_8.displayName()
                        )
                    }"
                )
                i++
            }
        }
        return url.toString()
    }

    private fun <RequestData : SealedRequestParams, Response> buildJsonBody(task: RequestTask<RequestData, Response>): RequestBody {
        // Sends params.getJsonParams() as a UTF-8 JSON body for typed params.
        return RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            task.params.getJsonParams()
        )
    }

    /**
     * Form fields go in before files, all as parts of one multipart/form-data body.
     */
    private fun <RequestData : SealedRequestParams, Response> buildMultipartBody(task: RequestTask<RequestData, Response>): RequestBody {
        val builder = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
        for ((key, value) in task.getFormParams2()) {
            builder.addFormDataPart(key, value)
        }
        for ((key, value) in task.getFileParams2()) {
            // Each file part uses value.name as its filename and a generic binary media type.
            builder.addFormDataPart(
                key,
                value.name,
                RequestBody.create(MediaType.parse("application/octet-stream"), value)
            )
        }
        return builder.build()
    }

    private fun <RequestData : SealedRequestParams.AbsJsonRequestParams, Response> buildJsonStringBody(task: RequestTask<RequestData, Response>): RequestBody {
        // Sends the string from getJson() as it is, with no re-encoding, under the same JSON media
        // type as buildJsonBody.
        return RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            task.params.getJson()
        )
    }
}
