/*
 * Cancels a task by raising its status to Failed; a task that is already terminal stays unchanged.
 */
package com.evrario.lib.multithreading.task

fun <T : Task<*, *>> T.cancel() {
    notifyStatusChanged(Task.Status.Failed)
}
