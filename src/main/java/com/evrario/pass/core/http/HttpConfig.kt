/*
 * Holds shared endpoints that callers may reassign, plus the millisecond timeouts HttpRequestTask
 * sets on every connection.
 */
package com.evrario.pass.core.http

class HttpConfig {

    companion object {

        @JvmStatic
        var baseUrl = "http://203.0.113.10:80"

        @JvmStatic
        var casUrl = "https://cas.example/cas"

        private val psmUrl = "https://psm.example"

        @JvmStatic
        val readTimeout = 10000

        @JvmStatic
        val connectTimeout = 15000
    }
}
