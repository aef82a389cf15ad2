/*
 * Declares the push-message polling request: its parameters supply the endpoint path, and the
 * response is parsed as a BaseResponseModel2 wrapping a PushModel.
 */
package com.evrario.sffood.user.polling

import com.evrario.sffood.user.lib.model.BaseResponseModel2
import com.evrario.sffood.user.lib.network.BaseNetworkRequest
import com.evrario.sffood.user.lib.network.BaseRequestParams

class GetPushMsgTask : BaseNetworkRequest<GetPushMsgTask.Parameters, BaseResponseModel2<PushModel>>() {
    class Parameters(val isPush: Boolean = false) : BaseRequestParams() {
        override fun getPath() = "/fsweb/userapp/user/getPushMsg"
    }
}
