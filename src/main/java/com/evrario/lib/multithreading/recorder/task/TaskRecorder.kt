/*
 * Base for objects that send off tasks under a fixed tag and can cancel and start them. The three
 * alias methods all route through dispatchTask, so overriding that one method changes every
 * dispatch; subclasses supply cancelTask and start.
 */
package com.evrario.lib.multithreading.recorder.task

import com.evrario.lib.multithreading.TaskLauncher
import com.evrario.lib.multithreading.task.Task
import com.evrario.lib.multithreading.task.TaskParams

abstract class TaskRecorder(private val tag:String? = null){

    /**
     * By default passes the params, this recorder's tag (null unless given), the task class and
     * the callback to TaskLauncher.
     */
    open fun <Params:TaskParams,Response,T:Task<Params,Response>> dispatchTask(params: Params, clazz: Class<T>, callback: ((T) -> Unit)){
        TaskLauncher.launch(params,tag,clazz,callback)
    }

    /**
     * The names callers use for dispatchTask.
     */
    fun <Params:TaskParams,Response,T:Task<Params,Response>> execute(p: Params, task: Class<T>, tail: ((T) -> Unit)) = dispatchTask(p, task, tail)

    fun <Params:TaskParams,Response,T:Task<Params,Response>> launch(params: Params, clazz: Class<T>, callback: ((T) -> Unit)) = dispatchTask(params, clazz, callback)

    fun <Params:TaskParams,Response,T:Task<Params,Response>> request(params: Params, clazz: Class<T>, callback: ((T) -> Unit)) = dispatchTask(params, clazz, callback)

    abstract fun <T:Task<*,*>> cancelTask(clazz: Class<T>)

    abstract fun start()

}
