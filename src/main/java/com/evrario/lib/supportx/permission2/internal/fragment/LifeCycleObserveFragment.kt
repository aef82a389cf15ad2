/*
 * Defers callbacks until the host activity resumes, using a fragment with no view that is kept
 * under its class name as tag. getOrCreate returns the attached instance, and addTask on it queues
 * each callback in a deque. onResume runs the actions that are armed and arms the rest, and each
 * action removes itself once it has run.
 */
package com.evrario.lib.supportx.permission2.internal.fragment

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import java.util.concurrent.LinkedBlockingDeque

internal class LifeCycleObserveFragment : Fragment() {

    interface ResumeAction {
        fun isResumed2(): Boolean
        fun setResumed(resumed: Boolean)
        fun run()
    }

    private class CallbackAction(
        private val callback: () -> Unit,
        private val fragment: LifeCycleObserveFragment
    ) : ResumeAction {
        private var resumed = false
        override fun isResumed2(): Boolean = resumed
        override fun setResumed(resumed: Boolean) {
            this.resumed = resumed
        }

        override fun run() {
            callback.invoke()
            fragment.pendingTasks.remove(this)
        }
    }

    /**
     * An action added while the fragment is resumed is armed, so it runs on the next resume; one
     * added otherwise is armed by the first resume and runs on the second.
     */
    fun addTask(callback: () -> Unit) {
        val action =
            CallbackAction(callback, this)
        if (isResumed)
            action.setResumed(true)
        pendingTasks.add(action)
    }

    /**
     * The deque's iterator is weakly consistent, so run can remove an action during the loop in
     * onResume without a ConcurrentModificationException.
     */
    private val pendingTasks = LinkedBlockingDeque<ResumeAction>()

    override fun onResume() {
        super.onResume()
        // An armed action runs on this resume; an unarmed one is armed for the next resume.
        pendingTasks.forEach {
            if (it.isResumed2())
                it.run()
            else
                it.setResumed(true)
        }
    }

    companion object Factory {
        private val tag = LifeCycleObserveFragment::class.java.name

        fun getOrCreate(activity: FragmentActivity): LifeCycleObserveFragment {
            val fragment = activity.supportFragmentManager.findFragmentByTag(tag)
            val transaction = activity.supportFragmentManager.beginTransaction()
            if (fragment != null) {
                if (fragment is LifeCycleObserveFragment) {
                    return fragment
                }
                // A fragment of another type under this tag is removed in the same transaction
                // that adds the new instance.
                transaction.remove(fragment)
            }
            return LifeCycleObserveFragment().also {
                transaction.add(it, tag)
                // The commit is synchronous, so the returned fragment is already added when
                // addTask is called on it.
                transaction.commitNowAllowingStateLoss()
            }
        }
    }

}
