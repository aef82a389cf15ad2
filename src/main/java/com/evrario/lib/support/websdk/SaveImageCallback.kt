/*
 * Reports the result of saving an image to the web page's callback. It sends 0 on success, the
 * exception's errno for a SaveImageException and -2 for any other failure, each time with an empty
 * JSON body.
 */
package com.evrario.lib.support.websdk

import com.google.gson.JsonObject
import com.evrario.lib.support.websdk.exception.SaveImageException

internal class SaveImageCallback(
    private val callback: String?,
    private val fragment: WebFragment
) : (Result<Any?>) -> Unit {
    override fun invoke(result: Result<Any?>) {
        // With no callback name, the result is dropped.
        if (callback != null) {
            result.fold({
                fragment.webView.invokeCallback(callback, 0, JsonObject())
            }, {
                if (it is SaveImageException) {
                    fragment.webView.invokeCallback(callback, it.errno, JsonObject())
                } else {
                    fragment.webView.invokeCallback(callback, -2, JsonObject())
                }
            })
        }
    }
}
