/*
 * Holds defaults for the login UI and copies them, in constructor order, into a new PassUIConfig
 * on each build call; labels come from the given Application's strings.
 */
package com.evrario.sffood.user.lib.pass

import android.app.Application
import android.graphics.drawable.Drawable
import java.util.ArrayList

class PassUIConfigBuilder(private val application: Application) {

    private var logo: Drawable? = null

    private var registerAgreementModel: AgreementModel? = null

    private var loginAgreementModel: AgreementModel? = null

    private var registerEnable = false

    private var autoRegisterLogin = false

    /**
     * Defaults are resource ids, not resolved drawables or colours.
     */
    private var loginButtonBackground = R.drawable.loginButton

    private var loginButtonTextColor = R.color.text

    private var commonButtonBackground = R.drawable.commonButton

    private var commonButtonTextColor = R.color.text

    private var registerEnableBtnColor = R.color.registerEnableBtn

    private var forgetPasswordEnable = true

    /**
     * Three default entries whose text is read from the Application once, at construction; a later
     * locale change does not update them.
     */
    private var supportLoginTypeList = arrayListOf<PassMessage>(
        PassMessage.InfoMessage(application.getString(R.string.sms_login_text)),
        PassMessage.WarningMessage(application.getString(R.string.account_password_login)),
        PassMessage.ErrorMessage(application.getString(R.string.sms_account_password_login)))

    fun build(): PassUIConfig {
        // Argument order must match PassUIConfig's constructor; the list is passed as the same
        // object, so config and builder share it.
        return PassUIConfig(
            application,
            logo,
            loginButtonBackground,
            loginButtonTextColor,
            commonButtonBackground,
            commonButtonTextColor,
            registerAgreementModel,
            loginAgreementModel,
            registerEnable,
            registerEnableBtnColor,
            forgetPasswordEnable,
            supportLoginTypeList,
            autoRegisterLogin
        )
    }

}
