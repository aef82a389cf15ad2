/*
 * Email login modes; Gson reads and writes them as "0" for the code login and "2" for the password
 * login, not by constant name.
 */
package com.evrario.sffood.user.lib.pass.task

import com.google.gson.annotations.SerializedName

//邮箱登录类型，0邮箱验证码登录 2邮箱密码登录
enum class EmailLoginType {
    @SerializedName("0")
    EmailSmsLogin,

    @SerializedName("2")
    EmailPwdLogin
}
