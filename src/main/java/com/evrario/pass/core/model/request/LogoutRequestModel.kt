/*
 * Request for /api/logout; it carries no parameters.
 */
package com.evrario.pass.core.model.request

class LogoutRequestModel : AbsBaseRequestModel() {
    override fun path(): String {
        return "/api/logout"
    }
}
