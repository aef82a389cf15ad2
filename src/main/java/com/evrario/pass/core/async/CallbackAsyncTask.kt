/*
 * Runs one Executable off the main thread, then hands that same object to the callback on the main
 * thread.
 */
package com.evrario.pass.core.async

import android.os.AsyncTask

/**
 * 基于安卓 AsyncTask 做一层封装，只做一件简单的事：真正异步的执行类，提供一个回调函数
 * 其余功能基于 Kotlin 语法实现
 */
abstract class CallbackAsyncTask<TaskType : Executable>(private val callback: (TaskType) -> Unit) : AsyncTask<TaskType, Void, TaskType>() {

    override fun doInBackground(vararg params: TaskType): TaskType {
        // Only the first argument is executed, and passing none at all is an error.
        if (params.isEmpty())
            throw IllegalArgumentException("必须传入参数")
        params[0].run {
            execute()
            return this
        }
    }

    override fun onPostExecute(result: TaskType) {
        super.onPostExecute(result)
        callback(result)
    }
}
