/*
 * Base class for log-library requests whose response is a MotherResultModel with a status code. It
 * fixes the cookie jar to SfCookieJar. It also defines the local error codes that extStatus in
 * BaseSFTaskKt returns when there is no usable response.
 */
package com.evrario.uatu2.network.task;

import com.evrario.uatu2.network.model.BaseRequestModel;
import com.evrario.uatu2.network.model.MotherResultModel;

import com.evrario.network.request.RequestTask;
import com.evrario.uatu2.network.cookie.SfCookieJar;

import kotlin.jvm.internal.DefaultConstructorMarker;

import okhttp3.CookieJar;

public abstract class BaseSFTask<RequestData extends BaseRequestModel, Response extends MotherResultModel<?>> extends RequestTask<RequestData, Response> {
    /**
     * These two codes are 2147483646 and 2147483645, both far from 0, which extStatus treats as
     * success.
     */
    public static final int ERR_DATA_ERROR = Integer.MAX_VALUE - 1;
    public static final int ERR_NET_ERROR = Integer.MAX_VALUE - 2;
    public static final Companion Companion = new Companion(null);

    /**
     * Requests of the log library keep their cookies in the library's own jar.
     */
    @Override
    public CookieJar getCookieJar() {
        return SfCookieJar.INSTANCE;
    }

    /**
     * An empty holder with no members of its own.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
