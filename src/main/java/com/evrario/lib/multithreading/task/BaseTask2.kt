/*
 * A base task that stores the params, a status that starts at Pending, and the response. Its hook
 * overrides only call the Task defaults.
 */
package com.evrario.lib.multithreading.task

/**
 * 任务基类，保存任务参数、执行结果与任务状态
 */
abstract class BaseTask2<Params : TaskParams, Response> : Task<Params, Response> {

    /**
     * Must be assigned before it is read, or lateinit throws.
     */
    override lateinit var params: Params

    override var status: Task.Status = Task.Status.Pending

    /**
     * 接入点
     */
    override fun doBeforeExecute() {
        super.doBeforeExecute()
    }

    override fun notifyStatusChanged(newStatus: Task.Status) {
        super.notifyStatusChanged(newStatus)
    }

    /**
     * 接入点
     */
    override fun doAfterExecute() {
        super.doAfterExecute()
    }

    var response: Response? = null // 任务执行结果

}
