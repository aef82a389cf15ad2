package com.evrario.sffood.user

import android.content.Intent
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
import com.evrario.sfmixpush.PushCallback
import com.evrario.sfmixpush.managers.SFMixPushManager
import com.evrario.sfmixpush.modle.CommonConfig
import com.evrario.sfmixpush.modle.Message
import com.evrario.sfmixpush.modle.PushPlatformConfig

class SFFoodApplication : BaseUIApplication() {

    companion object {
        /** The setting that points the app at a backend; NetworkApis.BASE_HTTP_URL without it. */
        const val BASE_URL_SETTING = "sffood.base.url"
    }

    override fun onProcessReady() {
        super.onProcessReady()
        val baseUrl = System.getProperty(BASE_URL_SETTING) ?: NetworkApis.BASE_HTTP_URL
        HostConfig.setBaseUrl(baseUrl)
        NXWebManager.init(
            this,
            WebConfigModel(
                pluginDownloadHost = baseUrl,
                platfrom = "android",
                requestBaseApi = baseUrl,
                appVersion = packageManager.getPackageInfo(packageName, 0).versionName
            )
        )
        PassManager.init(
            SFPassInitConfig(
                passUrl = baseUrl,
                platform = "android",
                cuid = wrapContext().getCuid(),
                passUIConfigBuilder = PassUIConfigBuilder(this)
            )
        )
        SoundUtil.loadSounds()
        val settings = packageManager.getApplicationInfo(packageName, android.content.pm.PackageManager.GET_META_DATA).metaData
        SFMixPushManager.init(
            CommonConfig(settings.getString("PUSH_APP_ID", ""), settings.getString("PUSH_APP_KEY", ""), baseUrl, wrapContext().getCuid()),
            PushPlatformConfig.JPush,
            object : PushCallback {
                override fun onTextMessage(message: Message) {
                }

                override fun onNotificationClick(message: Message) {
                    startActivity(Intent(this@SFFoodApplication, SplashActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                }
            }
        )
        // Log recording and upload: the collector and the offline-log service are the app's backend
        com.evrario.uatu2.Uatu2.init(
            com.evrario.uatu2.model.init.Uatu2Config(
                isDebug = (applicationInfo.flags and android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0,
                projectId = packageName,
                userId = PassManager.getUid(),
                collectorHost = baseUrl,
                offlineLogHost = baseUrl
            )
        )
    }
}
