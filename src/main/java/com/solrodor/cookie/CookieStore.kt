package com.solrodor.cookie

import okhttp3.Cookie
import okhttp3.HttpUrl

/**
 * The app's cookies, kept in memory for the process and grouped by the top private domain of each
 * cookie's domain (e.g. "portal.example"; an IP address or a bare host is its own key).
 * A cookie replaces a stored one with the same name, domain and path; an expired one removes it.
 * The session cookies are written back at start from the app's own store (UserSession.initCookies).
 */
class CookieStore private constructor() {

    private val byDomain = LinkedHashMap<String, MutableList<Cookie>>()

    /**
     * keyOf("a.b.example.com") is "example.com", so a cookie for b.example.com and a request to
     * a.example.com meet under one key.
     */
    companion object {
        private val INSTANCE = CookieStore()

        @JvmStatic
        fun getInstance(): CookieStore = INSTANCE

        /** The key a cookie domain or request host is stored under. */
        fun keyOf(host: String): String =
            HttpUrl.parse("http://$host/")?.topPrivateDomain() ?: host
    }

    @Synchronized
    fun save(cookie: Cookie) {
        val list = byDomain.getOrPut(keyOf(cookie.domain())) { mutableListOf() }
        // Name, domain and path identify a cookie. The stored one is dropped first, so a newer
        // value or an expiry takes its place.
        list.removeAll { it.name() == cookie.name() && it.domain() == cookie.domain() && it.path() == cookie.path() }
        // A cookie without Expires or Max-Age carries OkHttp's far-future expiresAt, so it is
        // kept. A past expiry, as servers send to delete, only removes.
        if (cookie.expiresAt() > System.currentTimeMillis()) list.add(cookie)
    }

    /**
     * The live cookies stored under this domain key; empty for a null or unknown key.
     */
    @Synchronized
    fun load(domain: String?): List<Cookie> {
        if (domain == null) return emptyList()
        // Matching is by key only. Cookies of every subdomain and path under it are returned, with
        // no check of host, path or secure flag.
        val list = byDomain[keyOf(domain)] ?: return emptyList()
        // Expired cookies are pruned here as a side effect; all filters them out but leaves them
        // stored.
        list.removeAll { it.expiresAt() <= System.currentTimeMillis() }
        // A copy, so callers iterate outside the lock and cannot change the stored list.
        return list.toList()
    }

    @Synchronized
    fun remove(cookie: Cookie) {
        // An unknown key does nothing. An emptied list stays in the map.
        byDomain[keyOf(cookie.domain())]?.removeAll {
            it.name() == cookie.name() && it.domain() == cookie.domain() && it.path() == cookie.path()
        }
    }

    /** Every live cookie, of all domains. */
    val all: List<Cookie>
        @Synchronized get() {
            val now = System.currentTimeMillis()
            return byDomain.values.flatten().filter { it.expiresAt() > now }
        }

    /** The same as [all], under the name the web container reads. */
    val allCookies: List<Cookie> get() = all
}
