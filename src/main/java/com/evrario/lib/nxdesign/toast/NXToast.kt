package com.evrario.lib.nxdesign.toast

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.widget.Toast
import com.evrario.lib.app.BaseApplication
import java.lang.ref.WeakReference

/**
 * The app's toast: one at a time (a new one cancels the last), shown over the resumed activity and
 * gone when that activity pauses. Call on the main thread.
 */
object NXToast {
    private var current: ToastController? = null
    private var resumed: WeakReference<Activity>? = null
    private var trackedApp: Application? = null

    // Follows the resumed activity from the first toast on.
    private val tracker = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityResumed(activity: Activity) { resumed = WeakReference(activity) }
        override fun onActivityPaused(activity: Activity) { if (resumed?.get() == activity) resumed = null }
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
        override fun onActivityStarted(activity: Activity) = Unit
        override fun onActivityStopped(activity: Activity) = Unit
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
        override fun onActivityDestroyed(activity: Activity) = Unit
    }

    fun show(text: String) = showNormal(text)

    /**
     * durationMs above 2 s gives the long toast, otherwise the short one.
     */
    fun showNormal(text: String, durationMs: Int = 2000) {
        val app = BaseApplication.getInstance()
        if (trackedApp !== app) {
            app.registerActivityLifecycleCallbacks(tracker)
            trackedApp = app
        }
        current?.cancel()
        val toast = Toast.makeText(BaseApplication.getInstance(), text,
            if (durationMs > 2000) Toast.LENGTH_LONG else Toast.LENGTH_SHORT)
        current = ToastController(toast, resumed?.get()).apply { show() }
    }

    fun showError(text: String) = showNormal(text)

    fun showSuccess(text: String) = showNormal(text)
}
