package com.evrario.lib.support.websdk.network

/**
 * Lifecycle state of a task, from not executed through executing to success, failure or
 * cancellation.
 */
sealed class TaskStatus {
    object Success : TaskStatus()
    object Fail : TaskStatus()
    object UnExecute : TaskStatus()
    object Executing : TaskStatus()
    object Cancel : TaskStatus()
}
