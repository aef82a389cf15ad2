/*
 * Upgrade-check request. All five String fields are tagged as FORM parameters, so
 * toRequestParamString with EnumParamType.FORM emits every one of them, and formatToMap turns each
 * into a plain text entry.
 */
package com.evrario.upgrade.network.model

import com.evrario.upgrade.network.annotation.EnumParamType
import com.evrario.upgrade.network.annotation.PassParam

internal data class UpgradeRequestModel(
        @field:PassParam(paramType = EnumParamType.FORM)
        val project_type: String,
        @field:PassParam(paramType = EnumParamType.FORM)
        val platform_type: String,
        @field:PassParam(paramType = EnumParamType.FORM)
        val user_id: String,
        @field:PassParam(paramType = EnumParamType.FORM)
        val gray_ids: String,
        @field:PassParam(paramType = EnumParamType.FORM)
        val current_version: String
) : BaseRequestModel()
