/*
 * Carries one report event and its source file; success and errorMsg sit outside the constructor,
 * so equals and copy ignore them.
 */
package com.aliyun.emas.apm.report

import org.json.JSONObject
import java.io.File

data class ReportData(
    val eventId: String,
    val eventTime: Long,
    val payload: JSONObject,
    val sdk: Sdk,
    val appInfo: AppInfo? = null,
    val sampleRate: Float,
    var sessionId: String?,
    var file: File? = null
) {
    var success = false

    var errorMsg: String? = null
}
