/*
 * Fragment that reports its lifecycle to a tracking helper and tells one outside caller when its
 * view is destroyed. Each override calls super first, then forwards the same event (view created,
 * visibility hint, hidden change, resume, pause) to the helper.
 */
package com.evrario.lib.multithreading.recorder.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper

class ObserverFragment : Fragment() {

    /**
     * Only one callback is held, and setting another replaces it; until one is set, view
     * destruction notifies nobody.
     */
    private var onDestroyCallback:(()->Unit)? = null

    fun setOnDestroyCallback(onDestroyCallback:()->Unit){
        this.onDestroyCallback = onDestroyCallback
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper.onFragmentViewCreated(this,view,savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after super on every view destruction, so a fragment whose view is rebuilt from the
        // back stack calls it again.
        onDestroyCallback?.invoke()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper.trackFragmentSetUserVisibleHint(this,isVisibleToUser)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper.trackOnHiddenChanged(this,hidden)
    }

    override fun onResume() {
        super.onResume()
        com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper.trackFragmentResume(this)
    }

    override fun onPause() {
        super.onPause()
        com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper.trackFragmentPause(this)
    }

}
