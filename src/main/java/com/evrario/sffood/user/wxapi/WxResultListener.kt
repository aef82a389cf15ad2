/*
 * Callback that receives the error code dispatched by WxResultNotifier.
 */
package com.evrario.sffood.user.wxapi

/**
 * 微信返回结果监听器
 */
interface WxResultListener {
    fun onWxResult(errCode: String)
}
