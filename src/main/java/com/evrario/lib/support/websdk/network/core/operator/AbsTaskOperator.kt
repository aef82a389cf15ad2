/*
 * Runs, cancels and looks up tasks for one tag. execute hands the work to WebTaskManager with a
 * hook into executeResultFun, while cancel and findTask read the TaskRecordList registered in
 * TaskRecorderProxy under the same tag.
 */
package com.evrario.lib.support.websdk.network.core.operator

import com.evrario.lib.support.websdk.network.SFTask
import com.evrario.lib.support.websdk.network.WebTaskManager
import com.evrario.lib.support.websdk.network.core.recorder.AbsRequestRecord
import com.evrario.lib.support.websdk.network.core.recorder.TaskRecorderProxy
import com.evrario.lib.support.websdk.params.SealedRequestParams

abstract class AbsTaskOperator(val tag: String? = null) {
    open fun <RequestData : SealedRequestParams, Response, Task : SFTask<RequestData, Response>> execute(
        param: RequestData,
        clazz: Class<Task>,
        callback: (task: Task) -> Unit
    ) {
        WebTaskManager.executeInternal(param, clazz, callback, tag) { absRecord, p1 ->
            executeResultFun(absRecord, p1)
        }
    }

    /**
     * Task classes are matched exactly, so subclasses of c are not cancelled; if no list exists
     * for the tag, nothing happens.
     */
    fun <RequestData : SealedRequestParams, Response, Task : SFTask<RequestData, Response>> cancel(c: Class<Task>) {
        TaskRecorderProxy.getRecordListByTag(tag)?.findTaskByClass(c)?.forEach {
            it.cancelRequest()
        }
    }

    /**
     * Returns a new list, which is empty when no record list is registered for the tag.
     */
    fun <RequestData : SealedRequestParams, Response, Task : SFTask<RequestData, Response>> findTask(c: Class<Task>): List<Task> {
        return ArrayList<Task>().apply {
            TaskRecorderProxy.getRecordListByTag(tag)?.findTaskByClass(c)?.forEach {
                (it.task as? Task)?.let {
                    this.add(it)
                }
            }
        }
    }

    /**
     * Hook for subclasses to receive the value that WebTaskManager passes back for a record; it
     * does nothing by default.
     */
    internal open fun <RequestData : SealedRequestParams, Response, Task : SFTask<RequestData, Response>> executeResultFun(
        absRecord: AbsRequestRecord<RequestData, Response, Task>,
        v: Any?
    ) {
    }
}
