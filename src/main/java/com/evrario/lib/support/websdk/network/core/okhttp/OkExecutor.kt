/*
 * Runs SFTask requests on OkHttp and routes each outcome back to the main thread. requestAsync
 * gets a client, picks a request builder by the task's parameter type and method, marks the task
 * Executing and enqueues the call. The OkHttp callback collects headers, status and body into a
 * JSON summary and lets SfConverter decide success. callbackToUiThread then sets Success or Fail
 * on the OkHttp thread. It posts doAfterExecute, the user callback and WebTaskManager.recycle to
 * the main looper in that order.
 */
package com.evrario.lib.support.websdk.network.core.okhttp

import android.os.Handler
import android.os.Looper

import com.evrario.lib.support.websdk.network.SFTask
import com.evrario.lib.support.websdk.network.TaskStatus
import com.evrario.lib.support.websdk.network.WebTaskManager
import com.evrario.lib.support.websdk.network.anno.RequestMethodEnum
import com.evrario.lib.support.websdk.network.convert.SfConverter
import com.evrario.lib.support.websdk.network.core.executor.IExecutor
import com.evrario.lib.support.websdk.params.SealedRequestParams

import java.io.IOException
import java.nio.charset.Charset

import okhttp3.Call
import okhttp3.Callback

import org.json.JSONObject

object OkExecutor: IExecutor {

    /**
     * Bound to the main looper, so task callbacks run on the UI thread whichever OkHttp thread
     * finished the call.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {

    }

    override fun <RequestData : SealedRequestParams, Response, Task : SFTask<RequestData, Response>> execute(
        task: Task,
        callback: Task.() -> Unit
    ): Any {
        // Returns the enqueued okhttp3.Call, typed as Any to fit IExecutor, so callers can keep it
        // for cancellation.
        return requestAsync(task, callback)
    }

    /**
     * 基于 OkHttp 执行请求
     * 1、通过 CustomOkHttpClient.getInstance 构造 okHttpClient 单例对象
     * 2、通过 getRequest / postRequest / buildCustomizeRequest 方法构造 okhttp3.Request 请求对象
     * 3、通过 OkHttp request 构造 call 真正执行网络请求的对象
     * 4、call.enqueue 去执行网络请求，并且回调 call 的 onFailure onResponse 方法
     */
    private fun <RequestData : SealedRequestParams, Response, Task : SFTask<RequestData, Response>> requestAsync(
        task: Task,
        callback: Task.() -> Unit
    ): Call {
        // The cookie jar comes from the task and the interceptors from the global WebTaskManager
        // config.
        val okHttpClient =
            CustomOkHttpClient.getInstance(task.cookieJar, WebTaskManager.config.interceptors)
        // Called before any request object is built, so changes it makes to the task can still
        // shape the request.
        task.doBeforeExecute()

        // Custom parameter objects bring their own URL, headers and body; every other parameter
        // type uses getRequest for GET and postRequest for any other method.
        val call = when (task.request) {
            is SealedRequestParams.AbsRequestParams -> {
                when (task.requestMethod) {
                    RequestMethodEnum.GET -> {
                        okHttpClient.newCall(getRequest(task))
                    }
                    else -> {
                        okHttpClient.newCall(postRequest(task))
                    }
                }
            }
            is SealedRequestParams.AbsCustamizeRequestParams -> {
                // The cast is unchecked; the is-check on task.request is what makes it hold.
                okHttpClient.newCall(buildCustomizeRequest(task as SFTask<SealedRequestParams.AbsCustamizeRequestParams, Response>))
            }
            else -> {
                when (task.requestMethod) {
                    RequestMethodEnum.GET -> {
                        okHttpClient.newCall(getRequest(task))
                    }
                    else -> {
                        okHttpClient.newCall(postRequest(task))
                    }
                }
            }
        }
        // Set before enqueue, so Executing is recorded before any callback thread can report
        // Success or Fail.
        task.notifyResponseStateChange(TaskStatus.Executing)
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                task.exception = e
                //非网络连接异常需要调用回调结口，比如cancel请求的时候不希望回调
                //不走回调规范化的异常处理和 global 回调
                if (call.isCanceled) {
                    return
                }
                callbackToUiThread(false, task, callback)
            }

            override fun onResponse(call: Call, response: okhttp3.Response) {
                val headerString = response.headers().toString()
                val headerList = headerString.split("\n")
                val headerJsonObject = JSONObject()
                headerList.forEach {
                    if (it.contains(":")) {
                        val kvList = it.split(":", limit = 2)
                        headerJsonObject.put(kvList[0], kvList[1].trim())
                    }
                }
                val statusCode = response.code()
                val success = response.isSuccessful
                // The whole body is read into memory and decoded with the platform default
                // charset; a null body leaves totalResponse null.
                val totalResponse = response.body()?.byteStream()?.readBytes()?.toString(Charset.defaultCharset())

                // The task's success comes from the converter's verdict rather than the HTTP
                // status, so a 200 response can still end in Fail.
                val responseState = SfConverter.convert(task, totalResponse)

                val totalResponseJsonObject = JSONObject().also {
                    it.put("responseHeaders", headerJsonObject.toString())
                    it.put("statusCode", statusCode)
                    it.put("success", success)
                    it.put("responseBody", totalResponse)
                }

                task.totalResponseJsonObject = totalResponseJsonObject

                if (responseState) {
                    callbackToUiThread(true, task, callback)
                } else {
                    callbackToUiThread(false, task, callback)
                }
            }
        })

        return call
    }


    /**
     * The status changes on the calling thread, while the after-execute hook, the callback and
     * recycle run later on the main thread in that order, so recycle runs only after the callback
     * has returned.
     */
    internal fun <RequestData : SealedRequestParams, Response, Task : SFTask<RequestData, Response>> callbackToUiThread(
        requestSuccess: Boolean,
        task: Task,
        callback: Task.() -> Unit
    ) {
        if (requestSuccess) {
            task.notifyResponseStateChange(TaskStatus.Success)
        } else {
            task.notifyResponseStateChange(TaskStatus.Fail)
        }

        handler.post {
            task.doAfterExecute()
            //执行的回调一直都会执行
            task.executeCallback(task, callback)
            // task 处理完成并且执行完回调之后，进行回收
            WebTaskManager.recycle()
        }
    }

}
