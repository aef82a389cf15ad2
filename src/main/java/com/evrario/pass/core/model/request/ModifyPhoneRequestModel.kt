/*
 * Request for /api/modifyphone. The phone, vcode and token fields are non-null, so all three are
 * always sent as form fields.
 */
package com.evrario.pass.core.model.request

import com.evrario.pass.core.annotation.EnumParamType
import com.evrario.pass.core.annotation.PassParam

data class ModifyPhoneRequestModel(

        @field:PassParam(paramType = EnumParamType.FORM)
        val phone: String,
        @field:PassParam(paramType = EnumParamType.FORM)
        val vcode: String,
        @field:PassParam(paramType = EnumParamType.FORM)
        val token: String

) : AbsBaseRequestModel() {

    override fun path(): String {
        return "/api/modifyphone"
    }

}
