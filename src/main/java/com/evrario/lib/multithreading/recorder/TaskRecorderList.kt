/*
 * Keeps a synchronized list of task records for one owner, named by a tag, and removes records
 * whose task has succeeded, failed or been cancelled. Subclasses implement attach and detach to
 * bind the owner and release it. addRecord calls attach before it stores a record and then calls
 * recycleRecords, so every addition also removes settled tasks. needsRecycle is cleared on each
 * addition and set by subclasses when their owner goes away. The inner Proxy2 exposes the stored
 * tasks as a TaskRecorder and cancels them.
 */
package com.evrario.lib.multithreading.recorder

import com.evrario.lib.multithreading.Logger2
import com.evrario.lib.multithreading.recorder.task.TaskRecorder
import com.evrario.lib.multithreading.task.Task
import com.evrario.lib.multithreading.task.cancel
import java.util.Collections

abstract class TaskRecorderList(
    open val tag: String?
) {
    /**
     * Subclasses set this when their owner is gone. TaskRecorderManager.cleanup reads it to detach
     * and drop lists that have a non-null tag.
     */
    var needsRecycle = false

    init {
        attach()
    }

    val records = Collections.synchronizedList(mutableListOf<TaskRecord<out Task<*, *>>>())

    val proxy: TaskRecorder = Proxy2(tag)

    abstract fun attach()

    abstract fun detach()

    /**
     * 添加记录
     */
    @Synchronized
    fun <T : Task<*, *>> addRecord(record: TaskRecord<T>) {
        //验证当前列表的agent是否有效
        needsRecycle = false
        attach()
        records.add(record)
        recycleRecords()
    }


    /**
     * 删除记录
     */
    @Synchronized
    private fun removeRecord(record: TaskRecord<out Task<*, *>>) {
        val iterator = records.iterator()
        while (iterator.hasNext()) {
            if (record == iterator.next()) {
                iterator.remove()
                break
            }
        }
    }

    /**
     * 获取某种类型的记录
     */
    @Synchronized
    fun getRecordsOf(clazz: Class<*>?): List<TaskRecord<out Task<*, *>>> {
        if (clazz == null) {
            // For null this returns the live synchronized list itself, not a copy, so callers see
            // later changes to it.
            return records
        }
        val list = mutableListOf<TaskRecord<out Task<*, *>>>()
        for (item in records) {
            // The class must match exactly, so a task whose class is a subclass of clazz is not
            // included.
            if (item.task.javaClass == clazz) {
                list.add(item)
            }
        }
        return list
    }


    @Synchronized
    fun containsTask(task: Task<*, *>?): Boolean {
        if (task == null) {
            return false
        }
        // Matches by identity, while removeRecord matches with the records' equals.
        return records.find { it.task === task } != null
    }


    // 删除已经执行完成的数据
    @Synchronized
    fun recycleRecords() {
        val list = mutableListOf<TaskRecord<out Task<*, *>>>()
        records.forEach { record ->
            Logger2.log("recycle", "${record.task} ${record.task.status}")
            when (record.task.status) {
                is Task.Status.Running -> {
                    //Do nothing
                }
                is Task.Status.Succeeded, Task.Status.Cancelled, is Task.Status.Failed -> {
                    // Settled records are collected first and removed afterwards, so records is
                    // not changed while forEach walks it. Pending and Running records stay.
                    list.add(record)
                }
                is Task.Status.Pending -> {
                    //Do nothing
                }
            }
        }
        list.forEach { record ->
            Logger2.log(
                "TaskRecorderProxy",
                "RecordList : $this 清除 ${record.task} 状态 ${record.task.status.javaClass.name}"
            )
            removeRecord(record)
        }
        if (list.isNotEmpty()) {
            Logger2.log("TaskRecorderProxy", "RecordList : $this 剩余请求数量${records.size}")
        }

    }

    override fun toString(): String {
        return tag.toString()
    }

    /**
     * 任务记录器代理类
     */
    inner class Proxy2(tag: String?) : TaskRecorder(tag) {
        val tasks: List<Task<*, *>>
            get() = synchronized(this@TaskRecorderList) {
                getRecordsOf(null).map {
                    it.task
                }
            }

        /**
         * Cancels every stored task, which marks each unfinished task Failed. The records stay
         * until the next recycleRecords call.
         */
        override fun start() {
            // 触发取消任务操作，records 会移除该任务
            tasks.forEach { it.cancel() }
        }

        override fun <T : Task<*, *>> cancelTask(clazz: Class<T>) {
            getTasksOf(clazz).forEach { it.cancel() }
        }

        fun <T : Task<*, *>> getTasksOf(clazz: Class<T>): List<T> {
            @Suppress("UNCHECKED_CAST")
            return getRecordsOf(clazz).mapNotNull { it.task as? T }
        }
    }
}
