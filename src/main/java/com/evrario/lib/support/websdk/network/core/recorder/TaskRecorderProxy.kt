/*
 * Process-wide registry of TaskRecordLists keyed by tag, where null is also a valid tag. Records
 * are only added to a list that already exists, and each addition triggers a sweep that prunes
 * finished records from the null-tag list and discards tagged lists flagged as recyclable.
 */
package com.evrario.lib.support.websdk.network.core.recorder

import androidx.fragment.app.FragmentManager
import java.util.Collections

object TaskRecorderProxy {
    const val TAG = "TaskRecorderProxy"

    private val recordLists: MutableList<TaskRecordList> = Collections.synchronizedList(ArrayList())

    @Synchronized
    internal fun addRecord(tag: String?, record: AbsRequestRecord<*, *, *>) {
        // If no list exists for the tag, the record is not stored anywhere.
        getRecordListByTag(tag)?.addRecord(record)
        recycle()
    }

    @Synchronized
    internal fun createRecordList(tag: String?, fragmentManager: FragmentManager? = null): TaskRecordList {
        // Reuses an existing list for the tag; only a newly created list is added to recordLists.
        val existing = getRecordListByTag(tag)
        return (existing ?: TaskRecordList(tag, fragmentManager)).apply {
            // For a new list, the constructor's attach step has already cleared its manager, so
            // this stores it again; an existing list also takes the new manager.
            setFragmentManager(fragmentManager)
            if (existing == null) recordLists.add(this)
        }
    }

    /**
     * Collects, from every list, the records whose task class exactly equals clazz.
     */
    internal fun findTaskByClass(clazz: Class<*>): List<AbsRequestRecord<*, *, *>> {
        return arrayListOf<AbsRequestRecord<*, *, *>>().apply {
            recordLists.forEach {
                this.addAll(it.findTaskByClass(clazz))
            }
        }
    }

    internal fun getRecordListByTag(tag: String?): TaskRecordList? {
        recordLists.forEach {
            if (it.recorderTag == tag) {
                return it
            }
        }
        return null
    }

    @Synchronized
    private fun recycle() {
        // The null-tag list is only pruned and never removed, because the loop below skips it.
        getRecordListByTag(null)?.recycle()
        val recycleRecordList: MutableList<TaskRecordList> = ArrayList()
        recordLists.forEach {
            if (it.recorderTag != null && it.couldRecycle) {
                recycleRecordList.add(it)
            }
        }
        recycleRecordList.forEach {
            if (it.couldRecycle) {
                it.recycleRecordList()
                val iterator = recordLists.iterator()
                while (iterator.hasNext()) {
                    if (iterator.next() == it) {
                        iterator.remove()
                        break
                    }
                }
            }
        }
    }
}
