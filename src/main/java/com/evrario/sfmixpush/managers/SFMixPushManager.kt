/*
 * Entry point that passes the config to SFDeviceBindUtil and obtains a push token. For JPush, init
 * reads the JPUSH_APPKEY meta-data and asks JPushUPSManager for a token. On returnCode 0 it binds
 * that token as platform "3". bindUser and unBindUser read cuid and appId from that config, so
 * init must come first.
 */
package com.evrario.sfmixpush.managers

import android.content.pm.PackageManager
import cn.jpush.android.ups.JPushUPSManager
import cn.jpush.android.ups.UPSRegisterCallBack
import com.evrario.lib.app.BaseApplication
import com.evrario.lib.multithreading.TaskLauncher
import com.evrario.sfmixpush.PushCallback
import com.evrario.sfmixpush.SFDeviceBindUtil
import com.evrario.sfmixpush.modle.CommonConfig
import com.evrario.sfmixpush.modle.PushPlatformConfig
import com.evrario.sfmixpush.network.UserBindTask
import com.evrario.sfmixpush.network.UserUnBindTask
import com.evrario.sfmixpush.utils.Logger

object SFMixPushManager {

  /**
   * This is lateinit, so reading it before init finishes throws
   * UninitializedPropertyAccessException.
   */
  lateinit var callback: PushCallback

  fun init(baseConfig: CommonConfig, platformConfig: PushPlatformConfig, callback: PushCallback) {
    SFDeviceBindUtil.init(BaseApplication.instance, baseConfig)
    when (platformConfig) {
      is PushPlatformConfig.JPush -> {
        val bundle = BaseApplication.instance.packageManager.getApplicationInfo(BaseApplication.instance.packageName, PackageManager.GET_META_DATA)
        val jId = bundle.metaData.getString("JPUSH_APPKEY")
        JPushUPSManager.registerToken(BaseApplication.instance, jId, null, null, UPSRegisterCallBack { tokenResult ->
          if (tokenResult.returnCode != 0) {
            Logger.e("JPush push init failed !")
            return@UPSRegisterCallBack
          }
          SFDeviceBindUtil.bindDevice("3", tokenResult.token)
        })
      }
    }
    this.callback = callback
  }

  /**
   * This only resends an earlier failed bind, and does nothing before a token arrives or after a
   * success.
   */
  fun bindDevice() {
    SFDeviceBindUtil.checkBind()
  }

  fun bindUser(uid: String) {
    // An empty uid is skipped without sending a request.
    if (uid.isEmpty()) {
      return
    }
    TaskLauncher.recorderOf(BaseApplication.instance)
      .launch(
        UserBindTask.Parameters(SFDeviceBindUtil.config.cuid, uid, SFDeviceBindUtil.config.appId),
        UserBindTask::class.java
      ) {

      }
  }

  fun unBindUser(uid: String) {
    if (uid.isEmpty()) {
      return
    }
    TaskLauncher.recorderOf(BaseApplication.instance)
      .launch(
        UserUnBindTask.Parameters(SFDeviceBindUtil.config.cuid, uid, SFDeviceBindUtil.config.appId),
        UserUnBindTask::class.java
      ) {

      }
  }
}
