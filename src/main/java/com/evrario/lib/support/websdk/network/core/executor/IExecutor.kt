/*
 * Runs a task and calls the callback with that task as receiver. The returned Any is left to each
 * implementation.
 */
package com.evrario.lib.support.websdk.network.core.executor

import com.evrario.lib.support.websdk.network.SFTask
import com.evrario.lib.support.websdk.params.SealedRequestParams

interface IExecutor {
    fun <RequestData : SealedRequestParams, T, Task : SFTask<RequestData, T>> execute(task: Task, callback: (Task.() -> Unit)): Any
}
