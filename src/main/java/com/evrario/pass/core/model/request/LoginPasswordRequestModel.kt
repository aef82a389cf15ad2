/*
 * Password login request for /api/loginv2. The uname, upass, captcha and token fields are always
 * sent, while api_version is omitted while null. LoginSmsRequestModel targets the same path with
 * other fields.
 */
package com.evrario.pass.core.model.request

import com.evrario.pass.core.annotation.EnumParamType
import com.evrario.pass.core.annotation.PassParam

data class LoginPasswordRequestModel(

        @field:PassParam(paramType = EnumParamType.FORM)
        val uname : String,
        @field:PassParam(paramType = EnumParamType.FORM)
        val upass : String,
        @field:PassParam(paramType = EnumParamType.FORM)
        val captcha : String,
        @field:PassParam(paramType = EnumParamType.FORM)
        val token : String,
        @field:PassParam(paramType = EnumParamType.FORM)
        val api_version: String? = null

) : AbsBaseRequestModel() {

    override fun path(): String {
        return "/api/loginv2"
    }
}
