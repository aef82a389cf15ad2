/*
 * A process-wide registry of TaskRecorderList instances, one per tag; the list with the null tag
 * acts as the default. Each record goes to the list whose tag matches. Lists bound to a view or a
 * view model are created on demand. After each addition, cleanup removes settled tasks from the
 * default list and drops lists whose owner has gone. GlobalProxy works across every list,
 * collecting or cancelling tasks in all of them.
 */
package com.evrario.lib.multithreading.recorder

import androidx.fragment.app.FragmentManager
import com.evrario.lib.multithreading.recorder.task.TaskRecorder
import com.evrario.lib.multithreading.recorder.viewmodel.AbsObserveViewModel
import com.evrario.lib.multithreading.task.Task
import com.evrario.lib.multithreading.task.cancel
import java.util.Collections

/**
 * 单例类
 * 1. 该类提供默认的任务管理列表
 * 2. 该类提供视图任务管理列表
 * 3. 该类提供视图模型任务管理列表
 *
 * 所有的任务记录器都存在这里
 */
object TaskRecorderManager {
    private val recordLists = Collections.synchronizedList(mutableListOf<TaskRecorderList>())

    val defaultProxy: TaskRecorder = GlobalProxy()

    @Synchronized
    fun <T : Task<*, *>> addRecord(tag: String?, record: TaskRecord<T>) {
        // If no list has this tag, the record is not stored anywhere; a list must first be created
        // through one of the getOrCreate methods.
        findRecorderByTag(tag)?.addRecord(record)
        cleanup()
    }

    /**
     * 获取或创建视图控制的任务纪录列表
     */
    @Synchronized
    fun getOrCreateViewRecorder(
        tag: String?,
        fm: FragmentManager? = null
    ): TaskRecorderList {
        // An existing list with this tag is reused and is handed the new fragment manager, even
        // when it is null. If that list is not a ViewControlTaskRecorder, the cast throws
        // ClassCastException.
        val record = findRecorderByTag(tag) ?: ViewControlTaskRecorder(tag, fm).also { recordLists.add(it) }
        (record as ViewControlTaskRecorder).attachFragmentManager(fm)
        return record
    }

    /**
     * 获取或创建视图模型的任务纪录列表
     */
    @Synchronized
    fun getOrCreateViewModelRecorder(tag: String?, model: AbsObserveViewModel?): TaskRecorderList {
        // The same reuse rule applies here, but the list must be a ViewModelTaskRecorder.
        val record = findRecorderByTag(tag) ?: ViewModelTaskRecorder(tag).also { recordLists.add(it) }
        (record as ViewModelTaskRecorder).attachViewModel(model)
        return record
    }

    /**
     * 根据规则收集记录 暂时无法做到顺序
     */
    @Synchronized
    fun collectRecords(clazz: Class<*>?): List<TaskRecord<out Task<*, *>>> {
        val list = mutableListOf<TaskRecord<out Task<*, *>>>()
        recordLists.forEach { record ->
            //无条件添加到列表当中
            list.addAll(record.getRecordsOf(clazz))
        }
        return list
    }

    @Synchronized
    fun findRecorderOf(task: Task<*, *>?): TaskRecorderList {
        //查找包含该任务的记录列表，找不到时使用默认记录列表
        val record = recordLists.firstOrNull {
            it.containsTask(task)
        } ?: getOrCreateViewRecorder(null)
        return record
    }

    @Synchronized
    fun findRecorderByTag(tag: String?): TaskRecorderList? {
        return recordLists.find { it.tag == tag }
    }

    /**
     * 清理不使用的纪录列表
     */
    @Synchronized
    private fun cleanup() {
        // The default list is never removed below, because removal needs a non-null tag, so its
        // settled records are removed here instead.
        findRecorderByTag(null)?.recycleRecords()
        val recycleList = mutableListOf<TaskRecorderList>()
        recordLists.forEach { list ->
            if (list.tag != null && (list.needsRecycle)) {
                recycleList.add(list)
            }
        }
        recycleList.forEach { list ->
            if (list.needsRecycle) {
                list.detach()
                list.apply {
                    val iterator = recordLists.iterator()
                    while (iterator.hasNext()) {
                        if (iterator.next() == this) {
                            iterator.remove()
                            break
                        }
                    }
                }
            }
        }
    }

    /**
     * 管理所有任务记录列表的代理类
     */
    class GlobalProxy : TaskRecorder() {
        /**
         * Each read builds a new list from collectRecords(null), which joins every list's records
         * in recordLists order.
         */
        val tasks: List<Task<*, *>>
            get() = collectRecords(null).map {
                it.task
            }

        override fun <T : Task<*, *>> cancelTask(clazz: Class<T>) {
            getTasksOf(clazz).forEach { it.cancel() }
        }

        override fun start() {
            // 触发取消任务操作，records 会移除该任务
            tasks.forEach {
                it.cancel()
            }
        }

        fun <T : Task<*, *>> getTasksOf(clazz: Class<T>): List<T> {
            @Suppress("UNCHECKED_CAST")
            return collectRecords(clazz).mapNotNull { it.task as? T }
        }
    }
}
