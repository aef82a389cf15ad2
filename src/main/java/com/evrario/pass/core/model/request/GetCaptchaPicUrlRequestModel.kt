/*
 * Request for the captchapair endpoint; it carries no parameters.
 */
package com.evrario.pass.core.model.request

class GetCaptchaPicUrlRequestModel : AbsBaseRequestModel() {
    override fun path(): String {
        return "/sfpass/openservice/captchapair"
    }
}
