/*
 * Callbacks that a bridge host implements to learn when the bridge is ready and to receive page
 * messages, titles and console output.
 */
package com.evrario.lib.support.websdk.bridge

import android.webkit.ConsoleMessage

interface OnBridgeEventListener {

    /**
     * hybridEventListener准备就绪
     */
    fun onBridgeReady()

    /**
     * 接收来自网页的消息
     */
    fun onReceiveMessage(message: String)

    /**
     * 获取网页的title
     */
    fun onPageTitleReceived(pageTitle: String)

    /**
     * 收到控制台消息
     */
    fun onReceiveConsole(message: ConsoleMessage)


}
