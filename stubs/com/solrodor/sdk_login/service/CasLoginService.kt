/*
 * Stand-in for com.solrodor.sdk_login.service.CasLoginService (in-house sign-in SDK, not served):
 * login(casUrl, application) starts the CAS sign-in; here it only records the call.
 */
package com.solrodor.sdk_login.service

import android.app.Application

interface CasLoginService {
    fun login(casUrl: String, application: Application)

    class Recording : CasLoginService {
        val calls = mutableListOf<String>()
        override fun login(casUrl: String, application: Application) {
            calls.add(casUrl)
        }
    }
}
