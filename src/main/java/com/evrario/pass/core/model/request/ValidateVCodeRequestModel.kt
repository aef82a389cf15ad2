/*
 * Describes a code-validation request to validatesmscode, the same path as
 * ValidateVCodeAndLoginRequestModel; vcode is required and phone defaults to null.
 */
package com.evrario.pass.core.model.request

import com.evrario.pass.core.annotation.EnumParamType
import com.evrario.pass.core.annotation.PassParam

data class ValidateVCodeRequestModel(
    @field:PassParam(paramType = EnumParamType.FORM)
    val vcode: String,

    @field:PassParam(paramType = EnumParamType.FORM)
    val phone: String? = null
) : AbsBaseRequestModel() {
    override fun path() = "/api/validatesmscode"

}
