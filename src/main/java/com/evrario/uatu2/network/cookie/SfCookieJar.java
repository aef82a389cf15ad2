/*
 * Connects OkHttp's cookie handling to the Android CookieManager store through one shared
 * instance. Cookies that a response sets are written one at a time through SfCookieManagerKt. Each
 * request reads its cookies back from that same store.
 */
package com.evrario.uatu2.network.cookie;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public final class SfCookieJar implements CookieJar {
    public static final SfCookieJar INSTANCE = new SfCookieJar();

    private SfCookieJar() {
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookieList) {
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(cookieList, "cookieList");
        // Each cookie is stored separately, so an empty list writes nothing.
        for (Cookie cookie : cookieList) {
            SfCookieManagerKt.setCookie(cookie);
        }
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl httpUrl) {
        Intrinsics.checkNotNullParameter(httpUrl, "httpUrl");
        // The lookup is keyed by scheme and host only, so every path on a host gets the same
        // cookies.
        return SfCookieManagerKt.getCookies(httpUrl);
    }
}
