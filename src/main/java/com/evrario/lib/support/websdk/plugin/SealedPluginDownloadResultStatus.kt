/*
 * Closed set of plugin download outcomes: success, failure, not found and still downloading, each
 * a singleton object.
 */
package com.evrario.lib.support.websdk.plugin

sealed class SealedPluginDownloadResultStatus {

    // 下载成功
    object Success : SealedPluginDownloadResultStatus()

    // 下载失败
    object Failed : SealedPluginDownloadResultStatus()

    // 未找到
    object NotFound : SealedPluginDownloadResultStatus()

    // 正在下载
    object Downloading : SealedPluginDownloadResultStatus()

}
