/*
 * Declares a nullable company id and four nullable BoolEnum flags as read-only properties that an
 * implementing class must supply.
 */
package com.evrario.sffood.user.lib.pass.task

import com.evrario.sffood.user.lib.model.BoolEnum

interface EnterpriseAuthStatus {
    val companyId: Long?
    val employeeVerifyFlag: BoolEnum?
    val authInfoSubmitted: BoolEnum?
    val jobNumberVerifyFlag: BoolEnum?
    val employeeNameVerifyFlag: BoolEnum?
}
