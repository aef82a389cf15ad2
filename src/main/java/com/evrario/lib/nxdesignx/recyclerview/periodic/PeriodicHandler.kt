/*
 * Runs a command again and again on a Handler. create rejects a non-positive period, clamps a
 * negative start delay to zero, stores the settings and posts the first run. Each run invokes the
 * command and reposts itself one period later, and both delays are converted through the chosen
 * TimeUnit. stop sets a flag and removes all pending callbacks.
 */
package com.evrario.lib.nxdesignx.recyclerview.periodic

import android.os.Handler
import android.util.Log
import java.util.concurrent.TimeUnit

class PeriodicHandler private constructor()
{
    private var stopped: Boolean = false
    /**
     * The no-argument Handler binds to the creating thread's Looper, so create needs a thread that
     * has one, and the command runs there.
     */
    private val handler = Handler()
    private lateinit var command: () -> Unit
    private var period: Long = 0
    private var startDelay: Long = 0
    private var timeUnit : TimeUnit = TimeUnit.SECONDS
    private fun scheduleInitial() {
        handler.postDelayed( { runPeriodic(this) }, timeUnit.toMillis(startDelay))
    }

    fun stop() {
        stopped = true
        Log.d("PeriodicHandler$this", "stop")
        handler.removeCallbacksAndMessages(null)
    }

    private fun runCommand() {
        Log.d("PeriodicHandler$this", "periodRun: $stopped")
        // If the command itself calls stop, the repost below still happens, and this flag is what
        // keeps the next run from invoking it again.
        if (!stopped) {
            command.invoke()
            handler.postDelayed( { runPeriodic(this) }, timeUnit.toMillis(period))
        }
    }

    companion object {
        fun create(startDelay: Long, period: Long, timeUnit: TimeUnit, command: () -> Unit): PeriodicHandler {
            if (period <= 0) {
                throw IllegalArgumentException()
            }

            return PeriodicHandler().apply {
                setCommand(this, command)
                setStartDelay(this, Math.max(0, startDelay))
                setPeriod(this, period)
                setTimeUnit(this, timeUnit)
                start(this)
            }
        }

        private fun runPeriodic(handler: PeriodicHandler) {
            handler.runCommand()
        }


        private fun setTimeUnit(handler: PeriodicHandler, timeUnit: TimeUnit) {
            handler.timeUnit = timeUnit
        }
        private fun setCommand(handler: PeriodicHandler, command: () -> Unit) {
            handler.command = command
        }

        private fun setStartDelay(handler: PeriodicHandler, startDelay: Long) {
            handler.startDelay = startDelay
        }

        private fun setPeriod(handler: PeriodicHandler, period: Long) {
            handler.period = period
        }

        private fun start(handler: PeriodicHandler) {
            handler.scheduleInitial()
        }
    }
}
