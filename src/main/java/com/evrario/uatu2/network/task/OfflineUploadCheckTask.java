/*
 * A request to the offlineuploadcheck endpoint that carries a p_name and a device_id. It is sent
 * with the log library's cookie jar, to the offline log manager's host instead of
 * BaseRequestModel's collector host.
 */
package com.evrario.uatu2.network.task;

import com.evrario.uatu2.manager.Uatu2OfflineLogManager;
import com.evrario.uatu2.network.model.BaseRequestModel;
import com.evrario.uatu2.network.model.OfflineUploadCheckResponseModel;

import com.evrario.network.request.RequestTask;
import com.evrario.uatu2.network.cookie.SfCookieJar;

import kotlin.jvm.internal.DefaultConstructorMarker;

import okhttp3.CookieJar;

public final class OfflineUploadCheckTask extends RequestTask<OfflineUploadCheckTask.RequestParam, OfflineUploadCheckResponseModel> {
    /**
     * Requests of the log library keep their cookies in the library's own jar.
     */
    @Override
    public CookieJar getCookieJar() {
        return SfCookieJar.INSTANCE;
    }

    public static final class RequestParam extends BaseRequestModel {
        private final String device_id;
        private final String p_name;

        public RequestParam() {
            // Mask 3 sets bits 1 and 2, so both fields end up null.
            this(null, null, 3, null);
        }

        public RequestParam(String pName, String deviceId) {
            this.p_name = pName;
            this.device_id = deviceId;
        }

        // Default-argument constructor: each set bit in mask takes the default value
        public RequestParam(String pName, String deviceId, int mask, DefaultConstructorMarker marker) {
            // Bit 1 covers pName and bit 2 covers deviceId; the default for both is null.
            this((mask & 1) != 0 ? null : pName, (mask & 2) != 0 ? null : deviceId);
        }

        public final String getDevice_id() {
            return this.device_id;
        }

        @Override
        public String getHost() {
            // Overrides the collector host, so this request goes to Uatu2OfflineLogManager's host.
            return Uatu2OfflineLogManager.INSTANCE.getHost();
        }

        public final String getP_name() {
            return this.p_name;
        }

        @Override
        public String getPath() {
            return "/fox/api/offlineuploadcheck";
        }
    }
}
