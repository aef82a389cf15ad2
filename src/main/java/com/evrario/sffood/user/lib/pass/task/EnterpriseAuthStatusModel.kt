/*
 * Implements EnterpriseAuthStatus as a Gson-mapped data class, so code written against the
 * interface can read values parsed from JSON.
 */
package com.evrario.sffood.user.lib.pass.task

import com.google.gson.annotations.SerializedName
import com.evrario.sffood.user.lib.model.BoolEnum

/**
 * Each override reads the JSON key of the same name and defaults to null, so an absent flag stays
 * null and never falls back to any BoolEnum value.
 */
data class EnterpriseAuthStatusModel(
        @SerializedName("companyId")
    override val companyId: Long? = null,
        @SerializedName("employeeVerifyFlag")
    override val employeeVerifyFlag: BoolEnum? = null,
        @SerializedName("authInfoSubmitted")
    override val authInfoSubmitted: BoolEnum? = null,
        @SerializedName("jobNumberVerifyFlag")
    override val jobNumberVerifyFlag: BoolEnum? = null,
        @SerializedName("employeeNameVerifyFlag")
    override val employeeNameVerifyFlag: BoolEnum? = null
) : EnterpriseAuthStatus
