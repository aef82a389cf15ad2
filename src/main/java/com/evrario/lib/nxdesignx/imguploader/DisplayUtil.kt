package com.evrario.lib.nxdesignx.imguploader

import android.content.Context

/**
 * The screen measure the uploader's full-screen camera and album pages are laid out with: the
 * status bar height in px, which they keep clear at the top.
 */
object DisplayUtil {
    fun measure(context: Context): Int = StatusBarUtil.getStatusBarHeight(context)
}
