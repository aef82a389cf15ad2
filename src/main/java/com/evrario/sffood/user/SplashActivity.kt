package com.evrario.sffood.user

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.evrario.sffood.user.pass.UserSession
import com.evrario.sffood.user.splash.CustomerProtocolsDialogFragment
import com.evrario.sffood.user.support.privacy.PrivacyAgreementStore

/**
 * The launcher: asks for consent on first start, then opens the main screen with a stored
 * session or the login screen without one.
 */
class SplashActivity : AppCompatActivity(), CustomerProtocolsDialogFragment.ProtocolListener {

    companion object {
        /** The page the web container opens once it is up; empty unless something sets it. */
        var pendingUrl: String = ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        if (PrivacyAgreementStore.isAgreed()) {
            proceed()
        } else {
            CustomerProtocolsDialogFragment.show(supportFragmentManager)
        }
    }

    override fun onAgree() {
        PrivacyAgreementStore.setAgreed(true)
        proceed()
    }

    override fun onDisagree() {
        // Nothing is stored, so the next start asks for consent again.
        finishAffinity()
    }

    private fun proceed() {
        if (UserSession.isLoggedIn()) {
            // Cookies are set before the main screen opens.
            UserSession.initCookies()
            MainActivity.start(this)
        } else {
            UserSession.navigateToLogin()
        }
        // Finished on both paths, so back never returns to the splash.
        finish()
    }
}
