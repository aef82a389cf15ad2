/*
 * Entry points for passing a WebTaskModel or a received URL onward.
 */
package com.evrario.lib.support.websdk

import com.evrario.lib.support.websdk.model.WebTaskModel

interface INXWebPageAction {
    fun handleWebSDK(model: WebTaskModel)
    fun handReceivedUrl(url: String)
}
