/*
 * Creates HTTP tasks by reflection and runs them in one of two ways. Either they go on a shared
 * cached thread pool with a completion callback, or they run directly on the calling thread.
 */
package com.evrario.pass.core.http

import com.evrario.pass.core.async.CallbackAsyncTask
import com.evrario.pass.core.model.request.AbsBaseRequestModel
import java.util.concurrent.Executors

object TaskRunner {

    private val executor = Executors.newCachedThreadPool()

    fun <RequestParamsType : AbsBaseRequestModel, ResultType, TaskType : HttpRequestTask<RequestParamsType, ResultType>> executeAsync(operatorClass: Class<TaskType>, requestParamModel: RequestParamsType, callback: ((taskAfter: TaskType) -> Unit)) {
        // newInstance needs a public no-argument constructor, and requestParams must be set before
        // the task executes.
        val operator = operatorClass.newInstance()
        operator.requestParams = requestParamModel
        CallbackTask(callback).executeOnExecutor(executor, operator)
    }

    fun <RequestParamsType : AbsBaseRequestModel, ResultType, TaskType : HttpRequestTask<RequestParamsType, ResultType>> executeSync(operatorClass: Class<TaskType>, requestParamModel: RequestParamsType): TaskType {
        val operator = operatorClass.newInstance()
        operator.requestParams = requestParamModel
        // Runs on the caller's thread and blocks until the request finishes; the same instance,
        // now holding its response, is returned.
        operator.execute()
        return operator
    }

    class CallbackTask<TaskType : HttpRequestTask<*, *>>(val callback: (TaskType) -> Unit) : CallbackAsyncTask<TaskType>(callback)
}
