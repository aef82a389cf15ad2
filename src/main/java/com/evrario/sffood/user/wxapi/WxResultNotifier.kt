/*
 * Keeps one process-wide list of WxResultListener instances, skipping duplicates, and hands each
 * error code to every registered listener in the order they were added.
 */
package com.evrario.sffood.user.wxapi

/**
 * 微信返回结果通知器
 */
object WxResultNotifier {
    private val listeners = ArrayList<WxResultListener>()

    fun addListener(clazz: WxResultListener) {
        if (!listeners.contains(clazz)) {
            listeners.add(clazz)
        }
    }

    fun removeListener(clazz: WxResultListener) {
        if (listeners.contains(clazz)) {
            listeners.remove(clazz)
        }
    }

    fun dispatchErrCode(errCode: String) {
        listeners.forEach {
            it.onWxResult(errCode)
        }
    }
}
