/*
 * Sets up the app's SDKs once the process is ready, all pointed at one base URL: the
 * sffood.base.url system property if it is set, otherwise NetworkApis.BASE_HTTP_URL. The host
 * switcher comes first, so HostConfig has its host before anything else is set up. Then come
 * hotfix, the web container, the pass (login) SDK, sounds, the upgrader, push and its polling, and
 * log upload. The version name and cuid read at the start are shared by several of these.
 */
package com.evrario.sffood.user

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.util.Log
import com.evrario.lib.base.ui.BaseUIApplication
import com.evrario.lib.support.websdk.NXWebManager
import com.evrario.lib.support.websdk.model.WebConfigModel
import com.evrario.lib.common.dsl.getCuid
import com.evrario.lib.common.dsl.wrapContext
import com.evrario.sffood.user.lib.network.HostConfig
import com.evrario.sffood.user.lib.pass.PassManager
import com.evrario.sffood.user.lib.pass.PassUIConfigBuilder
import com.evrario.sffood.user.lib.pass.SFPassInitConfig
import com.evrario.sffood.user.lib.utils.SoundUtil
import com.evrario.sffood.user.network.NetworkApis
import com.evrario.sffood.user.polling.PushMsgPolling
import com.evrario.sffood.user.polling.showPushNotification
import com.evrario.sfmixpush.PushCallback
import com.evrario.sfmixpush.managers.SFMixPushManager
import com.evrario.sfmixpush.modle.CommonConfig
import com.evrario.sfmixpush.modle.Message
import com.evrario.sfmixpush.modle.PushPlatformConfig
import com.evrario.sffood.user.pass.UserSession
import com.fx.lib.host.FXHost
import com.fx.lib.hotfix.HotfixManager
import com.taobao.sophix.SophixManager
import com.evrario.uatu2.Uatu2
import com.evrario.uatu2.model.init.Uatu2Config
import com.evrario.upgrade.Upgrader
import com.evrario.upgrade.network.transporter.NetworkConfig

class SFFoodApplication : BaseUIApplication() {

    companion object {
        /** The setting that points the app at a backend; NetworkApis.BASE_HTTP_URL without it. */
        const val BASE_URL_SETTING = "sffood.base.url"
    }

    override fun onProcessReady() {
        super.onProcessReady()
        // System.getProperty gives null when the setting is absent, which selects the built-in
        // URL.
        val baseUrl = System.getProperty(BASE_URL_SETTING) ?: NetworkApis.BASE_HTTP_URL
        val versionName = packageManager.getPackageInfo(packageName, 0).versionName
        val cuid = wrapContext().getCuid()
        // The host list (com.fx) may name another backend host: HostConfig follows the host FXHost takes;
        // the lists come from the same backend as the rest of the app. A loaded hotfix patch shows its tip.
        FXHost.init(
            this, isProduct = true, projectName = "user", defaultHost = baseUrl,
            listHost = baseUrl,
            changeLogCallback = { Log.i("FXHost", it) },
            showLogoutDialogCallback = { UserSession.isLoggedIn() },
            changeHostCallback = { store ->
                store()
                HostConfig.setBaseUrl(FXHost.get())
                if (UserSession.isLoggedIn()) UserSession.logout()
            }
        )
        // changeHostCallback only runs when the host changes, so the host FXHost starts with is
        // applied here directly.
        HostConfig.setBaseUrl(FXHost.get())
        FXHost.check()
        // The listener is set before loadNewPatch, so a patch loaded by that call can show its
        // tip.
        SophixManager.getInstance().setPatchLoadListener { version -> HotfixManager.showTip(this, version) }
        HotfixManager.loadNewPatch()
        NXWebManager.init(
            this,
            WebConfigModel(
                pluginDownloadHost = baseUrl,
                platfrom = "android",
                requestBaseApi = baseUrl,
                appVersion = versionName
            )
        )
        // Uatu2 reads PassManager.getUid() once, at the end, so the pass SDK has to be initialised
        // before it.
        PassManager.init(
            SFPassInitConfig(
                passUrl = baseUrl,
                platform = "android",
                cuid = cuid,
                passUIConfigBuilder = PassUIConfigBuilder(this)
            )
        )
        SoundUtil.loadSounds()
        // NetworkConfig gets the base URL before Upgrader.init runs.
        NetworkConfig.baseUrl = baseUrl
        Upgrader.init(this, packageName, versionName, cuid)
        // Manifest meta-data; a missing PUSH_APP_ID or PUSH_APP_KEY becomes an empty string.
        val settings = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData
        SFMixPushManager.init(
            CommonConfig(settings.getString("PUSH_APP_ID", ""), settings.getString("PUSH_APP_KEY", ""), baseUrl, cuid),
            PushPlatformConfig.JPush,
            object : PushCallback {
                override fun onTextMessage(message: Message) {
                    showPushNotification(message)
                }

                // Tapping a notification starts over at SplashActivity, which checks consent and
                // the session again. NEW_TASK is required because the start comes from the
                // application context, not from an activity.
                override fun onNotificationClick(message: Message) {
                    startActivity(Intent(this@SFFoodApplication, SplashActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                }
            }
        )
        PushMsgPolling.start(this)
        // Log recording and upload: the collector and the offline-log service are the app's backend
        Uatu2.init(
            Uatu2Config(
                isDebug = (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0,
                projectId = packageName,
                userId = PassManager.getUid(),
                collectorHost = baseUrl,
                offlineLogHost = baseUrl
            )
        )
    }
}
