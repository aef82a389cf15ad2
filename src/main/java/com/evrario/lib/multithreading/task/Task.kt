/*
 * A contract for a unit of work: params, an execute step wrapped by optional hooks, and a status
 * that only moves forward through the ranks Status defines.
 */
package com.evrario.lib.multithreading.task

import java.io.UnsupportedEncodingException

/**
 * Task 不提供针对 task 的观察者注册
 */
interface Task<Params : TaskParams, Response> {
    sealed class Status {
        object Pending : Status()
        object Running : Status()
        object Succeeded : Status()
        object Failed : Status()
        object Cancelled : Status()

        /**
         * Ranks Pending below Running, and Running below the three terminal states, which rank
         * equal. For example, Failed against Running gives 1, and Cancelled against Succeeded
         * gives 0.
         */
        fun compareRank(other: Status): Int {
            return when (this) {
                is Pending -> {
                    when (other) {
                        is Pending -> 0
                        else -> -1
                    }
                }
                is Running -> {
                    when (other) {
                        is Pending -> 1
                        is Running -> 0
                        else -> -1
                    }
                }
                is Succeeded, is Cancelled, is Failed -> when (other) {
                    is Pending, is Running -> 1
                    else -> 0
                }
            }
        }
    }

    var params: Params

    fun doBeforeExecute() {

    }

    @Throws(UnsupportedEncodingException::class, IllegalAccessException::class)
    fun execute()

    fun doAfterExecute() {

    }

    fun notifyStatusChanged(newStatus: Status) {
        synchronized(this) {
            // Only a higher-ranked status is stored. Running followed by Failed sticks, while
            // Cancelled after Succeeded, or a return to Pending, is ignored.
            if (newStatus.compareRank(status) > 0) {
                status = newStatus
            }
        }
    }

    var status: Status
}
