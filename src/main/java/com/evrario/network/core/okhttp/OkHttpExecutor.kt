/*
 * Runs one request task through OkHttp, blocking the calling thread. It picks a RequestFactory
 * builder from the params type and request method, marks the task Loading, executes the call,
 * stores the raw body text as the task message and lets JsonResponseParser decide between Success
 * and Failed. An IOException is recorded on the task and marks it Failed unless the call was
 * cancelled.
 */
package com.evrario.network.core.okhttp

import com.evrario.lib.multithreading.task.Task
import com.evrario.network.NetworkManager
import com.evrario.network.anno.RequestMethodEnum
import com.evrario.network.convert.JsonResponseParser
import com.evrario.network.core.executor.RequestExecutor
import com.evrario.network.params.SealedRequestParams
import com.evrario.network.request.RequestState
import com.evrario.network.request.RequestTask
import java.io.IOException
import java.nio.charset.Charset
import okhttp3.Call

object OkHttpExecutor : RequestExecutor {
    override fun <RequestData : SealedRequestParams, Response, T : RequestTask<RequestData, Response>> execute(
        task: T
    ): T {
        // The client comes from a shared provider, so this task's cookie jar is only used if it
        // builds the client first. doBeforeExecute / doAfterExecute are the runner's (Executor2's).
        val okhttpClient = OkHttpClientProvider.getClient(task.getCookieJar(), NetworkManager.config.interceptors)
        // AbsRequestParams choose a builder by method: GET, JSON post, multipart file post, and
        // any other method falls back to a form post.
        val okhttpCall: Call = if (task.params is SealedRequestParams.AbsRequestParams)
            okhttpClient.newCall(
                when (task.getRequestMethod()) {
                    RequestMethodEnum.GET -> RequestFactory.buildGet(task)
                    RequestMethodEnum.POST_JSON -> RequestFactory.buildPostJsonParams(task)
                    RequestMethodEnum.POST_FILE -> RequestFactory.buildPostFile(task)
                    else -> RequestFactory.buildPostForm(task)
                }
            )
        else if (task.params is SealedRequestParams.AbsJsonRequestParams)
            okhttpClient.newCall(
                RequestFactory.buildPostJson(
                    task as RequestTask<SealedRequestParams.AbsJsonRequestParams, Response>
                )
            )
        else if (task.getRequestMethod() == RequestMethodEnum.GET)
            okhttpClient.newCall(RequestFactory.buildGet(task))
        else
            okhttpClient.newCall(RequestFactory.buildPostForm(task))
        task.setState(RequestState.Loading)
        // If the task's status is Failed at this point, the built call is never executed.
        if (task.status == Task.Status.Failed) {
            return task
        }
        try {
            val response = okhttpCall.execute()
            // Reads the whole body into memory and decodes it with the platform default charset; a
            // missing body leaves resp null, which is still passed to setMessage and to the
            // parser.
            val resp: String? = response.body()?.byteStream()?.readBytes()?.toString(Charset.defaultCharset())
            task.setMessage(resp)
            val state = JsonResponseParser.parseResponse(
                task,
                resp
            )
            // The parser's boolean alone decides the final state; the HTTP status code is not
            // checked here.
            if (state) {
                task.setState(RequestState.Success)
            } else {
                task.setState(RequestState.Failed)
            }
        } catch (e: IOException) {
            task.setException(e)
            // A cancelled call sets no state; only the exception is recorded.
            if (!okhttpCall.isCanceled()) {
                task.setState(RequestState.Failed)
            }
        }
        return task
    }
}
