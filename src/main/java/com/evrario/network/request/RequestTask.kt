/*
 * Base for a network request that carries a SealedRequestParams and a parsed Response, built on
 * BaseTask2. The request method, host, path, form, file and URL parameters and headers are each
 * read from the params on first access and then reused, so later edits to the params are not seen.
 * execute hands the task to the executor that EngineFactory creates. Message, exception and state
 * are plain slots that other code, such as JsonResponseParser, fills in.
 */
package com.evrario.network.request

import com.evrario.lib.multithreading.task.BaseTask2
import com.evrario.network.anno.RequestMethodEnum
import com.evrario.network.anno.getRequestMethodValue
import com.evrario.network.core.EngineFactory
import com.evrario.network.params.RequestHeaders
import com.evrario.network.params.SealedRequestParams
import okhttp3.CookieJar
import java.io.File
import java.io.UnsupportedEncodingException

abstract class RequestTask<RequestData : SealedRequestParams, Response : Any?> :
    BaseTask2<RequestData, Response>() {

    private var message: String? = null

    private var exception: Exception? = null

    fun getRequestMethod(): RequestMethodEnum = requestMethodValue

    /**
     * Resolved on first use from the task class, else from the params class (the annotation may sit
     * on either, or on a superclass of either).
     */
    private val requestMethodValue by lazy { getRequestMethodValue(javaClass, params.javaClass) }

    /**
     * Each subclass supplies this, and the return type permits null.
     */
    abstract fun getCookieJar(): CookieJar?

    fun getMessage(): String? = message

    fun getException(): Exception? = exception

    fun getState(): RequestState = state

    fun setMessage(message: String?) {
        this.message = message
    }

    fun setException(exception: Exception?) {
        this.exception = exception
    }

    fun setState(type: RequestState) {
        this.state = type
    }

    /**
     * State is shown only for Success, Loading and Pending, and the result only for Success. A
     * Failed or Idle task prints only its path and parameters.
     */
    override fun toString(): String {
        val builder = StringBuilder("<path : ${getHost2()}${getPath2()}>")
        if (state == RequestState.Success || state == RequestState.Loading || state == RequestState.Pending) {
            builder.append("\n <state : ${state.javaClass.name}>")
        }
        if (state == RequestState.Success) {
            builder.append(" <result : ${response?.toString()}>")
        }
        if (getFormParams2().isNotEmpty()) {
            builder.append("\n <form param : ${getFormParams2()}>")
        }
        if (getUrlParams2().isNotEmpty()) {
            builder.append(" <url param : ${getUrlParams2()}>")
        }
        return builder.toString()
    }

    /**
     * Starts as Failed, so a task that is never given a state prints no state line.
     */
    private var state: RequestState = RequestState.Failed

    @Throws(UnsupportedEncodingException::class, IllegalAccessException::class)
    override fun execute() {
        // Both !! assertions throw NullPointerException if the factory or its executor yields
        // null.
        EngineFactory.create()!!.createExecutor()!!.execute(this)
    }

    /*各个请求参数在首次使用时取出并缓存*/

    private val hostLazy = lazy {
        // Kotlin lazy is synchronized by default, so each params getter runs once even when
        // several callers reach it first at the same time.
        params.getHost()
    }

    fun getHost2(): String {
        return hostLazy.value
    }

    private val pathLazy = lazy {
        params.getPath()
    }

    fun getPath2(): String {
        return pathLazy.value
    }


    private val formParamsLazy = lazy {
        params.getFormParams()
    }

    fun getFormParams2(): Map<String, String> {
        return formParamsLazy.value
    }

    private val fileParamsLazy = lazy {
        params.getFileParams()
    }

    fun getFileParams2(): Map<String, File> {
        return fileParamsLazy.value
    }

    private val urlParamsLazy = lazy {
        params.getUrlParams()
    }

    fun getUrlParams2(): Map<String, String> {
        return urlParamsLazy.value
    }

    private val headersLazy = lazy {
        params.getHeaders()
    }

    fun getHeaders2(): RequestHeaders {
        return headersLazy.value
    }

}
