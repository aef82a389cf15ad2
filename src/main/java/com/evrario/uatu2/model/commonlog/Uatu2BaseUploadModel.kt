/*
 * Builds the common header for each uploaded log record, with defaults taken at construction from
 * the current date and time, the stored cuid, Uatu2 config, app version, IP and device build, and
 * turns it into one '*'-separated line.
 */
package com.evrario.uatu2.model.commonlog

import android.os.Build

import com.evrario.lib.common.dsl.getCuid
import com.evrario.lib.common.dsl.sf
import com.evrario.uatu2.Uatu2
import com.evrario.uatu2.helper.Uatu2CommonUtil
import com.evrario.uatu2.helper.Uatu2TimeUtil
import com.evrario.uatu2.helper.toSBC

/**
 *@Description: uatu2 通用-上传日志
 **/
data class Uatu2BaseUploadModel(
    val log_date: String = Uatu2TimeUtil.INSTANCE.currentDate,
    val log_time: String = Uatu2TimeUtil.INSTANCE.currentTime,
    val uid: String = Uatu2.application.sf().getCuid(),
    val platform: String = "adr",
    val pid: String = Uatu2.config.projectId,
    val vid: String = Uatu2CommonUtil.appVersionName,
    val os: String = "-BRAND-" + Build.BRAND + "-MODEL-" + Build.MODEL + "-OS-" + Build.VERSION.RELEASE,
    val ip: String = Uatu2CommonUtil.ip,
    val lat: String = "",
    val lng: String = "",
    // 外部可修改
    var user_id: String = Uatu2.config.userId,
    val ext: String = Uatu2.config.ext
) {
    /**
     * Joins all twelve fields in fixed order. Only uid, pid and os pass through toSBC(). Empty lat
     * and lng leave adjacent separators, as in "...*ip***user_id*ext".
     */
    fun format(): String =
        "$log_date*$log_time*${uid.toSBC()}*$platform*${pid.toSBC()}*$vid*${os.toSBC()}*$ip*$lat*$lng*$user_id*$ext"
}
