/*
 * Keeps the request records for one tag and can tie their lifetime to a FragmentManager through an
 * ObserverFragment. When that fragment is destroyed, every held record is cancelled, finished
 * records are dropped and the list is flagged so TaskRecorderProxy can discard it. Each addRecord
 * re-arms the observer if needed and prunes records whose task reached Success, Fail or Cancel.
 */
package com.evrario.lib.support.websdk.network.core.recorder

import androidx.fragment.app.FragmentManager
import com.evrario.lib.support.websdk.network.TaskStatus
import com.evrario.lib.support.websdk.network.core.NetworkLib
import com.evrario.lib.support.websdk.network.core.operator.AbsTaskOperator
import com.evrario.lib.support.websdk.network.core.recorder.fragment.ObserverFragment
import com.evrario.lib.support.websdk.utils.LogUtil
import java.util.Collections

class TaskRecordList(val recorderTag: String?, private var observableFragmentManager: FragmentManager?) {
    private val recordList: MutableList<AbsRequestRecord<*, *, *>> = Collections.synchronizedList(ArrayList())
    private var mObserverFragment: ObserverFragment? = null
    /**
     * Set only by the observer's destroy callback and cleared by addRecord; TaskRecorderProxy
     * discards the list only while this is true.
     */
    internal var couldRecycle = false
    val operator: AbsTaskOperator = NetworkLib.networkImpl.getTaskOperator(recorderTag)


    init {
        setFragmentObserver()
    }

    internal fun setFragmentManager(fragmentManager: FragmentManager?) {
        observableFragmentManager = fragmentManager
    }

    private fun setFragmentObserver() {
        if (testAndSetObserverFragment()) {
            addObserverFragment()
        }
    }

    @Synchronized
    private fun checkShouldCreateObserverFragment(): Boolean {
        return mObserverFragment == null && observableFragmentManager != null
    }

    @Synchronized
    private fun testAndSetObserverFragment(): Boolean {
        // Creates the fragment only when none is held and a manager is set; a true result tells
        // the caller to attach it.
        if (checkShouldCreateObserverFragment()) {
            mObserverFragment = ObserverFragment().apply {
                setDestroyCallback {
                    LogUtil.log("TaskRecorderProxy", "${this@TaskRecordList} 的 $mObserverFragment 已销毁!")
                    recordList.forEach { record ->
                        record.cancelRequest()
                    }
                    recycle()
                    mObserverFragment = null
                    observableFragmentManager = null
                    couldRecycle = true
                }
            }
            return true
        }
        return false
    }

    @Synchronized
    private fun addObserverFragment() {
        val observerFragment = mObserverFragment ?: return
        // The tag joins the fragment class name and recorderTag, so a null tag gives "<class
        // name>:null" and one observer per tag is looked up.
        val fragmentTag = "${observerFragment::class.java.name}:$recorderTag"
        // If a fragment with this tag is already attached, nothing is added and the manager is
        // kept.
        observableFragmentManager?.findFragmentByTag(fragmentTag)?.apply {
            return
        }
        LogUtil.log("TaskRecorderProxy", "$this 添加 $mObserverFragment")
        observableFragmentManager?.beginTransaction()?.apply {
            add(observerFragment, fragmentTag)
        }?.commitAllowingStateLoss()
        // The manager is dropped once the transaction is committed; attaching again needs both a
        // new manager and no held fragment.
        observableFragmentManager = null
    }

    @Synchronized
    internal fun addRecord(record: AbsRequestRecord<*, *, *>) {
        couldRecycle = false
        setFragmentObserver()
        recordList.add(record)
        // Pruning runs after adding, so a record whose task has already finished is removed at
        // once.
        recycle()
    }

    @Synchronized
    private fun removeRecord(record: AbsRequestRecord<*, *, *>) {
        val iterator = recordList.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            if (record == next) {
                iterator.remove()
                break
            }
        }
    }

    /**
     * A null class returns the live backing list itself; otherwise it returns a new list of
     * records whose task class equals c exactly.
     */
    internal fun findTaskByClass(c: Class<*>?): List<AbsRequestRecord<*, *, *>> {
        return c?.let { clazz ->
            ArrayList<AbsRequestRecord<*, *, *>>().apply {
                recordList.forEach {
                    if (it.task::class.java == clazz) {
                        this.add(it)
                    }
                }
            }
        } ?: recordList
    }


    @Synchronized
    internal fun recycle() {
        val recycleRecordList = ArrayList<AbsRequestRecord<*, *, *>>().apply {
            recordList.forEach {
                LogUtil.log("recycle", "${it.task} ${it.task.taskStatus}")
                // Example: tasks in states Executing, Success, Cancel and UnExecute give two
                // records to remove and leave two.
                if (when (it.task.taskStatus) {
                        TaskStatus.Executing                                  -> false
                        TaskStatus.Success, TaskStatus.Fail, TaskStatus.Cancel -> true
                        TaskStatus.UnExecute                                  -> false
                    }) {
                    this.add(it)
                }
            }
        }
        // Removal happens in a second pass so the backing list is not changed while it is being
        // iterated.
        recycleRecordList.forEach {
            LogUtil.log("TaskRecorderProxy", "RecordList : $this 清除 ${it.task} 状态 ${it.task.taskStatus::class.java.name}")
            removeRecord(it)
        }
        if (recycleRecordList.isNotEmpty()) {
            LogUtil.log("TaskRecorderProxy", "RecordList : $this 剩余请求数量" + recordList.size)
        }
    }

    @Synchronized
    internal fun recycleRecordList() {
        if (!couldRecycle) {
            return
        }
        // Removes the observer only while both the fragment and a manager are still held;
        // otherwise it returns without a transaction.
        mObserverFragment?.let {
            observableFragmentManager?.beginTransaction()?.apply {
                remove(it)
            }?.commitAllowingStateLoss() ?: return
        }
    }

    override fun toString(): String {
        return "$recorderTag"
    }
}
