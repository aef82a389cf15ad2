/*
 * Describes a reset-password request to the resetpassword path; password and token are both marked
 * as form parameters.
 */
package com.evrario.pass.core.model.request

import com.evrario.pass.core.annotation.EnumParamType
import com.evrario.pass.core.annotation.PassParam

data class ResetPasswordRequestModel(
    @field:PassParam(paramType = EnumParamType.FORM)
    val password: String,

    @field:PassParam(paramType = EnumParamType.FORM)
    val token: String
) : AbsBaseRequestModel() {

    override fun path() = "/api/resetpassword"

}
