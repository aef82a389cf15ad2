/*
 * Shared base for request parameters. It reads the host from SFDeviceBindUtil.config.pushUrl on
 * each access, so config changes apply to later requests, and it builds new RequestHeaders on each
 * read.
 */
package com.evrario.sfmixpush.network

import com.evrario.network2.request.BaseRequest
import com.evrario.network2.request.RequestHeaders
import com.evrario.sfmixpush.SFDeviceBindUtil

abstract class BaseRequestParameters: BaseRequest() {

    override val host: String
        get() = SFDeviceBindUtil.config.pushUrl

    override val headers: RequestHeaders
        get() = RequestHeaders()
}
