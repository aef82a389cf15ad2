/*
 * Keeps a per-host list of IPv4 addresses learned from an HTTP DNS query and, when enableDns is
 * on, getIps returns them ahead of the system resolver's answers. requestDNS fetches addresses
 * asynchronously and passes them to updateIpList. updateIpList admits only dotted-quad strings
 * that canTrust does not reject. putToBlackList and removeFromWhiteList let callers demote an
 * address after a failed request. Both maps are concurrent, but the ArrayLists inside them are
 * plain lists that are changed from OkHttp callback threads as well as the caller's thread.
 */
package com.evrario.lib.support.websdk.network.core.okhttp

import android.text.TextUtils
import android.util.Log

import java.io.IOException
import java.net.InetAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.regex.Pattern

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Dns
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

object DnsManager {
    private val HTTPDNS_ENTRY2 = "180.76.76.76"

    /**
     * Host of the lookup built in requestDNS; the query goes over plain http with the hostname in
     * the dn parameter.
     */
    private const val HTTP_DNS_ENTRY = "180.76.76.112"

    /**
     * Per-host addresses accepted by updateIpList; getIps turns them into InetAddress entries
     * placed before the system results, and only removeFromWhiteList takes entries out.
     */
    private val dnsIps = ConcurrentHashMap<String, ArrayList<String>>()//dns结果成功缓存
    /**
     * Per-host addresses that canTrust rejects; filled only through putToBlackList and never
     * cleared in this object.
     */
    private val blackListIps =ConcurrentHashMap<String, ArrayList<String>>()//实际请求错误缓存

    /**
     * While false, getIps defers entirely to Dns.SYSTEM and requestDNS returns without any network
     * call.
     */
    var enableDns = false
    set(value) {
        Log.d("DNS","setEnable:"+value)
        field = value
    }

    fun getIps(hostname:String):List<InetAddress>{
        val result:List<InetAddress>
        if(enableDns){
            // Cached addresses go first, so a caller trying addresses in order reaches them before
            // the system answers; an uncached host yields an empty list and only the system
            // results remain.
            val ips = adapter(hostname, dnsIps[hostname] ?: arrayListOf())
            // This lookup runs even when cached addresses exist, so an UnknownHostException from
            // the system resolver still propagates, and an address known to both sources appears
            // twice.
            val systemResult = Dns.SYSTEM.lookup(hostname)
            ips.addAll(systemResult)
            Log.d("DNS","getIps:enable:"+ips)
            result = ips
        }else{
            Log.d("DNS","getIps:disable(use default)")
            result = Dns.SYSTEM.lookup(hostname)
        }
        return result
    }

