/*
 * Read-only contract for an account's verification flags, each a BoolEnum, plus a nullable company
 * id.
 */
package com.evrario.sffood.user.lib.pass.task;

import com.evrario.sffood.user.lib.model.BoolEnum;

public interface IMobileAuthStatus {
    BoolEnum getAuthInfoSubmitted();

    Long getCompanyId();

    BoolEnum getEmployeeNameVerifyFlag();

    BoolEnum getEmployeeVerifyFlag();

    BoolEnum getJobNumberVerifyFlag();
}
