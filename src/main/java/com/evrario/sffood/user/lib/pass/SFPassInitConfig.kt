/*
 * Pass init settings; passUrl, platform, cuid and the UI builder have no defaults, channel
 * defaults to android.
 */
package com.evrario.sffood.user.lib.pass

data class SFPassInitConfig(val passUrl: String, val casConfig: CasConfig? = null, val platform: String, val cuid: String,
    val passUIConfigBuilder: PassUIConfigBuilder, val appId: String = "",
    val enableTwoFactor: Boolean = false, val channel: String = "android")
