/*
 * Base for request parameter classes, fixing the OS field to "android" and taking every request's
 * host from NXWebManager's plugin download host.
 */
package com.evrario.lib.support.websdk.network

import com.evrario.lib.support.websdk.NXWebManager
import com.evrario.lib.support.websdk.params.SealedRequestParams

/**
 * 基础请求参数
 */
abstract class BaseRequestData() : SealedRequestParams.AbsRequestParams() {

    /**
     * 当前OS
     */
    val os = "android"

    override fun getHost(): String = NXWebManager.pluginDownloadHost
}
