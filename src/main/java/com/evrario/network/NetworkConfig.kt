/*
 * Holds the network settings: a connection timeout of 15000 ms by default, the interceptors, a
 * retry count and a per-host request limit. Instances come only from Builder.build, which copies
 * the builder's timeout, interceptors and retries, while maxRequestsPerHost keeps its default of
 * 5.
 */
package com.evrario.network

import okhttp3.Interceptor

/**
 * 网络框架配置类
 */
class NetworkConfig private constructor() {

    companion object {

    }

    /**
     * 连接超时
     */
    var timeoutMillis: Long = 15000L

    /**
     * 拦截器
     */
    var interceptors: List<Interceptor>? = null

    /**
     * 最大重连接数
     */
    var maxRetries: Int = 5

    /**
     * 每个主机的最大并发请求数（OkHttp 的默认值）
     */
    var maxRequestsPerHost: Int = 5

    class Builder {

        /**
         * 连接超时
         */
        private var timeoutMillis: Long = 15000L

        /**
         * 拦截器
         */
        private var interceptors: List<Interceptor>? = null

        /**
         * 最大重连接数
         */
        private var maxRetries: Int = 5

        fun build(): NetworkConfig {

            val config = NetworkConfig()
            config.timeoutMillis = timeoutMillis
            config.interceptors = interceptors
            config.maxRetries = maxRetries

            return config
        }

    }

}
