/*
 * Carries one task's action name, JSON parameters and callback name, each of which may be null.
 */
package com.evrario.lib.support.websdk.model

import java.io.Serializable

import org.json.JSONObject

data class WebTaskModel(var action: String?, var params: JSONObject?, var callBack: String?) : Serializable
