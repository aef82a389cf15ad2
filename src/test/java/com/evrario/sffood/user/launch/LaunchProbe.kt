/*
 * Follows the app's own activity chain the way the system would. It starts from the launcher
 * intent, builds each activity with the intent it was started by, prints every visible text of the
 * activity and its dialog fragments, then moves to the next started activity. Queued taps are
 * applied one per screen, in order, each followed by a settle and a fresh print. The loop ends
 * when a screen starts nothing, and it prints FINISHED if that screen is finishing.
 */
package com.evrario.sffood.user.launch

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Launches the app as Android does: the Application from the manifest, the launcher activity from
 * its launcher intent, then whatever activity the program starts next; prints what each screen
 * shows. Not a test of its own (AppLauncher runs it).
 */
@RunWith(RobolectricTestRunner::class)
class LaunchProbe {
    companion object {
        /** The views to tap, comma-separated (a system property: the runner loads this class anew). */
        const val TAPS = "launch.taps"
    }

    @Test
    fun launch() {
        val app = RuntimeEnvironment.getApplication()
        // Null when the package declares no launcher activity; the loop then never runs.
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        // Blank entries are dropped, so an empty or missing property means no taps.
        val pendingTaps = ArrayDeque(System.getProperty(TAPS).orEmpty().split(',').filter { it.isNotBlank() })
        while (intent != null) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            settle()
            println("SCREEN ${type.simpleName}")
            printScreen(activity)
            // At most one tap is applied per screen. Taps still queued when the chain ends are
            // never used.
            pendingTaps.removeFirstOrNull()?.let { tap(activity, it) }
            // Reading nextStartedActivity consumes it, so each started activity is visited once.
            intent = shadowOf(app).nextStartedActivity
            if (intent == null && activity.isFinishing) println("FINISHED ${type.simpleName}")
        }
    }

    private fun settle() {
        // 50 rounds with 20 ms sleeps, about one second, give work posted from other threads time
        // to arrive.
        repeat(50) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun roots(activity: Activity): List<View> {
        // Only dialogs shown by DialogFragments of a FragmentActivity are added; other dialogs are
        // not searched.
        val dialogs = (activity as? FragmentActivity)?.supportFragmentManager?.fragments.orEmpty()
            .filterIsInstance<DialogFragment>().mapNotNull { it.dialog?.window?.decorView }
        return listOf(activity.window.decorView) + dialogs
    }

    private fun printScreen(activity: Activity) {
        roots(activity).forEach { printTexts(it) }
    }

    private fun printTexts(view: View) {
        // Hidden views and everything under them are skipped.
        if (!view.isShown) return
        // Newlines become spaces, so each text stays on one output line.
        if (view is TextView && view.text.isNotBlank()) println("  TEXT: ${view.text.toString().replace('\n', ' ')}")
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }

    private fun tap(activity: Activity, idName: String) {
        // The name is looked up among the app package's ids only.
        val id = activity.resources.getIdentifier(idName, "id", activity.packageName)
        // The activity window is searched first, then each dialog, in the order roots returns.
        val view = roots(activity).firstNotNullOfOrNull { it.findViewById<View>(id) }
        println("TAP $idName")
        view?.performClick() ?: println("  (no view $idName on this screen)")
        settle()
        printScreen(activity)
    }
}
