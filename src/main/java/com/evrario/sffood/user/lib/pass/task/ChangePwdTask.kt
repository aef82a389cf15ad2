/*
 * Defines the change-password call, marked as a JSON POST whose reply is a BaseResponseModel2 with
 * no payload. Its Parameters hold the company id, job number and change token, plus the old and
 * new passwords already passed through EncodeUtil.encode. getPath points the request at the fixed
 * changePassword endpoint.
 */
package com.evrario.sffood.user.lib.pass.task

import com.evrario.lib.common.util.deprecated.EncodeUtil
import com.evrario.network.anno.RequestMethod
import com.evrario.network.anno.RequestMethodEnum
import com.evrario.sffood.user.lib.model.BaseResponseModel2
import com.evrario.sffood.user.lib.network.BaseNetworkRequest
import com.evrario.sffood.user.lib.network.BaseRequestParams

@RequestMethod(requestMethod = RequestMethodEnum.POST_JSON)
class ChangePwdTask : BaseNetworkRequest<ChangePwdTask.Parameters, BaseResponseModel2<Unit>>() {
    class Parameters(
        val companyId: String,
        val jobNumber: String,
        oldPwd: String,
        newPwd: String,
        val changeToken: String
    ) : BaseRequestParams() {
        override fun getPath() = "/fsweb/userapp/user/changePassword"
        /**
         * oldPwd and newPwd in the constructor have no val, so they are plain arguments; only
         * these encoded values are kept. toByteArray with no argument uses UTF-8, so the bytes
         * handed to EncodeUtil.encode depend on that charset.
         */
        val oldPwd = EncodeUtil.encode(oldPwd.toByteArray())
        val newPwd = EncodeUtil.encode(newPwd.toByteArray())
    }
}
