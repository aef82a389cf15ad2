/*
 * Describes a code-validation request to the validatesmscode path, which ValidateVCodeRequestModel
 * also uses. vcode is required, while token and api_version default to null.
 */
package com.evrario.pass.core.model.request

import com.evrario.pass.core.annotation.EnumParamType
import com.evrario.pass.core.annotation.PassParam

data class ValidateVCodeAndLoginRequestModel(
    @field:PassParam(paramType = EnumParamType.FORM)
    val vcode: String,

    @field:PassParam(paramType = EnumParamType.FORM)
    val token: String? = null,

    @field:PassParam(paramType = EnumParamType.FORM)
    val api_version: String? = null
) : AbsBaseRequestModel() {
    override fun path() = "/api/validatesmscode"

}
