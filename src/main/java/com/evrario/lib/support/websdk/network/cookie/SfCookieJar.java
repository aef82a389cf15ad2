/*
 * Bridges OkHttp's cookie handling to the Android WebView cookie store. The single shared INSTANCE
 * reads the cookies for each request from SfCookieManagerKt and writes each response cookie back
 * through it, so HTTP calls and WebViews share one cookie set.
 */
package com.evrario.lib.support.websdk.network.cookie;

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
	public List<Cookie> loadForRequest(HttpUrl httpUrl) {
		Intrinsics.checkNotNullParameter(httpUrl, "httpUrl");
		return SfCookieManagerKt.getCookies(httpUrl);
	}

	@Override
	public void saveFromResponse(HttpUrl url, List<Cookie> cookieList) {
		Intrinsics.checkNotNullParameter(url, "url");
		Intrinsics.checkNotNullParameter(cookieList, "cookieList");
		for (Cookie item : cookieList) {
			SfCookieManagerKt.setCookie(item);
		}
	}
}
