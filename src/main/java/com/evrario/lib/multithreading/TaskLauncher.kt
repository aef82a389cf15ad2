/*
 * Creates, records and starts background tasks, and hands out the task recorder tied to an
 * activity or fragment. launch builds the task by reflection, sets its params and applies its
 * execute mode. It then adds a TaskRecordImpl under the given tag, and only after that passes the
 * task to Executor2. View recorders are looked up by a key made of class name plus toString,
 * together with the fragment manager to watch.
 */
package com.evrario.lib.multithreading

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import com.evrario.lib.multithreading.executor.Executor2
import com.evrario.lib.multithreading.recorder.TaskRecordImpl
import com.evrario.lib.multithreading.recorder.TaskRecorderManager
import com.evrario.lib.multithreading.recorder.task.TaskRecorder
import com.evrario.lib.multithreading.recorder.viewmodel.AbsObserveViewModel
import com.evrario.lib.multithreading.task.Task
import com.evrario.lib.multithreading.task.TaskParams

object TaskLauncher
{
    /**
     * 获取上下文对应的后台任务代理
     */
    fun recorderOf(context: Context): TaskRecorder {
        return resolveRecorder(context)
    }

    fun recorderOf(fragment: Fragment): TaskRecorder {
        return resolveRecorder(fragment)
    }


    // Several inputs leave key and manager null: a Fragment that is not added or has no host or
    // activity, one whose childFragmentManager throws, and a Context that is not a
    // FragmentActivity. Both nulls are still passed to getOrCreateViewRecorder.
    private fun resolveRecorder(o: Any): TaskRecorder {
        var key: String? = null
        var fragmentManager: FragmentManager? = null
        if (o is FragmentActivity) {
            key = o::class.java.name + o.toString()
            fragmentManager = o.supportFragmentManager
        } else if (o is Fragment) {
            try {
                o.host?.let {
                    if (o.isAdded && o.activity != null) {
                        key = o::class.java.name + o.toString()
                        fragmentManager = o.childFragmentManager
                    }
                }
            }catch (e: Exception){
                key = null
                fragmentManager = null
            }
        } else if (o is Task<*, *>) {
            return TaskRecorderManager.findRecorderOf(o).proxy
        } else if (o is AbsObserveViewModel) {
            key = o::class.java.name + o.toString()
            return TaskRecorderManager.getOrCreateViewModelRecorder(key, o).proxy
        }
        return TaskRecorderManager.getOrCreateViewRecorder(key, fragmentManager).proxy
    }

    /**
     * 后台任务的创建：
     * 执行前判断执行模式并执行对应操作
     */
    private fun <Params : TaskParams, Response, T : Task<Params, Response>> createTask(params: Params, clazz: Class<T>): T {
        // Needs an accessible no-argument constructor; otherwise newInstance throws and nothing is
        // recorded or run.
        val task = clazz.newInstance()
        task.params = params              // task执行时所需用到的参数
        dispatch(task)                    // 根据设置的执行模式来选择执行方式
        return task
    }

    /**
     * 后台任务的创建、记录和启动
     */
    fun <Params : TaskParams, Response, T : Task<Params, Response>> launch(
        params: Params,
        taskRecordTag: String?,
        clazz: Class<T>,
        callback: T.() -> Unit) {

        val task: T = TaskLauncher.createTask(params, clazz)
        val taskRecord = TaskRecordImpl(task)
        TaskRecorderManager.addRecord(taskRecordTag, taskRecord)

        Executor2.execute(task, callback)
    }
}