    @SuppressWarnings("WeakerAccess")
    @Suppress("MemberVisibilityCanBePrivate")
    /*
    对已有的映射进行更新
     */
    fun requestDNS(hostname:String){
        if(!enableDns){
            return
        }
        // A new client is built on every call, with an interceptor that only logs before passing
        // the request on.
        val client = OkHttpClient().newBuilder().addInterceptor { chain -> logAndProceed(chain) }.build()
        val url = HttpUrl.Builder()
                .scheme("http")
                .host(HTTP_DNS_ENTRY)
                .addQueryParameter("dn", hostname)
                .build()
        client.newCall(
                Request.Builder()
                        .url(url)
                        .get()
                        .build()
        )
                .enqueue(object :Callback{
                    // Failures are ignored; the cache keeps whatever it already held.
                    override fun onFailure(call: Call, e: IOException) {
                    }

                    override fun onResponse(call: Call, response: Response) {
                        Log.d("DNS","DNS requestOnRequest:"+response.code())
                        var result: Array<String>? = null
                        if (response.isSuccessful) {
                            try {
                                val body = response.body()!!
                                val s = body.string()
                                Log.d("DNS","DNS body:"+s)
                                result = s.trim().split("\\s+".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                                Log.d("DNS",""+result)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        }
                        if (result != null && result.isNotEmpty()) {
                            updateIpList(hostname,result.toList())
                        } else {
                            Log.d("DNS","no dns result")
                        }
                    }
                })
    }

    /**
     * For a bodiless GET request body() is null, so logging stops at the content-length line and
     * the catch swallows it; the request proceeds either way.
     */
    private fun logAndProceed(chain: Interceptor.Chain) :Response {
        val request = chain.request()
        try {
            Log.d("DNSHttpClient", "Request:"+request)
            Log.d("DNSHttpClient", "ContentLength:"+request.body()!!.contentLength())
            Log.d("DNSHttpClient", "ContentType:"+request.body()!!.contentType()!!)

            Log.d("DNSHttpClient", "Headers:"+request.headers())
        }catch (e:java.lang.Exception){

        }
        return chain.proceed(request)
    }

    /*
    各种校验
     */
    fun updateIpList(hostname:String,newIps:List<String>){
        Log.d("DNS","updateIpList:"+newIps)
        // The first time a host is seen, an empty list is created and registered in the map, so
        // later calls append to that same list instance.
        val ips = dnsIps[hostname] ?: arrayListOf<String>().apply { dnsIps[hostname] = this }

        // Each candidate must look like a dotted quad and pass canTrust; addresses already cached
        // are skipped, so the list keeps first-seen order.
        newIps.forEach { ip->
            if(isIp(ip)){
                if(!canTrust(hostname,ip)){
                    return@forEach
                }
                if(!ips.contains(ip)){
                    ips.add(ip)
                }
            }
        }
    }

    /**
     * Returns false only when ip is already blacklisted for the host; in that case it also appends
     * ip to the blacklist again and drops it from the cached list.
     */
    fun canTrust(hostname: String,ip:String):Boolean{
        if(blackListIps.containsKey(hostname)){
            val badIps = blackListIps[hostname]
            if (badIps !=null && badIps.isNotEmpty() && badIps.contains(ip)){
                Log.d("DNS",hostname+":"+ip+":can NOT TRUST!,blacklist hit")
                putToBlackList(hostname,ip)
                removeFromWhiteList(hostname,ip)
                return false
            }
        }
        return true
    }

    fun putToBlackList(hostname:String,ip:String){
        (blackListIps[hostname] ?: arrayListOf<String>().apply { blackListIps[hostname] = this }).add(ip)
        Log.d("DNS","put to blackList:"+hostname+":"+ip)
    }

    /**
     * Removes at most one cached entry whose text contains ip; returning right after remove ends
     * the iteration over the list being modified.
     */
    fun removeFromWhiteList(hostname:String,ip:String){
        val list =  dnsIps[hostname]?: return
        list.forEach { result->
            if(result.contains(ip)){
                list.remove(result)
                Log.d("DNS","remove from whiteList:"+hostname+":"+ip)
                return
            }
        }
        Log.d("DNS","intent to remove but not detected in whiteList:"+hostname+":"+ip)
    }

    /*
    拼出InetAddress 适配okhttp requestDns
     */
    fun adapter(hostname:String,ips:List<String>):ArrayList<InetAddress>{
        val result = ArrayList<InetAddress>()
        for (ip in ips) {
            result.add(adapter(hostname,ip))
        }
        return result
    }

    /**
     * Each of the four octets is narrowed to a byte, so 200 becomes -56, which getByAddress reads
     * as the same bit pattern; no lookup is done for the attached hostname. Fewer than four parts
     * throws IndexOutOfBoundsException and a non-numeric part throws NumberFormatException.
     */
    fun adapter(hostname: String, ip: String):InetAddress{
        val ipStrs = ip.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val address = byteArrayOf(ipStrs[0].toInt().toByte(),
                ipStrs[1].toInt().toByte(),
                ipStrs[2].toInt().toByte(),
                ipStrs[3].toInt().toByte())
        return InetAddress.getByAddress(hostname, address)
    }


    /**
     * Checks only the shape of the string, four runs of digits joined by dots, with no per-octet
     * range.
     */
    private fun isIp(s:String):Boolean{
        if(TextUtils.isEmpty(s)){
            return false
        }
        val pattern = Pattern.compile("^[0-9]*\\.[0-9]*\\.[0-9]*\\.[0-9]*\$")
        val matcher = pattern.matcher(s)
        return matcher.find()
    }
}
