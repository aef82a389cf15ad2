/*
 * Sets up an activity's status bar: setStatusBarColor chooses a translucent bar, a transparent bar
 * or a given color, and applyDarkStatusBar and clearStatusBarMode switch the icons to dark and
 * back. The dark-icon path tries a reflective setExtraFlags call, then a reflective write to
 * WindowManager.LayoutParams fields, then the platform SYSTEM_UI_FLAG_LIGHT_STATUS_BAR flag. The
 * chosen route is kept in lastMode, which every activity shares because the object is a singleton.
 * setStatusBarColor replaces the decor view's visibility flags, so it must run before
 * applyDarkStatusBar or it clears the light flag.
 */
package com.evrario.lib.common.util

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager

object StatusBarUtil {
    /**
     * Route from the first successful applyDarkStatusBar: 0 none yet, 1 setMiuiDarkMode, 2
     * setMeizuDarkMode, 3 platform flag.
     */
    private var lastMode = 0
    private var lightAlpha = -1f
    private var darkAlpha = -1f
    private var defaultFlag = -1

    private fun isAnyVendorDarkMode(): Boolean {
        return ButtonInputWrapper.isVendorModeC()
                || ButtonInputWrapper.isVendorModeD()
                || ButtonInputWrapper.isVendorModeE()
                || ButtonInputWrapper.isVendorModeF()
    }

    fun setStatusBarColor(activity: Activity, color: Int) {
        // When either check holds, only FLAG_TRANSLUCENT_STATUS is set and the color is ignored.
        if (ButtonInputWrapper.isFullScreen() || ButtonInputWrapper.isStatusBarHidden()) {
            activity.window.setFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            )
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = activity.window
            // Assigning replaces every existing visibility flag, so the content draws behind the
            // bar and any light-status flag is dropped.
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            // From API 23, where the light-status flag exists, the bar turns transparent if
            // canUseDarkStatusBar allows; otherwise, including API 21 and 22, it takes the passed
            // color.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && canUseDarkStatusBar()) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.statusBarColor = Color.TRANSPARENT
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.statusBarColor = color
            }
        }
    }

    fun applyDarkStatusBar(activity: Activity?) {
        if (activity == null || ButtonInputWrapper.isStatusBarDisabled()) {
            return
        }
        if (lastMode != 0) {
            applyStatusBarMode(activity, lastMode)
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // setMiuiDarkMode is tried only when a vendor check holds; if it is skipped or fails,
            // setMeizuDarkMode runs, which also sets the platform light flag.
            if (isAnyVendorDarkMode() && setMiuiDarkMode(activity.window, true)) {
                lastMode = 1
            } else if (setMeizuDarkMode(activity.window, true)) {
                lastMode = 2
            }
            // On API 23 and up lastMode ends as 3 even after route 1 or 2 worked, so later calls
            // use only the platform flag. When both routes fail below API 23, lastMode stays 0 and
            // the next call probes again.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setLightStatusBarFlag(activity.window, true)
                lastMode = 3
            }
        }
    }

    /**
     * Mode 3 matches no branch and relies on the platform flag alone.
     */
    private fun applyStatusBarMode(activity: Activity, mode: Int) {
        when (mode) {
            1 -> setMiuiDarkMode(activity.window, true)
            2 -> setMeizuDarkMode(activity.window, true)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setLightStatusBarFlag(activity.window, true)
        }
    }

    fun clearStatusBarMode(activity: Activity?) {
        if (activity == null) {
            return
        }
        // Nothing was applied, so nothing is undone; lastMode is never reset, so a later apply
        // reuses the same route.
        if (lastMode == 0) {
            return
        }
        when (lastMode) {
            1 -> setMiuiDarkMode(activity.window, false)
            2 -> setMeizuDarkMode(activity.window, false)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setLightStatusBarFlag(activity.window, false)
        }
    }

    // Carries over layout and visibility flags already set on the decor view.
    private fun addLightStatusFlags(window: Window, flags: Int): Int {
        // Example: with LAYOUT_STABLE and LAYOUT_FULLSCREEN on the decor view and LIGHT_STATUS_BAR
        // passed in, all three are returned; decor flags outside these six are dropped.
        var out = flags
        out = withFlagIfSet(window, out, View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
        out = withFlagIfSet(window, out, View.SYSTEM_UI_FLAG_FULLSCREEN)
        out = withFlagIfSet(window, out, View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        out = withFlagIfSet(window, out, View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        out = withFlagIfSet(window, out, View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        out = withFlagIfSet(window, out, View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION)
        return out
    }

    private fun withFlagIfSet(window: Window, flags: Int, flag: Int): Int {
        // The flag is added only when the decor view already has it set.
        return if (window.decorView.systemUiVisibility and flag != flag) flags else flags or flag
    }

    private fun setLightStatusBarFlag(window: Window, light: Boolean): Boolean {
        val decor = window.decorView
        decor.systemUiVisibility = if (light) {
            addLightStatusFlags(
                window,
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            )
        } else {
            // SYSTEM_UI_FLAG_LAYOUT_STABLE is passed in place of the light flag, so clearing drops
            // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR from the visibility.
            addLightStatusFlags(window, View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
        }
        return true
    }

    private fun setMiuiDarkMode(window: Window?, dark: Boolean): Boolean {
        if (window != null) {
            val cls: Class<out Window?> = window.javaClass
            try {
                // A missing class, field or setExtraFlags method throws, and the catch turns that
                // into false so the caller falls back.
                val clazz = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
                val field =
                    clazz.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE")
                val darkModeFlag = field.getInt(clazz)
                val extraFlagField = cls.getMethod(
                    "setExtraFlags",
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType
                )
                // Both calls pass darkModeFlag as the second argument; the first is darkModeFlag
                // to enable and 0 to disable.
                if (dark) {
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag)
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag)
                }
                return true
            } catch (e: Exception) {
            }
        }
        return false
    }

    private fun setMeizuDarkMode(window: Window?, dark: Boolean): Boolean {
        var result = false
        // The platform flag is changed whether or not the reflective write below works, and a null
        // window throws here instead of returning false.
        setLightStatusBarFlag(window!!, dark)
        try {
            val lp = window.attributes
            val darkFlag = WindowManager.LayoutParams::class.java
                .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
            val meizuFlags = WindowManager.LayoutParams::class.java
                .getDeclaredField("meizuFlags")
            darkFlag.isAccessible = true
            meizuFlags.isAccessible = true
            // The bit comes from a static field, hence the null receiver; meizuFlags is read from
            // this window's attributes.
            val bit = darkFlag.getInt(null)
            var value = meizuFlags.getInt(lp)
            // Example: value 0b0100 with bit 0b0001 becomes 0b0101 when dark and stays 0b0100 when
            // light; other bits are untouched.
            value = if (dark) {
                value or bit
            } else {
                value and bit.inv()
            }
            meizuFlags.setInt(lp, value)
            window.attributes = lp
            result = true
        } catch (e: Exception) {
        }
        return result
    }

    /**
     * setStatusBarColor uses a transparent bar only when both ButtonInputWrapper checks are false.
     */
    private fun canUseDarkStatusBar(): Boolean {
        return !ButtonInputWrapper.isTransparentOverlay() && !ButtonInputWrapper.isStatusBarDisabled()
    }
}
