/*
 * Looks up a task class's execute mode and applies it. A class with no resolved mode counts as
 * Normal and needs nothing. SingleInstance passes the task's class to cancelTask on the default
 * recorder proxy. Dispatch runs inside TaskLauncher.createTask, before the new task is added to
 * any record.
 */
package com.evrario.lib.multithreading

import com.evrario.lib.multithreading.annotation.ExecuteMode
import com.evrario.lib.multithreading.annotation.resolveExecuteMode
import com.evrario.lib.multithreading.recorder.TaskRecorderManager
import com.evrario.lib.multithreading.task.Task
import com.evrario.lib.multithreading.task.TaskParams

fun <RequestParams : TaskParams, Response, T : Task<RequestParams, Response>> getExecuteMode(task: T) =
    resolveExecuteMode(task::class.java) ?: ExecuteMode.Normal

fun <RequestParams : TaskParams, Response, T : Task<RequestParams, Response>> dispatch(task: T) = task.applyExecuteMode()


/**
 * 执行模式的检查：
 * 如果模式为单例，按任务类型取消任务；
 */
private fun <RequestParams : TaskParams, Response, T : Task<RequestParams, Response>> T.applyExecuteMode() {
    when (getExecuteMode(this)) {
        ExecuteMode.Normal -> {
        }
        ExecuteMode.SingleInstance -> TaskRecorderManager.defaultProxy.cancelTask(this::class.java)
    }
}
