/*
 * Binds a device's push token on the server. It POSTs appid, cuid, devicetype, status, sdk, token
 * and sign under the configured push host. Its outcome is read from resultStatus, and the untyped
 * data payload is not inspected.
 */
package com.evrario.sfmixpush.network

import com.evrario.lib.multithreading.annotation.ExecuteAnnotation
import com.evrario.lib.multithreading.annotation.ExecuteMode

@ExecuteAnnotation(mode = ExecuteMode.SingleInstance)
class DeviceBindTask:
    BaseHttpTask<DeviceBindTask.Parameters, BaseResponseModel<Any>>() {

    class Parameters(
        val appid: String, /*极光AppId*/
        val cuid: String, /*极光cuid*/
        val devicetype: String, /*设备类型*/
        val status: String, /*附带属性*/
        val sdk: String, /*当前厂商*/
        val token: String, /*推送token*/
        val sign: String /*签名*/
    )
        : BaseRequestParameters() {

        override val path: String
            get() = "/devicebind?"
    }
}
