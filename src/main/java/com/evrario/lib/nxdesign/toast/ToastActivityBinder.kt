/*
 * Holds one Activity for a ToastController and cancels that controller when the Activity pauses or
 * is destroyed, listening through application lifecycle callbacks that attachImpl registers.
 */
package com.evrario.lib.nxdesign.toast

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Toast 栈临时的持有Activity的能力
 */
internal class ToastActivityBinder(activity: Activity): Application.ActivityLifecycleCallbacks {
    var activity: Activity? = activity
        private set

    private var impl: ToastController? = null

    internal fun attachImpl(impl: ToastController) {
        this.impl = impl
        activity?.application?.registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
    override fun onActivityStarted(activity: Activity) = Unit
    override fun onActivityResumed(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

    override fun onActivityPaused(activity: Activity) {
        // The callbacks fire for every Activity of the application, so events for any other
        // Activity are ignored.
        if (this.activity != activity) return
        impl?.run { cancel() }
    }

    override fun onActivityStopped(activity: Activity) = Unit

    override fun onActivityDestroyed(activity: Activity) {
        if (this.activity != activity) return

        impl?.run { cancel() }

        // Unregistering comes before clearing activity, because detachImpl reaches the application
        // through that field; once cleared, later calls do nothing.
        detachImpl()
        this.activity = null
    }

    internal fun detachImpl() {
        impl = null
        activity?.application?.unregisterActivityLifecycleCallbacks(this)
    }

}
