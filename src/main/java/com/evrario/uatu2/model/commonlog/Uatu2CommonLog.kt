/*
 * Builds one common log record, filling its fields from the clock, device build data and Uatu2
 * config, then flattens it into a single star-separated line.
 */
package com.evrario.uatu2.model.commonlog

import android.os.Build

import com.evrario.uatu2.Uatu2
import com.evrario.uatu2.helper.Uatu2CommonUtil
import com.evrario.uatu2.helper.Uatu2TimeUtil
import com.evrario.uatu2.helper.toSBC

import com.evrario.lib.common.dsl.getCuid
import com.evrario.lib.common.dsl.sf

/**
 * Default values are computed again at each construction, so date and time mark when the record
 * was created, not when it is formatted.
 */
data class Uatu2CommonLog(
    val log_date: String = Uatu2TimeUtil.INSTANCE.currentDate,
    val log_time: String = Uatu2TimeUtil.INSTANCE.currentTime,
    val uid: String = Uatu2.application.sf().getCuid(),
    val platform: String = "adr",
    val pid: String = Uatu2.config.projectId,
    val vid: String = Uatu2CommonUtil.appVersionName, // app版本号
    val os: String = "-BRAND-${Build.BRAND}-MODEL-${Build.MODEL}-OS-${Build.VERSION.RELEASE}",
    val ip: String = Uatu2CommonUtil.ip,
    val lat: String = "",
    val lng: String = "",
    var user_id: String = Uatu2.config.userId,
    val ext: String = Uatu2.config.ext
) {
    fun format(): String {
        // Fields are joined in declared order, and only uid, pid and os pass through toSBC.
        return "$log_date*$log_time*${uid.toSBC()}*$platform*${pid.toSBC()}*$vid*${os.toSBC()}*$ip*$lat*$lng*$user_id*$ext"
    }
}
