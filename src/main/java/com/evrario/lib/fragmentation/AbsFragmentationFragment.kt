/*
 * Base fragment that, while enableFragmentation is true, hands each lifecycle callback to a lazily
 * built f delegate reached through the final d(). Whatever the flag, it also reports resume,
 * pause, hidden changes, visibility hints and view creation to FragmentTrackHelper. The c_2
 * members a, b, g, h, i, j, k and the three-argument b forward to the delegate unconditionally, so
 * they reach it even when lifecycle forwarding is off. Delegate calls come after super in most
 * callbacks, but before super in onDestroyView and onDestroy, so the delegate runs ahead of the
 * framework's own teardown.
 */
package com.evrario.lib.fragmentation

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.animation.Animation

import androidx.annotation.CallSuper
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper

import me.yokeyword.fragmentation.a.b
import me.yokeyword.fragmentation.c_2
import me.yokeyword.fragmentation.f

abstract class AbsFragmentationFragment: Fragment(), c_2 {

    private var readyForVisible: Boolean = false

    protected open val enableFragmentation: Boolean
        get() = true

    /**
     * Throws IllegalStateException from requireActivity when the fragment is not attached, and
     * ClassCastException when the host activity is not an AppCompatActivity.
     */
    fun getSupportActivity(): AppCompatActivity {
        return requireActivity() as AppCompatActivity
    }

    @CallSuper
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (enableFragmentation) {
            d().a()
        }
    }

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (enableFragmentation) {
            d().a(savedInstanceState)
        }
    }

    @CallSuper
    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        return if (enableFragmentation)
            // With forwarding on, the delegate alone decides the animation, and the framework's
            // default is never consulted.
            d().a(transit, enter, nextAnim)
        else
            super.onCreateAnimation(transit, enter, nextAnim)
    }

    @CallSuper
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (enableFragmentation) {
            d().c(savedInstanceState)
        }
    }

    @CallSuper
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (enableFragmentation) {
            d().b(outState)
        }
        // Logged at error level on every save, tagged with the runtime class's toString.
        Log.e(javaClass.toString(), "onSaveInstanceState")
    }

    @CallSuper
    override fun onResume() {
        super.onResume()
        if (enableFragmentation) {
            d().b()
        }
        Log.e(javaClass.toString(), "onResume")
        FragmentTrackHelper.trackFragmentResume(this)
    }

    @CallSuper
    override fun onPause() {
        super.onPause()
        if (enableFragmentation) {
            d().c()
        }
        FragmentTrackHelper.trackFragmentPause(this)
    }

    @CallSuper
    override fun onDestroyView() {
        Log.e(javaClass.toString(), "onDestroyView")
        if (enableFragmentation) {
            d().d()
        }
        super.onDestroyView()
    }

    @CallSuper
    override fun onDestroy() {
        if (enableFragmentation) {
            d().e()
        }
        super.onDestroy()
    }

    @CallSuper
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (enableFragmentation) {
            d().a(hidden)
        }
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @CallSuper
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (enableFragmentation) {
            d().b(isVisibleToUser)
        }
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    /**
     * Forwarded even when enableFragmentation is false, as are the other c_2 members below.
     */
    override fun a(savedInstanceState: Bundle?) {
        d().d(savedInstanceState)
    }

    override fun b(savedInstanceState: Bundle?) {
        d().e(savedInstanceState)
        readyForVisible = true
    }

    override fun g() {
        d().f()
        Log.e(javaClass.toString(), "onSupportVisible")
    }

    override fun h() {
        d().g()
        Log.e(javaClass.toString(), "onSupportInvisible")
    }

    override fun i(): Boolean {
        return d().h()
    }

    override fun j(): b {
        return d().i()
    }

    override fun k(): Boolean {
        return d().k()
    }

    override fun b(requestCode: Int, resultCode: Int, data: Bundle?) {
        d().a(requestCode, resultCode, data)
    }

    protected fun popFragment() {
        d().l()
    }

    /**
     * Built from this fragment on the first d() call.
     */
    private val supportDelegate: f by lazy { f(this) }

    final override fun d(): f {
        return supportDelegate
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState)
    }
}
