/*
 * Turns dark status-bar icons on or off for an Activity's window, and reports the status bar
 * height. setStatusBarLightMode probes the vendor hooks through reflection once and records which
 * one worked in statusBarMode. Later calls replay that choice through applyStatusBarMode, and
 * clearStatusBarLightMode undoes it, so clearing does nothing before a successful set. On M and
 * newer the system light-status-bar flag is written too, merged with layout flags already on the
 * decor view. The height is read once from an internal dimen, cached, and replaced by 25dp when
 * the value is missing or implausible.
 */
package com.evrario.lib.nxdesignx.imguploader

import android.app.Activity
import android.content.Context
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager
import com.evrario.lib.common.util.ButtonInputWrapper

import java.lang.reflect.Field

object StatusBarUtil {
    // 0 = not yet applied, 1 = MIUI extra flags, 2 = Meizu flags, 3 = system light status bar
    private var statusBarMode = 0L
    private var density = -1f
    private var cachedDp = -1f
    private var cachedStatusBarHeight = -1

    /**
     * Gates the MIUI reflection attempt; true when any of the four MonitorHandler checks passes.
     */
    private fun isCustomRom(): Boolean {
        return ButtonInputWrapper.MonitorHandler.isMiuiRom() ||
                ButtonInputWrapper.MonitorHandler.isMiuiBasedRom() ||
                ButtonInputWrapper.MonitorHandler.isMiuiDevice() ||
                ButtonInputWrapper.MonitorHandler.isMiuiCompatible()
    }

