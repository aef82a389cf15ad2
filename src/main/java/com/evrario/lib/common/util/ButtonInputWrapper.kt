package com.evrario.lib.common.util

import android.os.Build

/**
 * Device and ROM checks for the status bar: MIUI V5 to V8 (C to F), old Flyme and MIUI before
 * Android M (translucent flag only), ZTE C2016 (no status bar mode) and ZUK Z1 (no transparent bar).
 */
object ButtonInputWrapper {
    private fun property(name: String): String = try {
        Class.forName("android.os.SystemProperties").getMethod("get", String::class.java)
            .invoke(null, name) as? String ?: ""
    } catch (e: Exception) {
        ""
    }

    private fun miuiVersion(): String = property("ro.miui.ui.version.name")

    fun isVendorModeC() = miuiVersion() == "V5"

    fun isVendorModeD() = miuiVersion() == "V6"

    fun isVendorModeE() = miuiVersion() == "V7"

    fun isVendorModeF() = miuiVersion() == "V8"

    /** Flyme before 8 only knows the translucent flag. */
    fun isFullScreen(): Boolean {
        val display = Build.DISPLAY ?: ""
        if (!display.contains("Flyme", ignoreCase = true)) return false
        val major = Regex("(\\d+)").find(display)?.value?.toIntOrNull() ?: return false
        return major < 8
    }

    /** MIUI before Android M only knows the translucent flag. */
    fun isStatusBarHidden() = miuiVersion().isNotEmpty() && Build.VERSION.SDK_INT < Build.VERSION_CODES.M

    fun isStatusBarDisabled() = (Build.MODEL ?: "").contains("ZTE C2016", ignoreCase = true)

    fun isTransparentOverlay() = (Build.MODEL ?: "").contains("ZUK Z1", ignoreCase = true)

    /** The same ROM checks as the image uploader's StatusBarUtil asks them. */
    object MonitorHandler {
        fun isMiuiRom() = miuiVersion().isNotEmpty()

        fun isMiuiBasedRom() = property("ro.miui.ui.version.code").isNotEmpty()

        fun isMiuiDevice() = (Build.MANUFACTURER ?: "").equals("Xiaomi", ignoreCase = true)

        fun isMiuiCompatible() = property("ro.miui.internal.storage").isNotEmpty()

        /** No status bar mode at all (ZTE C2016). */
        fun isLightModeUnsupported() = isStatusBarDisabled()

        /** Tablets take the framework's status_bar_height_large. */
        fun isLargeStatusBarDevice() = property("ro.build.characteristics").contains("tablet")
    }
}
