package com.evrario.network2.response

/**
 * Task status.
 */
sealed class TaskStatus2 {

    /**
     * The task is waiting for execution.
     */
    object Idle : TaskStatus2()

    /**
     * The task is running.
     */
    object Running : TaskStatus2()

    /**
     * The task completed with success.
     */
    object Success : TaskStatus2()

    /**
     * The task is cancelled.
     */
    object Cancelled : TaskStatus2()

    /**
     * The task FAILED.
     */
    object Failed : TaskStatus2()
}
