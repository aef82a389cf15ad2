/*
 * The main screen activity. initData subscribes to the event bus and lets PrivacyAgreementStore
 * decide whether to show the consent dialog, and a UiState.Empty event finishes the screen.
 * Agreeing changes nothing here. Disagreeing clears the stored consent, logs out without opening
 * login, then finishes this activity and those below it in the task that share its affinity.
 */
package com.evrario.sffood.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.evrario.lib.base.ui.BaseUIActivity
import com.evrario.lib.base.ui.dialog.DialogConfig
import com.evrario.lib.eventbus.EventBusHelper
import com.evrario.lib.eventbus.EventSubscriber
import com.evrario.sffood.user.event.UiState
import com.evrario.sffood.user.pass.UserSession
import com.evrario.sffood.user.splash.CustomerProtocolsDialogFragment
import com.evrario.sffood.user.support.privacy.PrivacyAgreementStore

/**
 * The main screen: hosts the main navigation graph, whose start is the web container.
 */
class MainActivity : BaseUIActivity(), CustomerProtocolsDialogFragment.ProtocolListener, EventSubscriber<UiState> {

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, MainActivity::class.java))
        }
    }

    override fun getDialogConfig(): DialogConfig = DialogConfig.NoDialogConfig

    override fun getLayoutId(): Int = R.layout.activity_main

    override fun initData(savedInstanceState: Bundle?) {
        EventBusHelper.register(this)
        PrivacyAgreementStore.checkAndShowDialog(supportFragmentManager)
    }

    override fun handleEvent(item: UiState) {
        if (item == UiState.Empty) finish()
    }

    override fun onAgree() {
    }

    /** Withdrawing the agreement ends the session and the app. */
    override fun onDisagree() {
        PrivacyAgreementStore.setAgreed(false)
        UserSession.logout(toLogin = false)
        finishAffinity()
    }

    override fun onDestroy() {
        // Undoes the register in initData before super.onDestroy, so events stop reaching a
        // destroyed screen.
        EventBusHelper.unregister(this)
        super.onDestroy()
    }
}
