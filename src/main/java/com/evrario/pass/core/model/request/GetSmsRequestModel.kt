/*
 * Request for /api/getsmscode. All three form fields default to null and are then omitted from the
 * parameter text, so callers set only the fields they need.
 */
package com.evrario.pass.core.model.request

import com.evrario.pass.core.annotation.EnumParamType
import com.evrario.pass.core.annotation.PassParam

data class GetSmsRequestModel(

        @field:PassParam(paramType = EnumParamType.FORM)
        val phone: String? = null,
        @field:PassParam(paramType = EnumParamType.FORM)
        val token: String? = null,
        @field:PassParam(paramType = EnumParamType.FORM)
        val api_version: String? = null

) : AbsBaseRequestModel() {

    override fun path(): String {
        return "/api/getsmscode"
    }

}
