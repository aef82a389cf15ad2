/*
 * Builds okhttp3.Request objects for OkExecutor from an SFTask. Ordinary tasks get a URL made from
 * host, path and URL-encoded urlParams, plus a form body for POST. Custom-parameter tasks supply
 * their own URL, headers, content type and raw body, and only a type of "POST", in any letter
 * case, sends a body.
 */
package com.evrario.lib.support.websdk.network.core.okhttp

import com.evrario.lib.support.websdk.network.SFTask
import com.evrario.lib.support.websdk.params.SealedRequestParams

import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import java.net.URLEncoder

/**
 * get 请求
 */
internal fun <RequestData : SealedRequestParams, Response> getRequest(
    task: SFTask<RequestData, Response>
) =
    Request.Builder().url(buildUrlParams(task)).get().build()

/**
 * post 请求
 */
internal fun <RequestData : SealedRequestParams, Response> postRequest(
    task: SFTask<RequestData, Response>
) =
    Request.Builder().url(buildUrlParams(task)).post(buildFormParams(task)).build()

/**
 * Fields are added as given; FormBody.Builder.add encodes names and values itself.
 */
private fun <RequestData : SealedRequestParams, Response> buildFormParams(task: SFTask<RequestData, Response>): RequestBody {
    val builder = FormBody.Builder()
    for (entry in task.formParams.entries) {
        builder.add(entry.key, entry.value)
    }
    return builder.build()
}

private fun <RequestData : SealedRequestParams, Response> buildUrlParams(task: SFTask<RequestData, Response>): String {
    val builder = StringBuilder(task.host + task.path)

    // With no parameters, no "?" is appended.
    if (task.urlParams.isEmpty()) {
        return builder.toString()
    }

    builder.append("?")

    val urlList = task.urlParams.entries.toList()
    for (i in urlList.indices) {
        if (i != 0) {
            builder.append("&")
        }
        builder.append(URLEncoder.encode(urlList[i].key.toString(), "UTF-8"))
            .append("=")
            .append(URLEncoder.encode(urlList[i].value.toString(), "UTF-8"))
    }

    return builder.toString()
}

/**
 * 构造自定义请求 okhttp Request 对象
 */
internal fun <RequestData : SealedRequestParams.AbsCustamizeRequestParams, Response> buildCustomizeRequest(
    task: SFTask<RequestData, Response>
) =
    when (task.request.type.toUpperCase()) {
        "POST" -> {
            Request.Builder()
                .url(task.request.url)
                .headers(buildCustomizeHeaders(task))
                .post(buildCustomizeRequestBody(task))
                .build()
        }
        else -> {
            // Any type other than POST, such as PUT or DELETE, is sent as a GET without a body.
            Request.Builder()
                .url(task.request.url)
                .headers(buildCustomizeHeaders(task))
                .get()
                .build()
        }
    }

/**
 * 构造自定义请求头
 */
private fun <RequestData : SealedRequestParams.AbsCustamizeRequestParams, Response> buildCustomizeHeaders(
    task: SFTask<RequestData, Response>
): Headers {
    val builder = Headers.Builder()
    // Headers.Builder.add appends rather than replaces, so each map entry becomes one header line.
    val headers = task.request.header
    for (entry in headers.entries) {
        builder.add(entry.key, entry.value)
    }

    return builder.build()
}

/**
 * 构造自定义请求参数
 */
private fun <RequestData : SealedRequestParams.AbsCustamizeRequestParams, Response> buildCustomizeRequestBody(
    task: SFTask<RequestData, Response>
): RequestBody {
    // The charset suffix is always appended, so "application/json" becomes "application/json;
    // charset=utf-8"; an unparsable type gives a null MediaType.
    val mediaType = "${task.request.contentType}; charset=utf-8"
    return RequestBody.create(MediaType.parse(mediaType), task.request.body)
}
