/*
 * Builds and caches the single OkHttpClient the executor uses. getClient creates a provider, gives
 * it the cookie jar, CustomDns (which defers to DnsResolver) and the caller's interceptors, then
 * calls buildClient and stores the result in sharedClient for later callers. buildClient appends a
 * pass-through interceptor and a network interceptor that reports postponed routes to DnsResolver,
 * and it applies timeouts and the per-host limit from NetworkManager.config. The dispatcher and
 * connection pool are created lazily under a lock on the class.
 */
package com.evrario.network.core.okhttp

import android.util.Log
import com.evrario.network.NetworkManager
import java.io.IOException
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

class OkHttpClientProvider private constructor() {
    @Volatile
    private var dispatcher: Dispatcher? = null
    /**
     * Application interceptors, added to the builder in list order, ahead of the pass-through one.
     */
    private val interceptors = ArrayList<Interceptor>()
    private var cookieJar: CookieJar? = null
    private var dns: Dns? = null

    @Volatile
    private var connectionPool: ConnectionPool? = null

    fun buildClient(): OkHttpClient {
        val okHttpClientBuilder = OkHttpClient().newBuilder()
        interceptors.let {
            it.forEach { interceptor ->
                okHttpClientBuilder.addInterceptor(interceptor)
            }
        }
        cookieJar?.let { okHttpClientBuilder.cookieJar(it) }
        dns?.let { okHttpClientBuilder.dns(it) }
        return okHttpClientBuilder
            .addInterceptor(PassThroughInterceptor)
            .addNetworkInterceptor(object : Interceptor {
                @Throws(IOException::class)
                override fun intercept(chain: Interceptor.Chain): Response {
                    // The request proceeds first, so the route bookkeeping below runs after the
                    // response arrives and never alters it.
                    val response = chain.proceed(chain.request())
                    try {
                        val connection = chain.connection()
                        // Reads OkHttp's internal route database for the same pool the client is
                        // given, which tracks routes that failed to connect.
                        val db =
                            Internal.instance.routeDatabase(getConnectionPool())
                        val route = connection!!.route()
                        var routeLog: String? = null
                        try {
                            routeLog = "Route:$route...${!db.shouldPostpone(route)}"
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        // routeLog stays null if building it threw, and the !! then throws into
                        // the outer catch, which skips the blacklist step.
                        Log.d("GI", routeLog!!)
                        // A postponed route is blacklisted and dropped from the whitelist
                        if (db.shouldPostpone(route)) {
                            DnsResolver.addToBlackList(
                                route.socketAddress().address.hostName,
                                route.socketAddress().address.hostAddress
                            )
                            DnsResolver.removeFromWhiteList(
                                route.socketAddress().address.hostName,
                                route.socketAddress().address.hostAddress
                            )
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // Returned even when the bookkeeping above failed, because every exception
                    // there is caught and printed.
                    return response
                }
            })
            .connectTimeout(NetworkManager.config.timeoutMillis, TimeUnit.MILLISECONDS)
            .readTimeout(NetworkManager.config.timeoutMillis, TimeUnit.MILLISECONDS)
            .writeTimeout(NetworkManager.config.timeoutMillis, TimeUnit.MILLISECONDS)
            .dispatcher(getDispatcher().apply {
                // getDispatcher creates the dispatcher if it is missing, so the !! holds here.
                this!!.setMaxRequestsPerHost(NetworkManager.config.maxRequestsPerHost)
            })
            .connectionPool(getConnectionPool()!!)
            .followRedirects(false)
            .build()
    }


    /**
     * Forwards the request unchanged; it sits after the configured interceptors.
     */
    private object PassThroughInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            return chain.proceed(chain.request())
        }
    }

    /**
     * Sends every lookup made by this client through DnsResolver.resolve.
     */
    private object CustomDns : Dns {
        override fun lookup(hostname: String): List<InetAddress> {
            return DnsResolver.resolve(hostname)
        }
    }


    private fun getDispatcher(): Dispatcher? {
        if (dispatcher == null) {
            synchronized(OkHttpClientProvider::class.java) {
                if (dispatcher == null) {
                    dispatcher = Dispatcher()
                }
            }
        }

        return dispatcher
    }

    private fun getConnectionPool(): ConnectionPool? {
        if (connectionPool == null) {
            synchronized(OkHttpClientProvider::class.java) {
                if (connectionPool == null) {
                    // Keeps up to 10 idle connections, each evicted after 3 minutes idle.
                    connectionPool = ConnectionPool(
                        10,
                        3L, TimeUnit.MINUTES
                    )
                }

            }
        }
        return connectionPool
    }

    companion object {
        /**
         * Set by the first getClient call and then returned to every caller.
         */
        private var sharedClient: OkHttpClient? = null

        fun getClient(
            cookieJar: CookieJar?,
            interceptors: List<Interceptor>?
        ): OkHttpClient {
            // The lock is skipped only when a client exists and already carries every requested
            // interceptor; otherwise the lock is taken, but a client is built inside it only when
            // none exists, so a later call with other interceptors still gets the first client.
            if (sharedClient == null || sharedClient!!.interceptors() == null
                || !sharedClient!!.interceptors().containsAll(interceptors ?: emptyList())
            ) {
                synchronized(OkHttpClientProvider::class.java) {
                    if (sharedClient == null) {
                        sharedClient = OkHttpClientProvider()
                            .apply {
                                this.cookieJar = cookieJar
                                this.dns = CustomDns
                                interceptors?.let { this.interceptors.addAll(it) }
                            }
                            .buildClient()
                    }
                }

            }
            return sharedClient!!
        }
    }

}
