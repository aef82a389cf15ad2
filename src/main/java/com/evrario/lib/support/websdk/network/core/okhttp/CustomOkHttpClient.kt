package com.evrario.lib.support.websdk.network.core.okhttp

import com.evrario.lib.support.websdk.network.WebTaskManager
import java.util.concurrent.TimeUnit
import okhttp3.CookieJar
import okhttp3.Interceptor
import okhttp3.OkHttpClient

/**
 * OkHttp clients of the web SDK: all share one connection pool and dispatcher; each call gets the
 * task's cookie jar, the given interceptors and WebTaskManager.config's timeout and proxy.
 */
object CustomOkHttpClient {
    /**
     * Every client is built from this one base through newBuilder, which is what keeps the
     * connection pool and dispatcher shared.
     */
    private val base by lazy { OkHttpClient() }

    fun getInstance(cookieJar: CookieJar, interceptors: List<Interceptor>?): OkHttpClient {
        // Config is read on each call, so a changed timeout or proxy applies only to clients built
        // afterwards.
        val config = WebTaskManager.config
        return base.newBuilder().apply {
            cookieJar(cookieJar)
            interceptors?.forEach { addInterceptor(it) }
            connectTimeout(config.timeOutMills, TimeUnit.MILLISECONDS)
            readTimeout(config.timeOutMills, TimeUnit.MILLISECONDS)
            writeTimeout(config.timeOutMills, TimeUnit.MILLISECONDS)
            // With no proxy configured, OkHttp's default proxy selection stays in force.
            config.proxy?.let { proxy(it) }
        }.build()
    }
}
