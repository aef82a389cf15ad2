/*
 * Describes a set-password request to the setpassword path, with upass, token and action all
 * marked as form parameters; action is login unless the caller passes another value.
 */
package com.evrario.pass.core.model.request

import com.evrario.pass.core.annotation.EnumParamType
import com.evrario.pass.core.annotation.PassParam

data class SetPasswordRequestModel(
    @field:PassParam(paramType = EnumParamType.FORM)
    val upass: String,

    @field:PassParam(paramType = EnumParamType.FORM)
    val token: String,

    @field:PassParam(paramType = EnumParamType.FORM)
    val action: String = "login"
) : AbsBaseRequestModel() {

    override fun path() = "/api/setpassword"

}
