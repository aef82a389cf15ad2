/*
 * The login screen acts as the LoginDelegate. On a success result it resyncs session cookies,
 * binds the push user once the uid fetch calls back, opens the main screen and finishes itself. A
 * failure result changes nothing.
 */
package com.evrario.sffood.user.pass

import android.app.Application
import android.content.Intent
import android.os.Bundle
import com.evrario.lib.base.ui.BaseUIActivity
import com.evrario.lib.base.ui.dialog.DialogConfig
import com.evrario.lib.common.dsl.setStatusBarLightOn
import com.evrario.lib.common.dsl.wrapActivity
import com.evrario.sffood.user.MainActivity
import com.evrario.sffood.user.R
import com.evrario.sffood.user.lib.pass.LoginDelegate
import com.evrario.sffood.user.lib.pass.PassManager
import com.evrario.sffood.user.lib.pass.PassResult
import com.evrario.sfmixpush.managers.SFMixPushManager

class SFLoginActivity : BaseUIActivity(), LoginDelegate {
    override fun getDialogConfig(): DialogConfig = DialogConfig.NoDialogConfig
    override fun getLayoutId(): Int = R.layout.activity_login
    override val enableFragmentation: Boolean get() = false
    override fun initData(bundle: Bundle?) {
        setStatusBarLightOn(wrapActivity(this))
    }

    override fun onLoginAction(result: PassResult) {
        if (result == PassResult.SuccessResult) {
            // 将登录信息同步到 Cookie
            UserSession.syncCookies(true)
            // The push bind runs inside the fetchUid callback, so it happens only if and when that
            // callback is invoked.
            PassManager.fetchUid {
                SFMixPushManager.bindUser(PassManager.token)
            }
            MainActivity.start(this)
            finish()
        }
        else if (result == PassResult.FailureResult) {
        }
    }

    companion object Launcher {
        fun start(activity: Application) {
            val intent = Intent(activity, SFLoginActivity::class.java)
            // Starting an activity from an Application context requires the new-task flag.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            activity.startActivity(intent)
        }
    }
}
