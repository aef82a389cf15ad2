/*
 * Captures a snapshot of device, app, network and user state and flattens it into one
 * ampersand-separated string for log records. Every field defaults to a value read at construction
 * time from Uatu2's application context and config, Build constants, or Uatu2CommonUtil, so
 * callers normally construct it with no arguments and then call format().
 */
package com.evrario.uatu2.model.commonlog

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import c.h.b.b.d.d.AppPackageUtil
import com.evrario.lib.common.dsl.getCuid
import com.evrario.lib.common.dsl.sf
import com.evrario.uatu2.Uatu2
import com.evrario.uatu2.helper.Uatu2CommonUtil

/**
 * Kotlin evaluates each default when the constructor runs without that argument, so each new
 * instance reads the current battery, memory, network and orientation values, and
 * Uatu2.application and Uatu2.config must already be set. format() emits the 21 fields in
 * declaration order, so anything splitting the result on "&" depends on that order. networkState
 * is "1" when a network is available and "0" otherwise.
 */
data class Uatu2BaseLogModel(
    val userId: String = Uatu2.config.userId,
    val deviceID: String = Uatu2.application.sf().getCuid(),
    val appPackage: String = AppPackageUtil.packageName(Uatu2.application),
    val appVersion: String = Uatu2CommonUtil.appVersionName,
    val deviceBrand: String = Build.BRAND,
    val deviceModel: String = Build.MODEL,
    val deviceOS: String = "1",
    val deviceVersion: String = Build.VERSION.RELEASE,
    val screenWidth: String = Uatu2.application.resources.displayMetrics.widthPixels.toString(),
    val screenHeight:String = Uatu2.application.resources.displayMetrics.heightPixels.toString(),
    val screenOrientation: String = Uatu2.application.resources.configuration.orientation.toString(),
    val networkType: String = Uatu2CommonUtil.networkType(Uatu2.application),
    val networkState: String = Uatu2CommonUtil.isNetworkAvailable(Uatu2.application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).let { if(it) "1" else "0" },
    val networkCarrier: String = Uatu2CommonUtil.carrier(Uatu2.application),
    val networkIP: String = Uatu2CommonUtil.ip,
    val permission: String = Uatu2CommonUtil.permissionStatus(Uatu2.application),
    val switcher: String = Uatu2CommonUtil.switcherStatus(Uatu2.application),
    val battery: String = Uatu2CommonUtil.batteryLeft(Uatu2.application),
    val memory: String = Uatu2CommonUtil.memoryInfo(Uatu2.application),
    val disk: String = Uatu2CommonUtil.getAvailableRom(Uatu2.application),
    val ext: String = Uatu2.config.ext
) {
    // Joins all fields with "&"; any "&" inside a value is replaced by "`" so it can't break the separator.
    fun format(): String = listOf<String>(
        userId,
        deviceID,
        appPackage,
        appVersion,
        deviceBrand,
        deviceModel,
        deviceOS,
        deviceVersion,
        screenWidth,
        screenHeight,
        screenOrientation,
        networkType,
        networkState,
        networkCarrier,
        networkIP,
        permission,
        switcher,
        battery,
        memory,
        disk,
        ext
    ).map { it.replace("&", "`") }.joinToString("&")
}
