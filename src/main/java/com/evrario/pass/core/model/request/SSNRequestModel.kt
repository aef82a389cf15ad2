/*
 * Describes a request to the ssn path that carries no parameters.
 */
package com.evrario.pass.core.model.request

class SSNRequestModel : AbsBaseRequestModel() {

    override fun path() = "/api/ssn"

}
