package c.h.b.b.d.d

import android.content.Context

/**
 * App identity helper of the base library (kept under its shrunk name): the app's package name.
 */
object a {
    fun a(context: Context): String = context.packageName
}
