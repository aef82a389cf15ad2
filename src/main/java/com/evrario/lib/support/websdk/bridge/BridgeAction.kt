package com.evrario.lib.support.websdk.bridge

import android.webkit.ConsoleMessage

/**
 * description: hybrid组件Action接口
*/
interface BridgeAction {
    /**
     * hybrid组件的schemeName，作用于对方的js指定
     */
    fun onBridgeScheme(): String

    /**
     * 获取到网页内容的title
     */
    fun onTitleReceived(title: String)

    /**
     * hybrid组件准备就绪
     */
    fun onBridgeReady()

    /**
     * 站点注入
     */
    fun onInjectJS()

    /**
     * 处理webView的 console 级别的 log
     */
    fun onInterceptConsole(message: ConsoleMessage)

    /**
     * 拦截url
     */
    fun onInterceptUrl(url: String)


}
