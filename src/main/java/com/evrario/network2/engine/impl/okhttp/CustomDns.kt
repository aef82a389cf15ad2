/*
 * Resolves host names for the shared OkHttp client. When useHttpDns is on, a host's white-listed
 * literal IPs are turned into addresses and the system resolver's answer is appended after them.
 * When it is off, only the system answer is used. HttpClientManager reports failing routes here:
 * each one is appended to blackList and removed from whiteList.
 */
package com.evrario.network2.engine.impl.okhttp

import android.util.Log
import java.net.InetAddress
import java.util.concurrent.ConcurrentHashMap
import okhttp3.Dns

object CustomDns {
    private var useHttpDns = false

    private var whiteList = ConcurrentHashMap<String, ArrayList<String>>()
    private var blackList = ConcurrentHashMap<String, ArrayList<String>>()

    private val localDnsServer = "180.76.76.76"

    fun lookup(hostname: String): List<InetAddress> {
        return if (useHttpDns) {
            // White-listed addresses come first in the returned list, so the client tries them
            // before the system's addresses.
            resolveAll(hostname, whiteList[hostname] ?: ArrayList()).apply {
                addAll(Dns.SYSTEM.lookup(hostname))
                Log.d("DNS", "getIps:enable:$this")
            }
        } else {
            Log.d("DNS", "getIps:disable(use default)")
            Dns.SYSTEM.lookup(hostname)
        }
    }

    fun addToBlackList(hostname: String, ip: String) {
        // The host's list is created and stored on its first report, and repeated reports append
        // the same IP again.
        val list = blackList[hostname] ?: ArrayList<String>().apply {
            blackList[hostname] = this
        }

        list.add(ip)

        Log.d("DNS", "put to blackList:$hostname:$ip")
    }

    fun removeFromWhiteList(hostname: String, ip: String) {
        val list = whiteList[hostname] ?: return

        list.forEach { item ->
            if (item.contains(ip)) {
                list.remove(item)
                Log.d("DNS", "remove from whiteList:$hostname:$ip")
                return
            }
        }

        Log.d("DNS", "intent to remove but not detected in whiteList:$hostname:$ip")
    }

    /**
     * Throws, like toInetAddress, if any entry is not a dotted four-part number.
     */
    fun resolveAll(hostname: String, ips: List<String>): ArrayList<InetAddress> {
        return ArrayList<InetAddress>().apply {
            ips.forEach {
                add(toInetAddress(hostname, it))
            }
        }
    }

    fun toInetAddress(hostname: String, ip: String): InetAddress {
        val ips = ip.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        // Attaches the given host name to the raw bytes without any lookup.
        return InetAddress.getByAddress(
            hostname,
            byteArrayOf(
                ips[0].toInt().toByte(),
                ips[1].toInt().toByte(),
                ips[2].toInt().toByte(),
                ips[3].toInt().toByte()
            )
        )
    }
}
