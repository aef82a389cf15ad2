/*
 * Holds the timeout, interceptors and proxy used for network requests; values can only be set
 * through the Builder, whose build copies its current fields into a new config.
 */
package com.evrario.lib.support.websdk.network

import java.net.Proxy
import okhttp3.Interceptor

/**
 * 网络请求配置文件
 */
class NetworkConfig private constructor() {

    companion object {
        /**
         * 15000 ms, that is 15 seconds.
         */
        const val DefaultTimeOutMills = 15000L
    }

    var timeOutMills: Long = DefaultTimeOutMills
        private set

    /**
     * Null when no interceptors were given.
     */
    var interceptors: List<Interceptor>? = null
        private set

    var proxy: Proxy? = null
        private set

    class Builder {
        private var timeOutMills = DefaultTimeOutMills
        private var interceptors: List<Interceptor>? = null
        private var proxy: Proxy? = null

        fun setTimeOutTime(timeOutMills: Long): Builder {
            this.timeOutMills = timeOutMills
            return this
        }

        /**
         * Replaces any list passed earlier rather than appending to it.
         */
        fun addInterceptors(interceptors: List<Interceptor>): Builder {
            this.interceptors = interceptors
            return this
        }

        fun setProxy(proxy: Proxy): Builder {
            this.proxy = proxy
            return this
        }

        fun build(): NetworkConfig {
            val networkConfig = NetworkConfig()
            networkConfig.timeOutMills = this.timeOutMills
            networkConfig.interceptors = this.interceptors
            networkConfig.proxy = this.proxy
            return networkConfig
        }
    }
}
