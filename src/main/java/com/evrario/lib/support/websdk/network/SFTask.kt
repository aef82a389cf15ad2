/*
 * Generic request task holding the bound request parameters, the execution mode and HTTP method
 * looked up from its own class, the raw and parsed results, any exception and the current
 * TaskStatus. Host, path and both parameter maps are read from request on demand, so request must
 * be assigned before they or toString are used. Subclasses can hook doBeforeExecute and
 * doAfterExecute and may wrap result delivery in executeCallback.
 */
package com.evrario.lib.support.websdk.network

import com.evrario.lib.support.websdk.network.anno.ExecuteMode
import com.evrario.lib.support.websdk.network.anno.RequestMethodEnum
import com.evrario.lib.support.websdk.network.anno.getRequestMethodValue
import com.evrario.lib.support.websdk.network.anno.getTaskTypeValue
import com.evrario.lib.support.websdk.params.SealedRequestParams
import okhttp3.CookieJar
import org.json.JSONObject
import java.io.InputStream

abstract class SFTask<RequestData : SealedRequestParams, Response> {

    /**
     * Falls back to Normal when the class lookup returns null.
     */
    internal val executeMode: ExecuteMode = getTaskTypeValue(javaClass) ?: ExecuteMode.Normal
    internal val requestMethod: RequestMethodEnum = getRequestMethodValue(javaClass)

    //原始返回数据
    var rawResult: String? = null
    var exception: Exception? = null
    internal var taskStatus: TaskStatus = TaskStatus.UnExecute
    /**
     * Assigned by WebTaskManager.executeInternal immediately after the task is created.
     */
    lateinit var request: RequestData

    //返回数据流
    internal var responseStream: InputStream? = null

    //完整返回的 JSON 数据
    var totalResponseJsonObject: JSONObject? = null

    open var response: Response? = null

    open val path: String
        get() = request.getPath()

    open val host: String
        get() = request.getHost()

    abstract val cookieJar: CookieJar

    internal fun notifyResponseStateChange(type: TaskStatus) {
        taskStatus = type
    }

    open fun doAfterExecute() {}

    open fun doBeforeExecute() {}

    override fun toString(): String {
        val result = StringBuilder()
        result.append("<path : ${host+path}>")
        // State is printed only for finished tasks (success, failure or cancel), and the response
        // only on success.
        if (taskStatus == TaskStatus.Success || taskStatus == TaskStatus.Fail || taskStatus == TaskStatus.Cancel) {
            result.append("\n <state : ${taskStatus.javaClass.name}>")
        }
        if (taskStatus == TaskStatus.Success) {
            result.append(" <result : ${response?.toString()}>")
        }
        if (formParams.isNotEmpty()) {
            result.append("\n <form param : $formParams>")
        }
        if (urlParams.isNotEmpty()) {
            result.append(" <url param : $urlParams>")
        }
        return result.toString()
    }

    /**
     * 执行回调，子类可重写
     */
    open fun <Task> executeCallback(task: Task, callback: (Task) -> Unit) {
        // By default the task goes straight to the callback within this call.
        callback(task)
    }

    open val formParams: Map<String, String>
        get() = request.getFormParams()

    open val urlParams: Map<String, String>
        get() = request.getUrlParams()
}
