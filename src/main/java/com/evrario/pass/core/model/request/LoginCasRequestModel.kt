/*
 * Request for the casticketvalidate endpoint. It always sends ticket, output_format and service as
 * form fields, after the common session parameters.
 */
package com.evrario.pass.core.model.request

import com.evrario.pass.core.annotation.EnumParamType
import com.evrario.pass.core.annotation.PassParam

/**
 * 用 Ticket 换取 token 和 用户信息
 */
data class LoginCasRequestModel(

        @field:PassParam(paramType = EnumParamType.FORM)
        val ticket: String,
        @field:PassParam(paramType = EnumParamType.FORM)
        val output_format: String,
        @field:PassParam(paramType = EnumParamType.FORM)
        val service: String

) : AbsBaseRequestModel() {

    override fun path(): String {
        return "/sfpass/sfcas/casticketvalidate"
    }
}
