package c.h.b.b.d.d

import android.content.Context

/**
 * App identity helper of the base library: the app's package name.
 */
object AppPackageUtil {
    fun packageName(context: Context): String = context.packageName
}
