/*
 * Defines job-number login, a JSON POST that returns a PwdLoginResultModel. The company short
 * name, job number and a verification code with its token go as given; only the password is
 * encoded.
 */
package com.evrario.sffood.user.lib.pass.task

import com.evrario.lib.common.util.deprecated.EncodeUtil
import com.evrario.network.anno.RequestMethod
import com.evrario.network.anno.RequestMethodEnum
import com.evrario.sffood.user.lib.model.BaseResponseModel2
import com.evrario.sffood.user.lib.network.BaseNetworkRequest
import com.evrario.sffood.user.lib.network.BaseRequestParams

@RequestMethod(requestMethod = RequestMethodEnum.POST_JSON)
class PwdLoginTask :
    BaseNetworkRequest<PwdLoginTask.Parameters, BaseResponseModel2<PwdLoginResultModel>>() {
    class Parameters(
        val companyShortName: String,
        val jobNumber: String,
        password: String,
        val code: String,
        val token: String
    ) : BaseRequestParams() {
        override fun getPath() = "/fsweb/userapp/user/middle/number/login"
        /**
         * The password constructor argument has no val, so only the EncodeUtil.encode output of
         * its UTF-8 bytes is kept on the object.
         */
        val password = EncodeUtil.encode(password.toByteArray())
    }
}
