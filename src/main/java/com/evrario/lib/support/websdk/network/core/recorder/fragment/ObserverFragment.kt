/*
 * A Fragment that forwards its view creation, resume, pause, hidden changes and user-visible hint
 * changes to FragmentTrackHelper, each after the super call. It also runs an optional callback
 * when its view is destroyed. The callback is set with setDestroyCallback and is never cleared.
 */
package com.evrario.lib.support.websdk.network.core.recorder.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper

class ObserverFragment : Fragment() {


    /**
     * Holds only one callback, so a later setDestroyCallback replaces the earlier one.
     */
    private var mOnDestroyCallback: (() -> Unit)? = null

    fun setDestroyCallback(onDestroyCallback: () -> Unit) {
        this.mOnDestroyCallback = onDestroyCallback
    }

    /**
     * The callback runs after super.onDestroyView and on every view destruction, so it fires again
     * if the view is recreated and destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (mOnDestroyCallback != null) {
            mOnDestroyCallback!!.invoke()
        }
    }


    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    override fun onPause() {
        super.onPause()
        FragmentTrackHelper.trackFragmentPause(this);
    }

    override fun onResume() {
        super.onResume()
        FragmentTrackHelper.trackFragmentResume(this);
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
