/*
 * Sends a web-side task to the WebFragment handler that matches its action string. Some handlers
 * serve more than one name: changePageForResult and changePluginPage, uploadImage and imageUpload,
 * and closePage and close. Any unrecognized action goes to handleCustomWebSDKAction, and so does a
 * task with no action, so the fragment can support extra actions.
 */
package com.evrario.lib.support.websdk

import com.evrario.lib.support.websdk.model.WebTaskModel

/**
 * Matching on the action string is exact and case-sensitive, so a name such as "Toast" falls to
 * the custom handler instead of showToast.
 */
internal fun handleWebSDK(
    fragment: WebFragment,
    webTaskModel: WebTaskModel
) {
    // If the action is null, the let block is skipped and the elvis branch below handles the task.
    webTaskModel.action?.let {
        // Only closePage, close, revokePolicy, openSettings and clearWebCache ignore the task
        // model. Every other branch passes it on so the handler can read the params and callback.
        when (it) {
            "writeCache" -> fragment.writeCache(webTaskModel)
            "readCache" -> fragment.readCache(webTaskModel)
            "toast" -> fragment.showToast(webTaskModel)
            "browser" -> fragment.browser(webTaskModel)
            "scan" -> fragment.scan(webTaskModel)
            "changePageForResult" -> fragment.navigateToChangePage(webTaskModel)
            "removeCache" -> fragment.removeCache(webTaskModel)
            "updateNavigation" -> fragment.updateTitleBar(webTaskModel)
            "sendRequest" -> fragment.actionSendRequest(webTaskModel)
            "closePage" -> fragment.close()
            "loading" -> fragment.loading(webTaskModel)
            "uploadImage" -> fragment.uploadImage(webTaskModel)
            "revokePolicy" -> fragment.revokePolicy()
            "logout" -> fragment.logout(webTaskModel)
            "changePluginPage" -> fragment.navigateToChangePage(webTaskModel)
            "backHome" -> fragment.backHome(webTaskModel)
            "call" -> fragment.call(webTaskModel)
            "saveImage" -> fragment.saveImage(webTaskModel)
            "requestLocation" -> fragment.requestLocationForOnce(webTaskModel)
            "imageUpload" -> fragment.uploadImage(webTaskModel)
            "changePassword" -> fragment.changePassword(webTaskModel)
            "checkNotificationSetting" -> fragment.checkNotificationSetting(webTaskModel)
            "openSettings" -> fragment.openSettings()
            "writeIncrementalJson" -> fragment.actionWriteIncrementalJson(webTaskModel)
            "readIncrementalJson" -> fragment.actionReadIncrementalJson(webTaskModel)
            "removeIncrementalJson" -> fragment.actionRemoveIncrementalJson(webTaskModel)
            "close" -> fragment.close()
            "clearWebCache" -> fragment.clearWebCache()
            "getWebCacheSize" -> fragment.getWebCacheSize(webTaskModel)
            "updateNavBar" -> fragment.updateNavBar(webTaskModel)
            "dialog" -> fragment.showDialog(webTaskModel)
            "blockLoad" -> fragment.blockLoad(webTaskModel)
            "checkUpdate" -> fragment.checkUpdate(webTaskModel)
            "reLoadPlugin" -> fragment.reLoadPlugin(webTaskModel)
            else -> fragment.handleCustomWebSDKAction(webTaskModel)
        }
    } ?: fragment.handleCustomWebSDKAction(webTaskModel)
}