    fun setStatusBarLightMode(activity: Activity?) {
        if (activity == null) return
        if (ButtonInputWrapper.MonitorHandler.isLightModeUnsupported()) return
        // Once a mode is recorded, probing is skipped and the earlier choice is reapplied.
        if (statusBarMode != 0L) {
            applyStatusBarMode(activity, statusBarMode)
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Meizu is tried when the MIUI path is not taken or fails, and setMeizuDarkMode also
            // writes the system flags.
            if (isCustomRom() && setMiuiDarkMode(activity.window, true)) {
                statusBarMode = 1L
            } else if (setMeizuDarkMode(activity.window, true)) {
                statusBarMode = 2L
            }
            // On M and newer the mode always ends as 3, overwriting 1 or 2, so later replays use
            // only the system flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setSystemUiDarkMode(activity.window, true)
                statusBarMode = 3L
            }
        }
    }

    /**
     * Mode 3 matches neither branch, so only the system flag below is reapplied.
     */
    private fun applyStatusBarMode(activity: Activity, mode: Long) {
        when (mode) {
            1L -> setMiuiDarkMode(activity.window, true)
            2L -> setMeizuDarkMode(activity.window, true)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setSystemUiDarkMode(activity.window, true)
        }
    }

    fun clearStatusBarLightMode(activity: Activity?) {
        if (activity == null) return
        // Nothing was applied, so there is nothing to undo.
        if (statusBarMode == 0L) return
        when (statusBarMode) {
            1L -> setMiuiDarkMode(activity.window, false)
            2L -> setMeizuDarkMode(activity.window, false)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setSystemUiDarkMode(activity.window, false)
        }
    }

    // Keeps the layout/fullscreen flags that are already set on the decor view.
    private fun buildVisibilityFlags(window: Window, base: Int): Int {
        // Example: base LIGHT_STATUS_BAR with a decor view holding LAYOUT_FULLSCREEN and
        // LAYOUT_STABLE gives LIGHT_STATUS_BAR or LAYOUT_FULLSCREEN; LAYOUT_STABLE is dropped
        // because it is not in the list.
        var flags = base
        flags = mergeFlagIfSet(window, flags, View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        flags = mergeFlagIfSet(window, flags, View.SYSTEM_UI_FLAG_FULLSCREEN)
        flags = mergeFlagIfSet(window, flags, View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        flags = mergeFlagIfSet(window, flags, View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        flags = mergeFlagIfSet(window, flags, View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        flags = mergeFlagIfSet(window, flags, View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION)
        return flags
    }

    fun mergeFlagIfSet(window: Window, flags: Int, flagMask: Int): Int {
        // Copies the mask only when every one of its bits is already set on the decor view.
        return if (window.decorView.systemUiVisibility and flagMask == flagMask) flags or flagMask else flags
    }

    private fun setSystemUiDarkMode(window: Window, isDarkMode: Boolean): Boolean {
        // Clearing sets LAYOUT_STABLE instead, and because the whole visibility value is replaced,
        // LIGHT_STATUS_BAR is removed.
        val baseFlags = if (isDarkMode) {
            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
        // Replaces all visibility bits; any bit not kept by buildVisibilityFlags is lost.
        window.decorView.systemUiVisibility = buildVisibilityFlags(window, baseFlags)
        return true
    }

    fun setMiuiDarkMode(window: Window?, isDarkMode: Boolean): Boolean {
        var result = false
        if (window != null) {
            val clazz: Class<out Window?> = window.javaClass
            try {
                // A missing class, field or method throws into the catch below and leaves result
                // false.
                val layoutParams = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
                val darkModeFlagField = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE")
                val darkModeFlag = darkModeFlagField.getInt(layoutParams)
                val extraFlagField = clazz.getMethod(
                    "setExtraFlags",
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType
                )
                if (isDarkMode) {
                    // Both branches pass the same second argument; only the first changes, between
                    // the flag and 0.
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag)
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag)
                }
                result = true
            } catch (t: Exception) {
            }
        }
        return result
    }

    fun setMeizuDarkMode(window: Window?, isDarkMode: Boolean): Boolean {
        var result = false
        setSystemUiDarkMode(window!!, isDarkMode)
        try {
            val layoutParams = window.attributes

            val darkFlag = WindowManager.LayoutParams::class.java
                .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
            val meizuFlags = WindowManager.LayoutParams::class.java
                .getDeclaredField("meizuFlags")

            darkFlag.isAccessible = true
            meizuFlags.isAccessible = true

            // The flag is a static field, so no receiver is needed.
            val bit = darkFlag.getInt(null)
            var value = meizuFlags.getInt(layoutParams)
            // Example: value 0b0100 with bit 0b0001 becomes 0b0101 when setting and stays 0b0100
            // when clearing.
            value = if (isDarkMode) {
                value or bit
            } else {
                value and bit.inv()
            }
            meizuFlags.setInt(layoutParams, value)
            // Assigning the attributes back is what makes the window take the edited params.
            window.attributes = layoutParams
            result = true
        } catch (e: Exception) {
        }
        return result
    }

    fun getStatusBarHeight(context: Context): Int {
        // -1 marks "not loaded", so the lookup runs once and later calls return the cached value
        // whatever context they pass.
        if (cachedStatusBarHeight == -1) {
            loadStatusBarHeight(context)
        }
        return cachedStatusBarHeight
    }

    private fun loadStatusBarHeight(context: Context) {
        var field: Field? = null
        var initClass: Class<*>? = null
        var instance: Any? = null
        try {
            // The instance only serves as the receiver for reading the dimen field.
            initClass = Class.forName("com.android.internal.R\$dimen")
            instance = initClass.newInstance()
            // The large variant is tried first, and status_bar_height is used when it is absent or
            // not requested.
            val large = ButtonInputWrapper.MonitorHandler.isLargeStatusBarDevice()
            if (large) {
                try {
                    field = initClass.getField("status_bar_height_large")
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
            if (field == null) {
                field = initClass.getField("status_bar_height")
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        if (null != field && null != instance) {
            try {
                // The field holds a resource id, which is then resolved to pixels for this
                // context.
                val y = field[instance].toString().toInt()
                cachedStatusBarHeight = context.resources.getDimensionPixelSize(y)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
        // Example at density 3.0: 50dp is 150px, so a read of 0 or 200 is replaced by 25dp, which
        // is 75px.
        if (cachedStatusBarHeight <= 0
            || cachedStatusBarHeight > dpToPx(context, 50f)
        ) {
            if (density == -1f) {
                cachedStatusBarHeight = dpToPx(context, 25f)
            } else {
                cachedStatusBarHeight = (25 * density + 0.5f).toInt()
            }
        }
    }

    fun dpToPx(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Rounds to the nearest pixel: 25dp at density 2.75 gives 68.75 + 0.5 = 69.25, which
        // becomes 69.
        return (dpValue * scale + 0.5f).toInt()
    }
}
