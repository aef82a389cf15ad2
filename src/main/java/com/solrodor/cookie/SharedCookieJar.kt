/*
 * OkHttp cookie jar that routes response cookies through saveCookie and request lookups through
 * loadCookies.
 */
package com.solrodor.cookie

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

object SharedCookieJar : CookieJar {

    override fun saveFromResponse(url: HttpUrl, cookieList: List<Cookie>) {
        for (cookie in cookieList) {
            saveCookie(cookie)
        }
    }

    override fun loadForRequest(httpUrl: HttpUrl): List<Cookie> {
        return loadCookies(httpUrl)
    }
}
