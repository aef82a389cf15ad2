/*
 * Runs a SumTask through Executor2 with 2 and 3. It checks the response is 5 and the status is
 * Succeeded, that execute ran on a thread other than the main looper's, and that the callback ran
 * on the main looper's thread. Robolectric's main looper only runs posted work when idled, so the
 * test keeps idling it until the callback has run.
 */
package com.evrario.lib.multithreading

import android.os.Looper
import com.evrario.lib.multithreading.executor.Executor2
import com.evrario.lib.multithreading.task.BaseTask2
import com.evrario.lib.multithreading.task.Task
import com.evrario.lib.multithreading.task.TaskParams
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class Executor2Test {

    class SumParams(val a: Int, val b: Int) : TaskParams

    class SumTask : BaseTask2<SumParams, Int>() {
        /**
         * Filled in by execute so the test can compare it with the main thread.
         */
        var workerThread: Thread? = null
        override fun execute() {
            workerThread = Thread.currentThread()
            response = params.a + params.b
        }
    }

    /**
     * Idles the main looper and sleeps 5 ms in a loop until done() is true or 5 s pass; it never
     * fails by itself, so the assertions after it report a timeout.
     */
    private fun runMainUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    @Test
    fun taskRunsOffTheMainThreadAndCallsBackOnIt() {
        val task = SumTask().apply { params = SumParams(2, 3) }
        var callbackThread: Thread? = null
        Executor2.execute(task) { callbackThread = Thread.currentThread() }
        runMainUntil { callbackThread != null }

        assertEquals(5, task.response)
        assertEquals(Task.Status.Succeeded, task.status)
        assertSame(Looper.getMainLooper().thread, callbackThread)
        assert(task.workerThread !== Looper.getMainLooper().thread)
    }
}
