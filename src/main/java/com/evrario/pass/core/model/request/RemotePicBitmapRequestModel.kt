/*
 * Describes a request whose address is the caller's url as given, instead of a fixed path, with
 * token marked as a query parameter.
 */
package com.evrario.pass.core.model.request

import com.evrario.pass.core.annotation.EnumParamType
import com.evrario.pass.core.annotation.PassParam

class RemotePicBitmapRequestModel(
    val url: String,

    @field:PassParam(paramType = EnumParamType.QUERY)
    val token: String
) : AbsBaseRequestModel() {

    override fun requestUrl(): String {
        return url
    }

    override fun path(): String {
        return ""
    }
}
