package com.solrodor.commonui

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.evrario.lib.app.BaseApplication
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The common UI tests run on the base Application (ToastHelper takes it). */
class CommonUiTestApp : BaseApplication()

/**
 * Puts the control [create] makes into a test activity and lets it lay out.
 */
fun <V : View> hostInActivity(create: (Activity) -> V): V {
    val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    val view = create(activity)
    /**
     * The activity is already resumed, so the new content is only laid out once the looper runs.
     */
    activity.setContentView(view)
    idle()
    return view
}

/** Runs what is posted to the main thread (layout passes included). */
fun idle() {
    shadowOf(Looper.getMainLooper()).idle()
}

/** Every view under [root] (itself included). */
fun allViews(root: View): List<View> {
    val found = mutableListOf(root)
    // Depth first, so a parent is listed before its children and siblings stay in order.
    if (root is ViewGroup) for (i in 0 until root.childCount) found += allViews(root.getChildAt(i))
    return found
}

/** Every view under [root] whose tag is a [T], with that tag. */
inline fun <reified T> taggedViews(root: View): List<Pair<View, T>> =
    allViews(root).mapNotNull { v -> (v.tag as? T)?.let { v to it } }
