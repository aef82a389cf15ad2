/*
 * Gson-mapped push response holding a nullable list of messages.
 */
package com.evrario.sffood.user.polling

import com.google.gson.annotations.SerializedName

data class PushModel(

    @SerializedName("list")
    val list: List<PushMsgModel>? = null
)
