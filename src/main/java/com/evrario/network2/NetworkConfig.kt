/*
 * Holds the request timeout, the extra interceptors and the cookie jar used for the shared client.
 * The private constructor means a config can only come from Builder. Its defaults are a 15 000 ms
 * timeout, no interceptors and no cookies.
 */
package com.evrario.network2

import okhttp3.CookieJar
import okhttp3.Interceptor

class NetworkConfig private constructor() {
    class Builder {
        private var timeoutMillis: Long = 15 * 1000L

        private var interceptors: List<Interceptor>? = null

        private var cookieJar: CookieJar = CookieJar.NO_COOKIES

        /**
         * Copies the builder's three values onto a new config, so any later change to the builder
         * does not reach configs that were already built.
         */
        fun build(): NetworkConfig {
            val config = NetworkConfig()
            config.timeoutMillis = timeoutMillis
            config.interceptors = interceptors
            config.cookieJar = cookieJar
            return config
        }
    }

    companion object

    var timeoutMillis: Long = 15 * 1000L

    var interceptors: List<Interceptor>? = null

    var cookieJar: CookieJar = CookieJar.NO_COOKIES
}
