/*
 * Request for /api/modifypassword that always sends new_pass and old_pass as form fields.
 */
package com.evrario.pass.core.model.request

import com.evrario.pass.core.annotation.EnumParamType
import com.evrario.pass.core.annotation.PassParam

data class ModifyPasswordRequestModel(

        @field:PassParam(paramType = EnumParamType.FORM)
        val new_pass: String,
        @field:PassParam(paramType = EnumParamType.FORM)
        val old_pass: String

) : AbsBaseRequestModel() {

    override fun path(): String {
        return "/api/modifypassword"
    }

}
