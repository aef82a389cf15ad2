/*
 * Request for the /api/autoreglogin endpoint; phone and vcode are both non-null, so both are
 * always sent as form fields.
 */
package com.evrario.pass.core.model.request

import com.evrario.pass.core.annotation.EnumParamType
import com.evrario.pass.core.annotation.PassParam

data class AutoRegisterLoginRequestModel(

        @field:PassParam(paramType = EnumParamType.FORM)
        val phone: String,
        @field:PassParam(paramType = EnumParamType.FORM)
        val vcode: String
) : AbsBaseRequestModel() {

    override fun path(): String {
        return "/api/autoreglogin"
    }

}
