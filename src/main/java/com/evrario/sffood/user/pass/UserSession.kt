/*
 * Keeps the login session in step with cookies, push and analytics. Login state is read from
 * PassManager. Logout unbinds push, clears PassManager and all cookies, optionally opens login and
 * posts UiState.Empty. Cookie sync writes the fsUss and ussExtend tokens for a fixed set of
 * domains plus the backend host.
 */
package com.evrario.sffood.user.pass

import android.util.Log
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.solrodor.cookie.saveCookie
import com.evrario.lib.app.BaseApplication
import com.evrario.lib.common.dsl.getCuid
import com.evrario.lib.common.dsl.wrapContext
import com.evrario.lib.eventbus.EventBusHelper
import com.evrario.sffood.user.event.UiState
import com.evrario.sffood.user.lib.network.HostConfig
import com.evrario.sffood.user.lib.pass.PassManager
import com.evrario.sfmixpush.managers.SFMixPushManager
import okhttp3.Cookie
import okhttp3.HttpUrl
import org.json.JSONObject

object UserSession {

    fun isLoggedIn(): Boolean {
        return PassManager.hasFsUss()
    }

    fun navigateToLogin() {
        SFLoginActivity.start(BaseApplication.getInstance())
    }

    fun logout(toLogin: Boolean = true) {

        // Unbinds before PassManager.logout, so the token passed is the one read before logout
        // runs.
        SFMixPushManager.unBindUser(PassManager.token)

        PassManager.logout()

        clearCookies()
        if (toLogin) navigateToLogin()

        EventBusHelper.post(UiState.Empty)
    }

    private fun clearCookies() {
        com.solrodor.cookie.clearCookies()

    }
    fun initCookies(){
        Log.e("initCookies","initcookie")
        this.syncCookies(false)
    }
    fun syncCookies(clear: Boolean) {
        val domains = arrayListOf(
            "portal.example",
            "logistics.example",
            "service.example",
            "partner.example",
        )
        // The backend host from HostConfig gets the cookies too when none of these domains covers
        // it (a server on another host, e.g. 127.0.0.1 in tests); a host under them adds nothing.
        HttpUrl.parse(HostConfig.baseUrl)?.host()?.let { host ->
            if (domains.none { host == it || host.endsWith(".$it") }) domains.add(host)
        }

        if (clear) this.clearCookies()
        // Each domain gets two cookies at path "/" carrying the current PassManager values; with
        // no expiry set, OkHttp builds them as session cookies.
        domains.forEach { domain ->
            Cookie.Builder().let {
                it.domain(domain)
                it.path("/")
                it.name("fsUss")
                it.value(PassManager.fsUss)
                val uss = it.build()

                val b = Cookie.Builder();
                b.domain(domain)
                b.path("/")
                b.name("ussExtend")
                b.value(PassManager.ussExtend)
                val uss_extend = b.build()

                saveCookie(uss)
                saveCookie(uss_extend)
            }
        }

        // Analytics login and the real_user_id super property both use the cuid; any failure here
        // is caught, so the cookies already saved stay in place.
        try {
            SensorsDataAPI.sharedInstance().login(getCuid(wrapContext(BaseApplication.getInstance())))
            val superProperties: JSONObject = JSONObject()

            superProperties.put(
                "real_user_id",
                getCuid(wrapContext(BaseApplication.getInstance()))
            )
            SensorsDataAPI.sharedInstance().registerSuperProperties(superProperties)
        } catch (e: java.lang.Exception) {

        }

    }
}
