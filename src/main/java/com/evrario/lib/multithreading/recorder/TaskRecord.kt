/*
 * Wraps one task so that recorder lists can store it and look it up.
 */
package com.evrario.lib.multithreading.recorder

import com.evrario.lib.multithreading.task.Task

interface TaskRecord<T : Task<*, *>> {
    val task: T
}
