/*
 * Static helpers that move cookies between OkHttp Cookie objects and the WebView CookieManager.
 * setCookie stores one cookie, removeCookie clears them all, and getCookies reads the cookie
 * header for a URL's origin and parses it back into Cookie objects. Each write is followed by a
 * CookieSyncManager sync so the change is flushed.
 */
package com.evrario.lib.support.websdk.network.cookie;

import android.app.Application;
import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import kotlin.sequences.SequencesKt;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public final class SfCookieManagerKt {

	public static final void setCookie(Cookie cookie) {
		Intrinsics.checkNotNullParameter(cookie, "cookie");
		CookieSyncManager.createInstance(new Application());
		CookieManager.getInstance().setAcceptCookie(true);
		// Only the name and value are stored, keyed by the cookie's domain. The path, expiry and
		// flags of the OkHttp cookie are not passed on.
		CookieManager.getInstance().setCookie(cookie.domain(), cookie.name() + '=' + cookie.value());
		CookieSyncManager.getInstance().sync();
	}

	public static final void removeCookie(Context context) {
		Intrinsics.checkNotNullParameter(context, "context");
		CookieSyncManager.createInstance(context);
		CookieManager.getInstance().removeAllCookie();
		CookieSyncManager.getInstance().sync();
	}

	public static final List<Cookie> getCookies(HttpUrl httpUrl) {
		Intrinsics.checkNotNullParameter(httpUrl, "httpUrl");
		String url = httpUrl.scheme() + "://" + httpUrl.host();
		CookieManager.getInstance().getCookie(url);
		String cookie = CookieManager.getInstance().getCookie(url);
		// The WebView cookie header is split into its single "name=value" parts
		List<String> rawCookies = cookie == null ? null : StringsKt.split(cookie, new String[]{";"}, false, 0);
		if (rawCookies == null) {
			rawCookies = CollectionsKt.emptyList();
		}
		ArrayList arrayList = new ArrayList();
		Iterator<String> it = rawCookies.iterator();
		while (it.hasNext()) {
			Cookie parsed = Cookie.parse(httpUrl, it.next());
			if (parsed != null) {
				arrayList.add(parsed);
			}
		}
		// The returned list comes from this sequence. CookieParser parses each part against
		// httpUrl, and any part for which Cookie.parse returns null is dropped, so a missing
		// cookie header gives an empty list.
		return SequencesKt.toList(SequencesKt.mapNotNull(CollectionsKt.asSequence(rawCookies), new CookieParser(httpUrl)));
	}

	static final class CookieParser extends Lambda<Cookie> implements Function1<String, Cookie> {
		final HttpUrl httpUrl;

		CookieParser(HttpUrl httpUrl) {
			super(1);
			this.httpUrl = httpUrl;
		}

		@Override
		public final Cookie invoke(String rawCookie) {
			Intrinsics.checkNotNullParameter(rawCookie, "rawCookie");
			return Cookie.parse(httpUrl, rawCookie);
		}
	}
}
