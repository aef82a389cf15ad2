/*
 * A record that holds one task; equals and hashCode both use the task's own equals and hashCode,
 * so two records that wrap equal tasks count as the same record.
 */
package com.evrario.lib.multithreading.recorder

import com.evrario.lib.multithreading.task.Task

class TaskRecordImpl<T : Task<*, *>>(override val task: T) : TaskRecord<T> {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TaskRecordImpl<*>) return false

        if (task != other.task) return false

        return true
    }

    override fun hashCode(): Int {
        return task.hashCode()
    }

    override fun toString(): String {
        return "MultiThreadTaskRecord(task=$task)"
    }
}
