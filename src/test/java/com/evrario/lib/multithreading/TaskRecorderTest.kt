/*
 * Exercises the task recorders that TaskLauncher and TaskRecorderManager give for an activity, a
 * fragment, a ViewModel and the application. A CountDownLatch in Params holds a task inside
 * execute. While it is held, the test destroys the owner, clears the ViewModel, or starts a second
 * task. It then releases the latch and lets the main looper run, to see whether the callback
 * fired. Further cases cover SingleInstance mode, repeated recorderOf calls, and status changes
 * after a task has finished or been cancelled.
 */
package com.evrario.lib.multithreading

import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.evrario.lib.multithreading.annotation.ExecuteAnnotation
import com.evrario.lib.multithreading.annotation.ExecuteMode
import com.evrario.lib.multithreading.recorder.TaskRecorderManager
import com.evrario.lib.multithreading.recorder.viewmodel.AbsObserveViewModel
import com.evrario.lib.multithreading.task.BaseTask2
import com.evrario.lib.multithreading.task.Task
import com.evrario.lib.multithreading.task.TaskParams
import com.evrario.lib.multithreading.task.cancel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class TaskRecorderTest {

    /**
     * With no gate the task finishes at once; with one, execute waits until the test counts it
     * down.
     */
    class Params(val gate: CountDownLatch? = null) : TaskParams

    open class GatedTask : BaseTask2<Params, String>() {
        override fun execute() {
            // The 5 s limit keeps a worker from waiting forever if a test never releases the gate.
            params.gate?.await(5, TimeUnit.SECONDS)
            response = "done"
        }
    }

    /**
     * Each test uses its own subclass, so getTasksOf by class finds only that test's tasks.
     */
    class PlainTask : GatedTask()
    class FragmentBoundTask : GatedTask()
    class AppTask : GatedTask()
    class ModelTask : GatedTask()

    /**
     * SingleInstance mode is what singleInstanceTaskCancelsTheEarlierOne relies on to drop the
     * first of two runs.
     */
    @ExecuteAnnotation(mode = ExecuteMode.SingleInstance)
    class SingleTask : GatedTask()

    class Model : AbsObserveViewModel()

    private fun runMainUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    /** Lets the worker threads finish and the main thread run whatever they posted. */
    private fun settle() = repeat(40) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }

    @Test
    fun activityRecorderRunsTaskAndCallsBack() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var result: String? = null
        TaskLauncher.recorderOf(activity).execute(Params(), PlainTask::class.java) { result = it.response }
        runMainUntil { result != null }
        assertEquals("done", result)
    }

    @Test
    fun destroyingTheOwnerFragmentCancelsItsPendingTask() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val fragment = Fragment()
        controller.get().supportFragmentManager.beginTransaction().add(fragment, "owner").commitNow()
        val gate = CountDownLatch(1)
        var called = false
        TaskLauncher.recorderOf(fragment).launch(Params(gate), FragmentBoundTask::class.java) { called = true }
        // Idles before looking the task up, so whatever launch posted to the main looper has run.
        shadowOf(Looper.getMainLooper()).idle()
        // The cast to Proxy2 is what exposes getTasksOf; single() fails unless exactly one
        // FragmentBoundTask is recorded.
        val task = (TaskLauncher.recorderOf(fragment) as com.evrario.lib.multithreading.recorder.TaskRecorderList.Proxy2)
            .getTasksOf(FragmentBoundTask::class.java).single()

        // The owner is destroyed while the gate still holds the task in execute, and only then is
        // the task released.
        controller.pause().stop().destroy()
        gate.countDown()
        settle()

        // A task cancelled through its owner ends as Failed, the same status cancel() gives in
        // statusOnlyMovesForward.
        assertEquals(Task.Status.Failed, task.status)
        assertFalse(called)
    }

    @Test
    fun clearingTheViewModelCancelsItsPendingTask() {
        val store = ViewModelStore()
        val model = ViewModelProvider(store, ViewModelProvider.NewInstanceFactory()).get(Model::class.java)
        val gate = CountDownLatch(1)
        var called = false
        TaskRecorderManager.getOrCreateViewModelRecorder("model", model).proxy
            .dispatchTask(Params(gate), ModelTask::class.java) { called = true }
        // Clearing the store clears the Model, and its recorder's pending task with it, while the
        // task is still held by the gate.
        store.clear()
        gate.countDown()
        settle()
        assertFalse(called)
    }

    @Test
    fun singleInstanceTaskCancelsTheEarlierOne() {
        val app = RuntimeEnvironment.getApplication()
        val gate = CountDownLatch(1)
        val calls = mutableListOf<String>()
        // The first run is held by the gate and the second is not; only "second" may be recorded,
        // because starting the second cancels the first.
        TaskLauncher.recorderOf(app).execute(p = Params(gate), task = SingleTask::class.java, tail = { calls.add("first") })
        TaskLauncher.recorderOf(app).execute(p = Params(), task = SingleTask::class.java, tail = { calls.add("second") })
        gate.countDown()
        settle()
        assertEquals(listOf("second"), calls)
    }

    @Test
    fun gettingTheSameRecorderAgainDoesNotDuplicateItsTasks() {
        val app = RuntimeEnvironment.getApplication()
        val gate = CountDownLatch(1)
        // One task is requested, then recorderOf is called twice more; the global proxy must still
        // hold exactly one AppTask.
        TaskLauncher.recorderOf(app).request(Params(gate), AppTask::class.java) {}
        TaskLauncher.recorderOf(app)
        TaskLauncher.recorderOf(app)
        val proxy = TaskRecorderManager.defaultProxy as TaskRecorderManager.GlobalProxy
        assertEquals(1, proxy.getTasksOf(AppTask::class.java).size)
        gate.countDown()
        settle()
    }

    @Test
    fun statusOnlyMovesForward() {
        // After Running and Succeeded, neither cancel nor a new Running changes the status.
        val done = PlainTask().apply { notifyStatusChanged(Task.Status.Running); notifyStatusChanged(Task.Status.Succeeded) }
        done.cancel()
        done.notifyStatusChanged(Task.Status.Running)
        assertEquals(Task.Status.Succeeded, done.status)

        // A task cancelled before it starts is Failed and stays Failed when Running is reported
        // afterwards.
        val cancelled = PlainTask().apply { cancel() }
        cancelled.notifyStatusChanged(Task.Status.Running)
        assertEquals(Task.Status.Failed, cancelled.status)
    }
}
