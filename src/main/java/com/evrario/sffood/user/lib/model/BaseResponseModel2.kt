package com.evrario.sffood.user.lib.model

import com.google.gson.annotations.SerializedName

/**
 * The envelope of the app's own endpoints. errno 0 means success; the message comes as errMsg
 * (or errmsg).
 *
 * @param errno 错误码
 * @param errMsg 后台服务器返回的描述信息
 * @param data 后台服务器返回的数据模型
 */
data class BaseResponseModel2<T>(@SerializedName("errno") val errno: Int = -1,
                                 @SerializedName(value = "errMsg", alternate = ["errmsg"]) val errMsg: String? = null,
                                 @SerializedName("data") val data: T? = null)
