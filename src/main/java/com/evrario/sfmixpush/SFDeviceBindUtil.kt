/*
 * Sends the push token to the server and records whether that succeeded. init must run first,
 * because buildPostParams reads config. bindDevice stores the platform and token, then launches
 * DeviceBindTask with signed parameters, and only a Success status sets bindSuccess. checkBind
 * resends from the stored values, which lets a failed bind be retried.
 */
package com.evrario.sfmixpush

import android.content.Context
import com.evrario.lib.app.BaseApplication
import com.evrario.lib.multithreading.TaskLauncher
import com.evrario.sfmixpush.modle.CommonConfig
import com.evrario.sfmixpush.network.DeviceBindTask
import com.evrario.sfmixpush.network.SealedTMSEResponseResultStatus
import com.evrario.sfmixpush.utils.MD5

internal object SFDeviceBindUtil {

  lateinit var config: CommonConfig
  lateinit var context: Context
  private var mSdk: String? = null
  private var mToken: String? = null

  /**
   * This is never reset, so after one success checkBind does nothing.
   */
  private var bindSuccess = false

  fun init(context: Context, config: CommonConfig) {
    this.context = context
    this.config = config
  }

  fun bindDevice(platform: String, token: String) {
    this.mSdk = platform
    this.mToken = token
    TaskLauncher.recorderOf(BaseApplication.instance)
      .launch(
        buildPostParams(platform, token),
        DeviceBindTask::class.java
      ) {
      if (it.resultStatus is SealedTMSEResponseResultStatus.Success) {
        bindSuccess = true
      }
    }
  }

  fun checkBind() {
    val sdk = mSdk
    val token = mToken
    if (!bindSuccess && !sdk.isNullOrEmpty() && !token.isNullOrEmpty()) {
      bindDevice(sdk, token)
    }
  }

  /**
   * The "2" and "1" match devicetype=2 and status=1 in the signed string, and appKey goes only
   * into the MD5 hash.
   */
  private fun buildPostParams(sdk: String, token: String): DeviceBindTask.Parameters =
    DeviceBindTask.Parameters(
      config.appId,
      config.cuid,
      "2",
      "1",
      sdk,
      token,
      MD5.toMD5(
        "appid=${config.appId}#cuid=${config.cuid}#devicetype=2#sdk=$sdk#status=1#token=$token#k=${config.appKey}".toByteArray(),
        false
      )
    )
}
