/*
 * Sends an upgrade check through NetworkRunner with a request model whose platform is fixed to
 * "android" and whose gray ids are flattened by formatReqParam. Every parsed response first stores
 * its st value in TimeSync.lastSyncTime. It then calls the finish callback when errno is 0 and
 * data is present, or the fail callback with errmsg otherwise. A missing response or JSON body
 * gives a localized request-failed message. The two public functions differ only in the transport
 * class, which selects the regular or gray base URL.
 */
package com.evrario.upgrade.network

import android.util.Log
import com.evrario.upgrade.R
import com.evrario.upgrade.Upgrader
import com.evrario.upgrade.util.TimeSync
import com.evrario.upgrade.network.model.UpgradeRequestModel
import com.evrario.upgrade.network.model.UpgradeResponseModel
import com.evrario.upgrade.network.model.formatReqParam
import com.evrario.upgrade.network.transporter.NetworkRunner

object UpgradeRequester {

    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun requestUpgrade(project: String,
                       cuid: String,
                       grayId: Map<String, List<String>>,
                       version: String,
                       requestFinishFun: (upgradeResponseModel: UpgradeResponseModel) -> Unit,
                       requestFailFun: (errorMsg: String) -> Unit) {
        NetworkRunner.send(UpgradeRequest::class.java, UpgradeRequestModel(project_type = project,
                platform_type = "android",
                user_id = cuid,
                gray_ids = grayId.formatReqParam(),
                current_version = version)) {
            it.response?.jsonData?.let { data ->
                TimeSync.lastSyncTime = data.st
                // A zero errno with null data still counts as a failure.
                if (data.getErrno() == 0 && data.data != null) {
                    requestFinishFun(data)
                } else {
                    Log.e("data", data.data.toString())
                    requestFailFun(data.errmsg)
                }
            } ?: run {
                requestFailFun(Upgrader.application.getString(R.string.request_failed))
            }
        }
    }

    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun requestGrayUpgrade(
        project: String,
        cuid: String,
        grayId: Map<String, List<String>>,
        version: String,
        requestFinishFun: (upgradeResponseModel: UpgradeResponseModel) -> Unit,
        requestFailFun: (errorMsg: String) -> Unit
    ) {
        NetworkRunner.send(GrayUpgradeRequest::class.java, UpgradeRequestModel(project_type = project,
            platform_type = "android",
            user_id = cuid,
            gray_ids = grayId.formatReqParam(),
            current_version = version)) {
            it.response?.jsonData?.let { data ->
                TimeSync.lastSyncTime = data.st
                if (data.getErrno() == 0 && data.data != null) {
                    requestFinishFun(data)
                } else {
                    Log.e("data", data.data.toString())
                    requestFailFun(data.errmsg)
                }
            } ?: run {
                requestFailFun(Upgrader.application.getString(R.string.request_failed))
            }
        }
    }
}
