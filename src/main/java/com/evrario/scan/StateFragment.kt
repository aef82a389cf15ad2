/*
 * A Fragment base that keeps subclass state in its arguments Bundle under "savedState". Because
 * the state lives in the arguments, it outlives the view as long as the fragment object keeps
 * them. State is captured through onSaveState when the view is destroyed or instance state is
 * saved. In onActivityCreated it is handed back through onRestoreState, or onFirstCreate runs when
 * nothing is stored. The class also forwards pause, resume, hidden, view-created and
 * user-visible-hint events to FragmentTrackHelper.
 */
package com.evrario.scan

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper

/**
 * 状态Fragment
 *
 */
open class StateFragment : Fragment() {
    /**
     * 状态存储
     */
    private var savedState: Bundle? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Restore is tried first; onFirstCreate runs only when the arguments hold no saved bundle,
        // so it is skipped when an existing view is rebuilt.
        if (!restoreFromArguments()) {
            onFirstCreate()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        saveStateToArguments()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        saveStateToArguments()
    }

    /**
     * 保存状态到分发过来的数据中[getArguments]
     */
    private fun saveStateToArguments() {
        // A fresh snapshot is taken only while a view exists; otherwise the last captured
        // savedState is written back unchanged.
        if (view != null) savedState = createSavedState()
        // arguments!! requires the fragment to have been given an arguments Bundle; without one
        // this throws NullPointerException.
        if (savedState != null) arguments!!.putBundle("savedState", savedState)
    }

    /**
     * 恢复在[Fragment.getArguments]中保存的状态
     */
    private fun restoreFromArguments(): Boolean {
        // Same requirement: arguments must be set, or this throws before anything is restored.
        savedState = arguments!!.getBundle("savedState")
        if (savedState != null) {
            applyRestoredState()
            return true
        }
        return false
    }

    private fun applyRestoredState() {
        if (savedState == null) return
        onRestoreState(savedState!!)
    }

    private fun createSavedState(): Bundle {
        val state = Bundle()
        onSaveState(state)
        return state
    }

    /**
     * 保存状态，和[Fragment.setArguments]等效，用于保存入参
     *子类可以从[Bundle]获取自身状态，然后再其父类. [StateFragment.onSaveState]中再存储
     * @param outState [Bundle]
     */
    protected open fun onSaveState(outState: Bundle) {

    }

    /**
     * 恢复状态，和[Fragment.getArguments]等效，用于恢复入参
     *子类可以从[Bundle]获取自身状态, 然后再其父类 [StateFragment.onRestoreState]中恢复值.
     * @param savedInstanceState
     */
    protected open fun onRestoreState(savedInstanceState: Bundle) {

    }

    /**
     * Hook for the first creation, when no state was stored; it does nothing by default.
     */
    protected open fun onFirstCreate() {}

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden)
    }

    override fun onPause() {
        super.onPause()
        FragmentTrackHelper.trackFragmentPause(this)
    }

    override fun onResume() {
        super.onResume()
        FragmentTrackHelper.trackFragmentResume(this)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState)
    }


    @Suppress("DEPRECATION")
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser)
    }
}
