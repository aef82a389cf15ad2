package com.evrario.sffood.user.lib.model

import com.google.gson.annotations.SerializedName

/**
 * @param errNo 错误码
 * @param errMsg 后台服务器返回的描述信息
 * @param data 后台服务器返回的数据模型
 */
data class BaseResponseModel<T>(@SerializedName("errno") val errNo: Int = -1,
                                @SerializedName("errmsg") val errMsg: String? = null,
                                @SerializedName("data") val data: T? = null)
