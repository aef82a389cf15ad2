/*
 * Gson-mapped push message with a type, an id and a nested title, content and sound body; every
 * field is nullable and defaults to null when absent from the JSON.
 */
package com.evrario.sffood.user.polling

import com.google.gson.annotations.SerializedName

data class PushMsgModel(

    @SerializedName("type")
    val type: String? = null,
    @SerializedName("msg")
    val msg: MsgModel? = null,
    @SerializedName("mid")
    val mid: String? = null
) {
    data class MsgModel(
        @SerializedName("title")
        val title: String? = null,
        @SerializedName("content")
        val content: String? = null,
        @SerializedName("sound")
        val sound: String? = null
    )
}
