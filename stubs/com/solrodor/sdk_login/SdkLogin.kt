/*
 * Stand-in for the in-house sign-in SDK com.solrodor.sdk_login (not served by any registry):
 * only what PassSession calls. get() hands out a service that records the CAS logins asked for.
 */
package com.solrodor.sdk_login

import com.solrodor.sdk_login.service.CasLoginService

object SdkLogin {
    private val services = mutableMapOf<Class<*>, Any>(CasLoginService::class.java to CasLoginService.Recording())

    @Suppress("UNCHECKED_CAST")
    fun <T> get(clazz: Class<T>): T = services[clazz] as? T ?: throw IllegalArgumentException("no service ${clazz.name}")
}
