/*
 * Resolves host names for the OkHttp client and keeps per-host IP lists. When enabled, resolve
 * turns the host's whitelisted IP strings into addresses and appends the system lookup results;
 * otherwise it returns the system lookup alone. The network interceptor in OkHttpClientProvider
 * passes postponed routes to addToBlackList and removeFromWhiteList. Both maps are concurrent, but
 * the lists they hold are plain ArrayLists.
 */
package com.evrario.network.core.okhttp

import android.util.Log
import java.net.InetAddress
import java.util.concurrent.ConcurrentHashMap
import okhttp3.Dns

object DnsResolver {
    /**
     * Chooses resolve's branch; while false, whitelist entries are ignored and only the system
     * resolver answers.
     */
    private var enabled: Boolean = false
    private val whiteList = ConcurrentHashMap<String, ArrayList<String>>()
    private val blackList = ConcurrentHashMap<String, ArrayList<String>>()
    private val defaultDnsServer = "180.76.76.76"
    fun resolve(hostname: String): List<InetAddress> {
        return if (enabled) {
            val r = toAddresses(hostname, whiteList[hostname] ?: arrayListOf())
                .apply {
                    this.addAll(
                        Dns.SYSTEM.lookup(hostname)
                    )
                }.apply {
                    Log.d("DNS", "getIps:enable:$this")
                }
            r
        } else {
            Log.d("DNS", "getIps:disable(use default)")
            Dns.SYSTEM.lookup(hostname)
        }
    }

    /**
     * Creates the host's list on first use and then appends the IP; the same IP can be appended
     * more than once.
     */
    fun addToBlackList(hostname: String, ip: String) {
        blackList[hostname].let {
            if (it == null) {
                arrayListOf<String>().let {
                    blackList[hostname] = it
                    it
                }
            } else {
                it
            }
        }.add(ip)
        Log.d("DNS", "put to blackList:$hostname:$ip")
    }

    fun removeFromWhiteList(hostname: String, ip: String) {
        whiteList[hostname]?.apply {
            forEach {
                // Removes the first entry that contains ip as a substring and returns at once, so
                // the loop never goes on over the changed list.
                if (it.contains(ip)) {
                    this.remove(it)
                    Log.d("DNS", "remove from whiteList:$hostname:$ip")
                    return
                }
            }
            Log.d("DNS", "intent to remove but not detected in whiteList:$hostname:$ip")
        }

    }

    fun toAddresses(hostname: String, ips: List<String>): ArrayList<InetAddress> {
        val addresses = arrayListOf<InetAddress>()
        ips.forEach {
            addresses.add(buildAddress(hostname, it))
        }
        return addresses
    }

    fun buildAddress(hostname: String, ip: String): InetAddress {
        return InetAddress.getByAddress(
            hostname,
            ip.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                .let {
                    byteArrayOf(
                        it[0].toInt().toByte(),
                        it[1].toInt().toByte(),
                        it[2].toInt().toByte(),
                        it[3].toInt().toByte()
                    )
                })
    }
}
