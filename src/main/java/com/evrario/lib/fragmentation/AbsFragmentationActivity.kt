/*
 * Base activity without swipe-back that, while enableFragmentation is true, forwards creation,
 * post-creation, destruction, touch dispatch and back presses to a lazily built e delegate,
 * reached only through the final i(). The b_2 members j, k and a use the same delegate without
 * checking the flag. Overriding enableFragmentation to false leaves those lifecycle calls to
 * AppCompatActivity alone.
 */
package com.evrario.lib.fragmentation

import android.os.Bundle
import android.view.MotionEvent

import androidx.appcompat.app.AppCompatActivity

import me.yokeyword.fragmentation.a.b
import me.yokeyword.fragmentation.b_2
import me.yokeyword.fragmentation.e

/**
 * 无Swipe Back功能的基础Activity
 */
abstract class AbsFragmentationActivity : AppCompatActivity(), b_2 {

    protected open val enableFragmentation: Boolean
        get() = true

    private val supportDelegate: e by lazy { e(this) }

    final override fun i(): e {
        return supportDelegate
    }

    /**
     * Evaluated while the activity is being constructed, so this is where the lazy delegate is
     * first created, before onCreate runs.
     */
    private var launchMode: Int = i().d()

    private val tag: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (enableFragmentation) {
            i().a(savedInstanceState)
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        if (enableFragmentation) {
            i().b(savedInstanceState)
        }
    }

    override fun onDestroy() {
        if (enableFragmentation) {
            i().g()
        }
        super.onDestroy()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return if (enableFragmentation) {
            // Short-circuits: when the delegate returns true, super.dispatchTouchEvent is not
            // called and the event never reaches the view hierarchy.
            i().a(ev) || super.dispatchTouchEvent(ev)
        } else super.dispatchTouchEvent(ev)
    }

    override fun j(): b? {
        return i().b()
    }

    override fun k(): b {
        return i().c()
    }

    override fun a() {
        onBackPressedSupport()
    }

    open fun onBackPressedSupport() {
        i().f()
    }

    override fun onBackPressed() {
        if (enableFragmentation) {
            i().e()
        } else {
            super.onBackPressed()
        }
    }
}
