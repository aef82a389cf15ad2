package com.evrario.pass.resource

import com.evrario.pass.R

/**
 * String resources for the pass-core request errors.
 */
object ErrorMessageIds {
    /**
     * These come from com.evrario.pass.R, the module's own resources.
     */
    val REQUEST_ERROR = R.string.pass_request_error
    val CERTIFICATE_ERROR = R.string.pass_certificate_error
    val PARSE_ERROR = R.string.pass_parse_error
}
