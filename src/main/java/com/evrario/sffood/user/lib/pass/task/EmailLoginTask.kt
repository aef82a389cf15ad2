/*
 * Defines the email login call, a JSON POST that returns a PwdLoginResultModel. Its Parameter has
 * a private primary constructor, so callers must use one of the two public constructors. Each one
 * fixes the EmailLoginType and fills only the fields that login mode needs; the rest stay null.
 */
package com.evrario.sffood.user.lib.pass.task

import com.evrario.lib.common.util.deprecated.EncodeUtil
import com.evrario.network.anno.RequestMethod
import com.evrario.network.anno.RequestMethodEnum
import com.evrario.sffood.user.lib.model.BaseResponseModel2
import com.evrario.sffood.user.lib.network.BaseNetworkRequest
import com.evrario.sffood.user.lib.network.BaseRequestParams

@RequestMethod(requestMethod = RequestMethodEnum.POST_JSON)
class EmailLoginTask :
    BaseNetworkRequest<EmailLoginTask.Parameter, BaseResponseModel2<PwdLoginResultModel>>() {

    /**
     * All fields are private, and this constructor is private, so no caller can pair a type with
     * the wrong set of fields.
     */
    class Parameter private constructor(
        private val email: String?,
        private val type: EmailLoginType,
        private val emailCode: String? = null,
        private val password: String? = null,

        private val captcha: String? = null,
        private val token: String? = null

    ) : BaseRequestParams() {

        /**
         * Email-code login: sets type EmailSmsLogin and emailCode, while password, captcha and
         * token keep their null defaults.
         */
        constructor(
            employeeEmail: String,
            emailCode: String
        ) : this(
            email = employeeEmail,
            type = EmailLoginType.EmailSmsLogin,
            emailCode = emailCode
        )


        /**
         * Email-password login: sets type EmailPwdLogin, keeps only the EncodeUtil.encode form of
         * the password, and stores code as captcha with its token. emailCode stays null.
         */
        constructor(
            employeeEmail: String,
            password: String,
            code: String,
            token: String
        ) : this(
            email = employeeEmail,
            type = EmailLoginType.EmailPwdLogin,
            password = EncodeUtil.encode(password.toByteArray()),
            captcha = code,
            token = token
        )

        override fun getPath() = "/fsweb/userapp/user/middle/email/login"
    }
}
