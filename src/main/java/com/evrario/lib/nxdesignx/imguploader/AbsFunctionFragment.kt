/*
 * Base for the uploader's screens. It pushes further screens onto the parent manager's back stack
 * and goes back either by popping or by closing the hosting uploader. It caches looked-up views by
 * id until the view is destroyed and reports lifecycle events to FragmentTrackHelper.
 */
package com.evrario.lib.nxdesignx.imguploader

import android.os.Bundle
import android.view.View
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper
import com.evrario.resources.AppResources

abstract class AbsFunctionFragment : androidx.fragment.app.Fragment() {
    fun pushFragment(fragment: AbsFunctionFragment) {
        // Each pushed screen is added over the shared container and tagged and back-stacked by its
        // class name, so pushing the same class twice gives two entries with the same name.
        parentFragmentManager.beginTransaction()
            .setCustomAnimations(
                AppResources.FragmentTransitionAnimations.enter,
                AppResources.FragmentTransitionAnimations.exit,
                AppResources.FragmentTransitionAnimations.enter,
                AppResources.FragmentTransitionAnimations.exit
            )
            .add(
                AppResources.IdRes.fragmentContainer,
                fragment,
                fragment.javaClass.name
            ).addToBackStack(fragment.javaClass.name).commitAllowingStateLoss()
    }

    open fun goBack() {
        // An empty back stack means this is the uploader's root screen, so the hosting
        // NXImageUploaderFragment or dialog closes itself instead; any other parent leaves nothing
        // to do.
        if ((fragmentManager?.backStackEntryCount ?: 0) == 0) {
            if (parentFragment is NXImageUploaderFragment) {
                (parentFragment as NXImageUploaderFragment).closeSelf()
            } else if (parentFragment is NXImageUploaderDialogFragment) {
                (parentFragment as NXImageUploaderDialogFragment).navigateUp2()
            }
        } else {
            // Pops the last pushed entry and also removes this fragment with its own transaction.
            fragmentManager?.popBackStack()
            fragmentManager?.beginTransaction()
                ?.remove(this)
                ?.commitAllowingStateLoss()
        }
    }

    /**
     * 按id缓存已查找到的View
     */
    @JvmField
    val cachedViews = mutableMapOf<Int, View>()
    open fun findViewCached(id: Int): View? {
        // The return inside the lambda skips getOrPut's insert, so a missing view, or no view yet,
        // caches nothing and yields null; a found view stays cached.
        return cachedViews.getOrPut(id) { view?.findViewById<View>(id) ?: return null }
    }

    /**
     * 清除View某些缓存
     */
    open fun clearViewCache() {
        cachedViews.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the destroyed view hierarchy, so they are dropped with it.
        clearViewCache()
    }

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

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser)
    }
}
