/*
 * Converts between OkHttp cookies and the process-wide Android CookieManager. To read, it builds a
 * scheme-and-host origin, fetches the stored cookie string for it and parses each ';'-separated
 * part against the request URL. To write, it stores one name=value pair under the cookie's domain
 * and then syncs. Because both directions use the CookieManager singleton, any other code that
 * writes there affects what requests send.
 */
package com.evrario.uatu2.network.cookie;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.evrario.uatu2.Uatu2;

import kotlin.sequences.SequencesKt;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public final class SfCookieManagerKt {
    public static final List<Cookie> getCookies(final HttpUrl httpUrl) {
        Intrinsics.checkNotNullParameter(httpUrl, "httpUrl");
        String origin = httpUrl.scheme() + "://" + httpUrl.host();
        CookieManager.getInstance().getCookie(origin);
        String rawCookies = CookieManager.getInstance().getCookie(origin);
        // If nothing is stored for the origin, the cookie string is missing and becomes an empty
        // list, so callers get an empty list rather than null.
        List parts = rawCookies == null ? null : StringsKt.split(rawCookies, new String[]{";"}, false, 0);
        if (parts == null) {
            parts = CollectionsKt.emptyList();
        }
        ArrayList<Cookie> parsedCookies = new ArrayList<>();
        for (String rawCookie : (List<String>) parts) {
            Cookie parsed = Cookie.parse(httpUrl, rawCookie);
            if (parsed != null) {
                parsedCookies.add(parsed);
            }
        }
        // Parse every "name=value" part and drop the ones that fail to parse
        return SequencesKt.toList(SequencesKt.mapNotNull(CollectionsKt.asSequence(parts), new Function1<String, Cookie>() {
            @Override
            public Cookie invoke(String rawCookie) {
                Intrinsics.checkNotNullParameter(rawCookie, "rawCookie");
                return Cookie.parse(httpUrl, rawCookie);
            }
        }));
    }

    public static final void setCookie(Cookie cookie) {
        Intrinsics.checkNotNullParameter(cookie, "cookie");
        // CookieSyncManager.getInstance below fails unless createInstance has already run, so this
        // is called first on every write, with the application context.
        CookieSyncManager.createInstance(Uatu2.INSTANCE.getApplication$lib_android_uatu2_release());
        CookieManager.getInstance().setAcceptCookie(true);
        // Only the name and value are written, keyed by domain; the OkHttp cookie's path, expiry,
        // secure flag and other attributes are not passed to the store.
        CookieManager.getInstance().setCookie(cookie.domain(), cookie.name() + '=' + cookie.value());
        // sync asks the store to persist the cookie that was just set.
        CookieSyncManager.getInstance().sync();
    }
}
