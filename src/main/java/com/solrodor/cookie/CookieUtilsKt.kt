/*
 * Keeps cookies in CookieStore and mirrors saved ones into the WebView CookieManager.
 * SharedCookieJar calls these helpers, so OkHttp and WebView see the same cookies.
 */
package com.solrodor.cookie

import android.webkit.CookieManager
import okhttp3.Cookie
import okhttp3.HttpUrl

fun saveCookie(cookie: Cookie) {
    if (cookie.value().isNullOrEmpty()) return
    CookieStore.getInstance().save(cookie)

    // 并同步写入WebView
    val cookieManager = CookieManager.getInstance()
    cookieManager.setAcceptCookie(true)
    // Path is always /, whatever the cookie's own path.
    val cookieString = "${cookie.name()}=${cookie.value()}; Domain=${cookie.domain()}; Path=/"
    cookieManager.setCookie(cookie.domain(), cookieString)
    cookieManager.flush()
}

/**
 * The extension form callers use (cookie.saveCookie()); same as saveCookie(cookie).
 */
@JvmName("saveCookieTo")
fun Cookie.saveCookie() = saveCookie(this)

/**
 * Tries the url's top private domain first (a.example.com gives example.com); if that yields
 * nothing, falls back to every stored cookie matching url, or all of them when url is null.
 */
fun loadCookies(url: HttpUrl?): List<Cookie> {
    val domain = url?.topPrivateDomain()
    val cookies = CookieStore.getInstance().load(domain)
    if (!cookies.isNullOrEmpty()) return cookies
    val all = CookieStore.getInstance().all
    return if (url == null) all else all.filter { it.matches(url) }
}

fun clearCookies() {
    CookieManager.getInstance().removeAllCookies { ignoreResult(it) }
    CookieManager.getInstance().flush()
    CookieStore.getInstance().all.forEach {
        CookieStore.getInstance().remove(it)
    }
}

/**
 * Discards the removeAllCookies result.
 */
private fun ignoreResult(result: Boolean?) {
}
