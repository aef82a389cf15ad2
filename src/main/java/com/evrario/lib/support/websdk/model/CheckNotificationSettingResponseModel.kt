/*
 * Carries a notification-setting check reply, whose result field Gson decodes through BoolEnum.
 */
package com.evrario.lib.support.websdk.model

import com.google.gson.annotations.SerializedName

data class CheckNotificationSettingResponseModel(
        // 0:关闭  1：开启
        @SerializedName(value = "result")
        val result: BoolEnum
)
