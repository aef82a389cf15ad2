/*
 * A request to the offlineuploadedit endpoint that sends an e_id with a result string. It uses the
 * log library's cookie jar and the offline log manager's host. RequestParam is built directly, or
 * through the mask constructor, where each set bit leaves its field null.
 */
package com.evrario.uatu2.network.task;

import com.evrario.uatu2.manager.Uatu2OfflineLogManager;
import com.evrario.uatu2.network.model.BaseRequestModel;
import com.evrario.uatu2.network.model.OfflineUploadResponse;

import com.evrario.network.request.RequestTask;
import com.evrario.uatu2.network.cookie.SfCookieJar;

import kotlin.jvm.internal.DefaultConstructorMarker;

import okhttp3.CookieJar;

public final class OfflineUploadUpdateTask extends RequestTask<OfflineUploadUpdateTask.RequestParam, OfflineUploadResponse> {
    /**
     * Requests of the log library keep their cookies in the library's own jar.
     */
    @Override
    public CookieJar getCookieJar() {
        return SfCookieJar.INSTANCE;
    }

    public static final class RequestParam extends BaseRequestModel {
        private final String e_id;
        private final String result;

        public RequestParam() {
            // Mask 3 makes both e_id and result null.
            this(null, null, 3, null);
        }

        public RequestParam(String eId, String result) {
            this.e_id = eId;
            this.result = result;
        }

        // Default-argument constructor: each set bit in mask takes the default value
        public RequestParam(String eId, String result, int mask, DefaultConstructorMarker marker) {
            // Bit 1 covers eId and bit 2 covers result.
            this((mask & 1) != 0 ? null : eId, (mask & 2) != 0 ? null : result);
        }

        public final String getE_id() {
            return this.e_id;
        }

        @Override
        public String getHost() {
            // Overrides BaseRequestModel's collector host with the offline log manager's host.
            return Uatu2OfflineLogManager.INSTANCE.getHost();
        }

        @Override
        public String getPath() {
            return "/fox/api/offlineuploadedit";
        }

        public final String getResult() {
            return this.result;
        }
    }
}
