/*
 * Defines a GET request to the user lookup path and expects a BaseResponseModel2 wrapping a
 * UidModel.
 */
package com.evrario.sffood.user.lib.pass.task

import com.evrario.network.anno.RequestMethod
import com.evrario.network.anno.RequestMethodEnum
import com.evrario.sffood.user.lib.model.BaseResponseModel2
import com.evrario.sffood.user.lib.network.BaseNetworkRequest
import com.evrario.sffood.user.lib.network.BaseRequestParams

@RequestMethod(requestMethod = RequestMethodEnum.GET)
class UidTask : BaseNetworkRequest<UidTask.Parameters, BaseResponseModel2<UidModel>>() {
    /**
     * Parameters declares no fields of its own, so the only thing it contributes is the path.
     */
    class Parameters : BaseRequestParams() {
        override fun getPath() = "/api/mall/user/getUser"
    }
}
