/*
 * SMS login request sharing /api/loginv2 with the password login; it sends uname and vcode as form
 * fields.
 */
package com.evrario.pass.core.model.request

import com.evrario.pass.core.annotation.EnumParamType
import com.evrario.pass.core.annotation.PassParam

data class LoginSmsRequestModel(

        @field:PassParam(paramType = EnumParamType.FORM)
        val uname : String,
        @field:PassParam(paramType = EnumParamType.FORM)
        val vcode : String

) : AbsBaseRequestModel() {

    override fun path(): String {
        return "/api/loginv2"
    }
}
