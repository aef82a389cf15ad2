/*
 * Helpers for the upload and file-cache code: they build upload payload strings with optional
 * coordinates, decide whether a cache file can still be appended to or is still fresh, and format
 * logs, stack traces and strings. Coordinates come from Uatu2.config.locationDelegate when one is
 * set; otherwise empty strings are used. Cache limits are read from Uatu2.setting, with separate
 * values for offline caches.
 */
package com.evrario.uatu2.helper

import android.util.Log
import android.widget.Toast

import com.evrario.lib.app.BaseApplication

import com.evrario.uatu2.Uatu2
import com.evrario.uatu2.cache.file.Uatu2FileCacheExtName
import com.evrario.uatu2.model.commonlog.Uatu2BaseUploadModel
import com.evrario.uatu2.network.Uatu2NetWorkTask

import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import java.io.Writer

// Upload payload: base model header, "####", then the log body
fun Uatu2NetWorkTask.Uatu2LogUploadType.build(lat: String = "", lng: String = ""): String? {
    return when (this) {
        is Uatu2NetWorkTask.Uatu2LogUploadType.Memory -> {
            "${Uatu2BaseUploadModel(
                lat = lat,
                lng = lng
            ).format()}####${this.modelList.joinToString("|")}"
        }
        is Uatu2NetWorkTask.Uatu2LogUploadType.File -> {
            "${Uatu2BaseUploadModel(
                lat = lat,
                lng = lng
            ).format()}####${this.content}"
        }
        else -> null
    }
}

/**
 * The payload is delivered through callBack on both paths; with no delegate, build runs with empty
 * lat and lng.
 */
fun Uatu2NetWorkTask.Uatu2LogUploadType.buildLog(callBack: (String?) -> Unit) {
    val delegate = Uatu2.config.locationDelegate
    if (delegate == null) {
        callBack(this.build())
        return
    }
    delegate.location { lat, lng ->
        callBack(this.build(lat, lng))
    }
}

fun File.canWriteAgain(isOfflineFileCache: Boolean): Boolean {
    return if (isOfflineFileCache) {
        this.extension == Uatu2FileCacheExtName.NORMAL.extName
    } else {
        // Offline cache files stay writable at any size, while other files must also be shorter
        // than sizePerFileCache, so a file whose length equals the limit is closed to writes.
        this.extension == Uatu2FileCacheExtName.NORMAL.extName && this.length() < Uatu2.setting.sizePerFileCache
    }
}

fun File.isValid(isOfflineFileCache: Boolean): Boolean {
    val intervalLimit = if (isOfflineFileCache) Uatu2.setting.validIntervalPerOfflineFileCache else Uatu2.setting.validIntervalPerFileCache
    // Age is measured from last modification, so a file changed 5000 ms ago with a 10000 ms limit
    // counts as valid.
    return System.currentTimeMillis() - this.lastModified() < intervalLimit
}

fun latLng(callBack: (String, String) -> Unit) {
    val delegate = Uatu2.config.locationDelegate
    if (delegate == null) {
        callBack("", "")
        return
    }
    delegate.location { lat, lng ->
        callBack(lat, lng)
    }
}

fun log(msg: String, isOfflineLog: Boolean) {
    val offlinePrefix = if (isOfflineLog) "离线" else "非离线"
    Log.e("UATU2 SDK", "$offlinePrefix - $msg")
}

fun Throwable.logcat(): String {
    var throwable: Throwable? = this.cause
    val writer: Writer = StringWriter()
    val printWriter = PrintWriter(writer)
    this.printStackTrace(printWriter)
    // Walks the cause chain after the top trace, writing each cause's trace into the same writer.
    while (throwable != null) {
        throwable.printStackTrace(printWriter)
        throwable = throwable.cause
    }
    printWriter.close()
    return writer.toString()
}

fun String?.replaceBlank(): String {
    var result = ""
    if (this != null && this.isNotEmpty()) {
        // Null or empty input returns an empty string; otherwise all whitespace is removed, so "a
        // b\n" becomes "ab".
        result = this.replace("""\s*|\t|\r|\n""".toRegex(), "")
    }
    return result
}

// Replaces delimiter characters with their full-width counterparts
fun String.toSBC(): String {
    return this.replace("*", "＊").replace("|", "丨").replace("%", "％").replace(":", "：")
}

fun toast(msg: String) {
    // Shown only when isDebug is set, using the application context.
    if (Uatu2.config.isDebug) Toast.makeText(BaseApplication.getApplication(), msg, Toast.LENGTH_SHORT).show()
}
