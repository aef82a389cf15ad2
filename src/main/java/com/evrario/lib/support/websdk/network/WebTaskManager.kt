/*
 * Global entry point for running tasks: it keeps the shared NetworkConfig, binds request record
 * lists to an activity or fragment by tag, and executes tasks. executeInternal creates the task,
 * applies its execution mode, registers a request record under a tag, hands the task to the
 * executor and, on completion, runs the callback and recycles that tag's records. Records with no
 * activity or fragment go under the null tag, which recycle clears.
 */
package com.evrario.lib.support.websdk.network

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.evrario.lib.support.websdk.network.anno.ExecuteMode
import com.evrario.lib.support.websdk.network.core.NetworkLib
import com.evrario.lib.support.websdk.network.core.executor.TaskExecutorProxy
import com.evrario.lib.support.websdk.network.core.operator.AbsTaskOperator
import com.evrario.lib.support.websdk.network.core.recorder.AbsRequestRecord
import com.evrario.lib.support.websdk.network.core.recorder.TaskRecorderProxy
import com.evrario.lib.support.websdk.params.SealedRequestParams
import okhttp3.Interceptor

object WebTaskManager {

    /**
     * Starts with the defaults: a 15 s timeout, no interceptors and no proxy.
     */
    var config = NetworkConfig.Builder().build()
        private set

    fun updateConfig(config: NetworkConfig) {
        this.config = config
    }

    /**
     * 给 lifeCycle 绑定一个 activity 来协助管理请求
     */
    fun with(context: Context): AbsTaskOperator {
        return addObserver(context)
    }

    /**
     * 给 fragment 绑定一个 activity 来协助管理请求
     */
    fun with(fragment: Fragment): AbsTaskOperator {
        return addObserver(fragment)
    }

    var interceptor: Interceptor? = null
        set(value) {
            // Setting this rebuilds the config with only the current timeout and this one
            // interceptor, so any proxy or earlier interceptor list is dropped; null leaves no
            // interceptors.
            field = value
            val builder = NetworkConfig.Builder()
            builder.setTimeOutTime(config.timeOutMills)
            val interceptor = this.interceptor
            interceptor?.run {
                builder.addInterceptors(listOf(this))
            }
            updateConfig(builder.build())
        }

    private fun addObserver(anyObject: Any): AbsTaskOperator {
        var tag: String? = null
        var childFragmentManager: FragmentManager? = null
        // A Context that is not a FragmentActivity matches no branch, leaving tag and manager
        // null.
        when (anyObject) {
            is FragmentActivity -> {
                // The tag joins the class name with the object's toString text and keys this
                // object's record list.
                tag = anyObject.javaClass.name + anyObject
                childFragmentManager = anyObject.supportFragmentManager
            }
            is Fragment -> {
                try {
                    // Only a fragment that is hosted, added and attached to an activity gets a
                    // tag; otherwise, or if these checks throw, tag and manager stay null and its
                    // records fall into the default list.
                    if (!(anyObject.host == null || !anyObject.isAdded || anyObject.activity == null)) {
                        val fragmentTag = anyObject.javaClass.name + anyObject
                        childFragmentManager = anyObject.childFragmentManager
                        tag = fragmentTag
                    }
                } catch (e: Exception) {
                    // 获取失败时不绑定 fragment
                }
            }
        }
        // Creates the record list for the tag with the given FragmentManager and returns that
        // list's operator.
        return TaskRecorderProxy.createRecordList(tag, childFragmentManager).operator
    }

    internal fun <RequestParams : SealedRequestParams, Response, Task : SFTask<RequestParams, Response>> executeInternal(
            param: RequestParams, clazz: Class<Task>,
            callback: (Task) -> Unit,
            tag: String?,
            customHandler: (
                (AbsRequestRecord<RequestParams, Response, Task>, Any?) -> Unit
            )? = null
    ): Any? {
        // Needs a no-arg constructor on the task class; reflection failures propagate to the
        // caller.
        val task = clazz.newInstance()
        //绑定请求参数
        task.request = param
        //处理执行模式
        handleExecuteMode(task)
        // The execution mode is handled before this task's record is added, so a SingleInstance
        // cleanup only cancels older tasks of the class.
        val record = NetworkLib.networkImpl.getRequestRecord(task, callback)
        //添加到总请求队列
        TaskRecorderProxy.addRecord(tag, record)
        //执行任务，完成后回调
        val job = TaskExecutorProxy.execute(record.task, {
            // Runs when the executor finishes: first the caller's callback, then recycling of the
            // record list for this tag.
            record.callback.invoke(this)
            //当前任务完成时，回收该 tag 的请求记录
            TaskRecorderProxy.getRecordListByTag(tag)?.recycle()
        })
        // Optional hook that receives the record and the job the executor returned.
        customHandler?.invoke(record, job)
        return job
    }

    private fun <RequestParams : SealedRequestParams, Response, Task : SFTask<RequestParams, Response>> handleExecuteMode(task: Task) {
        val type = task.executeMode
        when (type) {
            ExecuteMode.Normal -> {
            }
            // Cancels each recorded task of the same class that is currently Executing; tasks
            // still UnExecute are left alone.
            ExecuteMode.SingleInstance -> {
                task.let {
                    //根据 class 查询请求队列
                    val records = TaskRecorderProxy.findTaskByClass(it.javaClass)
                    for (record in records) {
                        if (record.task.taskStatus == TaskStatus.Executing) {
                            //取消对应请求
                            record.cancelRequest()
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears the default list that holds records without an activity or fragment tag.
     */
    internal fun recycle() {
        // 回收默认请求记录
        TaskRecorderProxy.getRecordListByTag(null)?.recycle()
    }
}
