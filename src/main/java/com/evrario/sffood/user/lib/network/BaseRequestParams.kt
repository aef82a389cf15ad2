/*
 * Base POST JSON request parameters: each instance fills os, OS version, app version name, device
 * model and cuid when constructed, and by default sends every request to HostConfig.baseUrl with
 * empty headers.
 */
package com.evrario.sffood.user.lib.network

import com.evrario.lib.app.BaseApplication
import com.evrario.lib.common.dsl.getCuid
import com.evrario.lib.common.dsl.getRawCuid
import com.evrario.network.anno.RequestMethod
import com.evrario.network.anno.RequestMethodEnum
import com.evrario.network.params.RequestHeaders
import com.evrario.network.params.SealedRequestParams
import com.evrario.sffood.user.lib.utils.DeviceInfo

/**
 * 基类请求参数,附带上系统、系统版本、版本号、机型和cuid
 */
@RequestMethod(requestMethod = RequestMethodEnum.POST_JSON)
abstract class BaseRequestParams : SealedRequestParams.AbsRequestParams() {

    val os = "android"

    val osv = DeviceInfo.osVersion

    /**
     * Looks up this app's own package versionName through the package manager each time an
     * instance is built.
     */
    val version = BaseApplication.getInstance().run { packageManager.getPackageInfo(packageName, 0).versionName }

    val model = DeviceInfo.model

    val cuid = BaseApplication.getInstance().getRawCuid().getCuid()

    override fun getHost(): String {
        // Read on each call, so it follows whatever HostConfig.setBaseUrl last stored.
        return HostConfig.baseUrl
    }

    override fun getHeaders(): RequestHeaders {
        return RequestHeaders()
    }
}
