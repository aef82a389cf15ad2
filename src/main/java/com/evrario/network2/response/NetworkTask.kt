package com.evrario.network2.response

import com.evrario.lib.multithreading.task.BaseTask2
import com.evrario.network2.engine.ClientFactory
import com.evrario.network2.anno.getRequestMethod
import com.evrario.network2.request.BaseRequest
import java.io.InputStream

/**
 * An encapsulation of a "network request".
 * @see [BaseRequest].
 */
abstract class NetworkTask<RequestData : BaseRequest, Response : Any> : BaseTask2<RequestData, Response>() {

    /**
     * The request method.
     */
    internal val requestMethod = getRequestMethod(javaClass)

    /**
     * Exception thrown (if any).
     */
    var exception: Exception? = null

    /**
     * The state of this response.
     */
    internal var taskStatus: TaskStatus2 = TaskStatus2.Idle

    /**
     * The host of the request.
     */
    val host by lazy { params.host }

    /**
     * The path of the request.
     */
    val path by lazy { params.path }

    /**
     * The form params of the request.
     */
    val formParams by lazy { params.formParams }

    /**
     * The file params of the request.
     */
    val fileParams by lazy { params.fileParams }

    /**
     * The url params of the request.
     */
    val urlParams by lazy { params.urlParams }

    /**
     * The headers of the request.
     */
    val headers by lazy { params.headers }

    /**
     * The raw result in string.
     */
    var rawResult: String? = null

    /**
     * The internal response (input stream).
     */
    internal var responseStream: InputStream? = null

    /**
     * Update the state of this response.
     */
    internal fun notifyResponseStateChange(type: TaskStatus2) {
        taskStatus = type
    }

    override fun execute() {
        // Each execution gets a new executor from the factory.
        ClientFactory.create().createExecutor().execute(this)
    }

    override fun toString(): String {
        val sb = StringBuilder("<path : $host$path>")
        // Idle and Cancelled states are left out of the text.
        if (taskStatus == TaskStatus2.Success || taskStatus == TaskStatus2.Running || taskStatus == TaskStatus2.Failed) {
            sb.append("\n <state : ${taskStatus.javaClass.name}>")
        }
        if (taskStatus == TaskStatus2.Success) {
            sb.append(" <result : ${response?.toString()}>")
        }
        // Reading formParams and urlParams here fills their lazy caches, so later changes to the
        // request do not show.
        if (formParams.isNotEmpty()) {
            sb.append("\n <form param : ${formParams}>")
        }
        if (urlParams.isNotEmpty()) {
            sb.append(" <url param : ${urlParams}>")
        }
        return sb.toString()
    }
}
