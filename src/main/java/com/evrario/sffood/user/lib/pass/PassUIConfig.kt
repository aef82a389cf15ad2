/*
 * Mutable holder of login screen options: logo, button background and text resource ids, agreement
 * models, register and forgot-password switches, and the offered login types, as
 * PassUIConfigBuilder.build fills it.
 */
package com.evrario.sffood.user.lib.pass

import android.app.Application
import android.graphics.drawable.Drawable
import java.util.ArrayList

data class PassUIConfig(var application: Application, var logo: Drawable?, var loginButtonBackground: Int,
    var loginButtonTextColor: Int, var commonButtonBackground: Int, var commonButtonTextColor: Int,
    var registerAgreementModel: AgreementModel?, var loginAgreementModel: AgreementModel?,
    var registerEnable: Boolean, var registerEnableBtnColor: Int, var forgetPasswordEnable: Boolean,
    var supportLoginTypeList: ArrayList<PassMessage>, var autoRegisterLogin: Boolean)
