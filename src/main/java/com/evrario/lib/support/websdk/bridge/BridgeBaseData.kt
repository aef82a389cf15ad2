/*
 * Holds a bridge's initial JSON data and a page data string; both default to empty.
 */
package com.evrario.lib.support.websdk.bridge

import org.json.JSONObject

data class BridgeBaseData(
    val initData: JSONObject = JSONObject(),
    val pageData: String = ""
)
