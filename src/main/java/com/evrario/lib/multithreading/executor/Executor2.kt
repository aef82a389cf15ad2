/*
 * Runs a task's body on Dispatchers.Default, and its hooks and callback on the main thread, in a
 * new MainScope for each call. The awaited result is the same task object, so the callback runs
 * with the task as receiver.
 */
package com.evrario.lib.multithreading.executor

import com.evrario.lib.multithreading.task.Task
import com.evrario.lib.multithreading.task.TaskParams

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * 回调为通过协程转回主线程；
 */
internal object Executor2
{
    fun <Params : TaskParams, Response, T : Task<Params, Response>> execute(task: T, callback: T.() -> Unit)
    {
        val scope = MainScope()
        scope.launch(Dispatchers.Main) {
            task.doBeforeExecute()

            val result = async(Dispatchers.Default) { runTask(task) }.await()

            // A Failed status stops the chain before the callback. The status is checked again
            // after it, so a callback that fails the task skips doAfterExecute.
            if (task.status == Task.Status.Failed) return@launch
            result.callback()
            if (task.status == Task.Status.Failed)
                return@launch
            task.doAfterExecute()
        }
    }

    private fun <Params : TaskParams, Response, T : Task<Params, Response>> runTask(task: T): T
    {
        // 若中途报错，捕获错误，取消Task
        return try
        {
            task.notifyStatusChanged(Task.Status.Running)
            if (task.status == Task.Status.Failed)
                return task
            task.execute()
            task.notifyStatusChanged(Task.Status.Succeeded)
            task
        }
        catch (e: Exception)
        {
            // An exception marks the task Cancelled, not Failed, so the callback and
            // doAfterExecute still run for it.
            task.notifyStatusChanged(Task.Status.Cancelled)
            task
        }
    }
}
