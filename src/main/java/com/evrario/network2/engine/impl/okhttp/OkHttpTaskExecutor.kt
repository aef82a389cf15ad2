/*
 * Runs one task synchronously on the calling thread. It gets the shared client, builds a request
 * that matches the task's method and marks the task Running. It then executes the call, parses the
 * body of a 200 response through SfConverter2 and ends by reporting Success or Failed. The same
 * task object is returned in every case.
 */
package com.evrario.network2.engine.impl.okhttp

import com.evrario.lib.multithreading.task.Task.Status
import com.evrario.network2.NetworkHolder
import com.evrario.network2.engine.api.TaskExecutor
import com.evrario.network2.anno.RequestMethodEnum
import com.evrario.network2.convert.SfConverter2
import com.evrario.network2.request.BaseRequest
import com.evrario.network2.response.NetworkTask
import com.evrario.network2.response.TaskStatus2
import java.io.IOException
import java.nio.charset.Charset

object OkHttpTaskExecutor : TaskExecutor {

    override fun <RequestData : BaseRequest, Response : Any, Task : NetworkTask<RequestData, Response>> execute(
        task: Task
    ): Task {
        val client =
            HttpClientManager.createClient(
                NetworkHolder.config.cookieJar,
                NetworkHolder.config.interceptors
            )

        val params = task.params

        // Any method other than GET, POST_JSON or POST_FILE is sent as a form POST.
        val request = when (task.requestMethod) {
            RequestMethodEnum.GET -> RequestBuilder.buildGet(task)
            RequestMethodEnum.POST_JSON -> RequestBuilder.buildPostJson(task)
            RequestMethodEnum.POST_FILE -> RequestBuilder.buildMultipart(task)
            else -> RequestBuilder.buildPostForm(task)
        }

        val call = client.newCall(request)

        task.notifyResponseStateChange(type = TaskStatus2.Running)

        // If the task is Failed after the Running notice, no call is made and the task is returned
        // as it is.
        if (task.status == Status.Failed) {
            return task
        }

        try {
            val response = call.execute()

            var success = false
            try {
                // Only 200 is read. Any other code, including a 3xx (the client does not follow
                // redirects), leaves success false and reports Failed.
                if (response.code() == 200) {
                    // The body is decoded with the platform's default charset; a missing body
                    // passes null on as the raw result.
                    response.body()?.byteStream()?.readBytes()?.let {
                        String(it, Charset.defaultCharset())
                    }.let {
                        task.rawResult = it
                        success = SfConverter2.parseResponse(task, it)
                    }
                }
            } finally {
                // Closing in finally releases the connection even when parsing throws. A non-IO
                // exception then reaches the caller with no status notice.
                response.body()?.close()
            }

            if (success) {
                task.notifyResponseStateChange(type = TaskStatus2.Success)
            } else {
                task.notifyResponseStateChange(type = TaskStatus2.Failed)
            }
        } catch (e: IOException) {
            task.exception = e
            // A cancelled call keeps the exception but sends no Failed notice.
            if (!call.isCanceled) {
                task.notifyResponseStateChange(type = TaskStatus2.Failed)
            }
        }

        return task
    }
}
