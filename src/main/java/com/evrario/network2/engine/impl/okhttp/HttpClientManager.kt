/*
 * Builds one shared OkHttpClient from a short-lived manager instance that gathers the cookie jar,
 * a DNS hook into CustomDns and an ordered interceptor list. Application interceptors run in this
 * order: body logging (debuggable builds only), the caller's interceptors, LoggingInterceptor,
 * then passThrough. The network interceptor recordRoute checks each connection's route against the
 * pool's route database and reports postponed routes to CustomDns. Timeouts come from
 * NetworkHolder.config, and redirects are not followed.
 */
package com.evrario.network2.engine.impl.okhttp

import android.util.Log
import com.evrario.network2.DebugConfig
import com.evrario.network2.NetworkHolder
import com.evrario.network2.logging.HttpLoggingInterceptor
import com.evrario.network2.logging.LoggingInterceptor
import java.net.InetAddress
import java.util.concurrent.TimeUnit
import okhttp3.ConnectionPool
import okhttp3.CookieJar
import okhttp3.Dispatcher
import okhttp3.Dns
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.internal.Internal

class HttpClientManager private constructor() {

    companion object {
        private var sharedClient: OkHttpClient? = null

        /**
         * The outer check also fires when the client lacks any requested interceptor. The inner
         * check only builds when no client exists, so the first call's cookie jar and interceptors
         * stay in effect afterwards.
         */
        fun createClient(cookieJar: CookieJar, interceptors: List<Interceptor>?): OkHttpClient {
            if (sharedClient == null || sharedClient?.interceptors()
                    ?.containsAll(interceptors ?: emptyList()) == false
            ) {
                synchronized(HttpClientManager::class.java) {
                    if (sharedClient == null) {
                        HttpClientManager().also {
                            it.cookieJar = cookieJar
                            // Every host lookup made by the client is sent to CustomDns.lookup.
                            it.dns = Dns { host -> resolveHost(host) }
                        }.apply {
                            if (DebugConfig.isDebuggable) {
                                this.interceptors.add(
                                    HttpLoggingInterceptor()
                                        .setLevel(HttpLoggingInterceptor.Level.BODY)
                                )
                            }
                        }.apply {
                            interceptors?.let {
                                this.interceptors.addAll(it)
                            }
                        }.apply {
                            this.interceptors.add(LoggingInterceptor())
                        }.apply {
                            // The client reads this manager's interceptors, cookie jar and DNS at
                            // build time, so all of them must be set before this step.
                            sharedClient = buildClient()
                        }
                    }
                }
            }

            // Non-null here, because the client either existed already or was just assigned under
            // the lock.
            return sharedClient!!
        }

        private fun resolveHost(hostname: String): List<InetAddress> {
            return CustomDns.lookup(hostname)
        }

        private fun passThrough(chain: Interceptor.Chain): Response {
            return chain.proceed(chain.request())
        }

        // Routes that the pool marks as failing get their address black-listed and dropped from the white list
        private fun recordRoute(manager: HttpClientManager, chain: Interceptor.Chain): Response {
            // The request proceeds first, so route bookkeeping never delays or changes the
            // response.
            val response = chain.proceed(chain.request())
            try {
                val call = chain.connection()
                // This is the route database of this manager's own pool, which is the same pool
                // handed to the client in buildClient.
                val routeDatabase =
                    Internal.instance.routeDatabase(manager.getConnectionPool())
                val route = call!!.route()
                Log.d("GI", "Route:$route...${!routeDatabase.shouldPostpone(route)}")
                // shouldPostpone is true for a route that the database has recorded as failed.
                if (routeDatabase.shouldPostpone(route)) {
                    CustomDns.addToBlackList(
                        route.socketAddress().address.hostName,
                        route.socketAddress().address.hostAddress
                    )
                    CustomDns.removeFromWhiteList(
                        route.socketAddress().address.hostName,
                        route.socketAddress().address.hostAddress
                    )
                }
            } catch (e: Exception) {
                // Any failure here, such as a missing connection, is only printed, and the
                // response is still returned.
                e.printStackTrace()
            }
            return response
        }
    }

    /**
     * The order of the list is the order in which the interceptors are added to the client.
     */
    private val interceptors = ArrayList<Interceptor>()

    @Volatile
    private var dispatcher: Dispatcher? = null

    /**
     * The dispatcher and pool are created lazily, once for each manager, by the getters below.
     */
    @Volatile
    private var connectionPool: ConnectionPool? = null

    private var cookieJar: CookieJar? = null

    private var dns: Dns? = null

    /**
     * Starts from a fresh default client's builder and layers this manager's settings on top of
     * it.
     */
    fun buildClient(): OkHttpClient {
        return OkHttpClient().run {
            newBuilder()
        }.also { builder ->
            interceptors.forEach {
                builder.addInterceptor(it)
            }
        }.also { builder ->
            cookieJar?.apply {
                builder.cookieJar(this)
            }
        }.also { builder ->
            dns?.let { builder.dns(it) }
        }.addInterceptor {
            passThrough(it)
        }.addNetworkInterceptor {
            recordRoute(
                this@HttpClientManager,
                it
            )
        }.connectTimeout(
            NetworkHolder.config.timeoutMillis,
            TimeUnit.MILLISECONDS
        )
            .readTimeout(
                NetworkHolder.config.timeoutMillis,
                TimeUnit.MILLISECONDS
            )
            .writeTimeout(
                NetworkHolder.config.timeoutMillis,
                TimeUnit.MILLISECONDS
            ).dispatcher(getDispatcher()).connectionPool(getConnectionPool())
            .followRedirects(false).build()
    }

    /**
     * Double-checked creation under the class lock, so concurrent first calls share one
     * dispatcher.
     */
    private fun getDispatcher(): Dispatcher {
        if (dispatcher == null) {
            synchronized(HttpClientManager::class.java) {
                if (dispatcher == null) {
                    dispatcher =
                        Dispatcher()
                }
            }
        }
        return dispatcher!!
    }

    /**
     * Keeps up to 10 idle connections, each for up to 3 minutes.
     */
    private fun getConnectionPool(): ConnectionPool {
        if (connectionPool == null) {
            synchronized(HttpClientManager::class.java) {
                if (connectionPool == null) {
                    connectionPool =
                        ConnectionPool(10, 3, TimeUnit.MINUTES)
                }
            }
        }
        return connectionPool!!
    }

}
