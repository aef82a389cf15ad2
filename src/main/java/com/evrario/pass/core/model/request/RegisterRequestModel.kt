/*
 * Describes a request to the reglogin path whose phone and vcode fields are both marked as form
 * parameters.
 */
package com.evrario.pass.core.model.request

import com.evrario.pass.core.annotation.EnumParamType
import com.evrario.pass.core.annotation.PassParam

data class RegisterRequestModel(
    @field:PassParam(paramType = EnumParamType.FORM)
    val phone: String,

    @field:PassParam(paramType = EnumParamType.FORM)
    val vcode: String
) : AbsBaseRequestModel() {
    override fun path() = "/api/reglogin"

}
