/*
 * Base record pairing a task with its completion callback. cancelRequest marks the task Cancel and
 * always reports true, while subclasses add transport-specific cancellation before calling it.
 */
package com.evrario.lib.support.websdk.network.core.recorder

import com.evrario.lib.support.websdk.network.SFTask
import com.evrario.lib.support.websdk.network.TaskStatus
import com.evrario.lib.support.websdk.params.SealedRequestParams

abstract class AbsRequestRecord<RequestData : SealedRequestParams, Response, Task : SFTask<RequestData, Response>> constructor(
    var task: Task,
    var callback: ((Task) -> Unit)
) {
    companion object {
        const val TAG = "AbsRequestRecord"
    }


    open fun cancelRequest(): Boolean {
        task.notifyResponseStateChange(TaskStatus.Cancel)
        return true
    }
}
