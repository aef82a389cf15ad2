/*
 * A request to the offlineupload endpoint that reports a file URL together with device and app
 * details. It uses the log library's cookie jar and goes to the offline log manager's host.
 * RequestParam holds eleven string fields. Its mask constructor fills unset fields from the device
 * and app when the object is built, so those values are captured once per request object.
 */
package com.evrario.uatu2.network.task;

import android.os.Build;

import com.evrario.lib.common.dsl.ContextExtKtKt;
import com.evrario.lib.common.dsl.CuidExtKtKt;
import com.evrario.uatu2.Uatu2;
import com.evrario.uatu2.helper.Uatu2CommonUtil;
import com.evrario.uatu2.manager.Uatu2OfflineLogManager;
import com.evrario.uatu2.network.model.BaseRequestModel;
import com.evrario.uatu2.network.model.OfflineUploadResponse;

import com.evrario.network.request.RequestTask;
import com.evrario.uatu2.network.cookie.SfCookieJar;

import kotlin.jvm.internal.DefaultConstructorMarker;

import okhttp3.CookieJar;

public final class OfflineUploadTask extends RequestTask<OfflineUploadTask.RequestParam, OfflineUploadResponse> {
    /**
     * Requests of the log library keep their cookies in the library's own jar.
     */
    @Override
    public CookieJar getCookieJar() {
        return SfCookieJar.INSTANCE;
    }

    public static final class RequestParam extends BaseRequestModel {
        private final String brand;
        private final String device_id;
        private final String e_id;
        private final String file_url;
        private final String ip;
        private final String lat;
        private final String lng;
        private final String model;
        private final String os;
        private final String platform;
        private final String version;

        /**
         * Stores every value exactly as passed, nulls included; defaults apply only through the
         * mask constructor.
         */
        public RequestParam(String e_id, String device_id, String version, String platform, String brand, String model, String os, String lng, String lat, String ip, String file_url) {
            this.e_id = e_id;
            this.device_id = device_id;
            this.version = version;
            this.platform = platform;
            this.brand = brand;
            this.model = model;
            this.os = os;
            this.lng = lng;
            this.lat = lat;
            this.ip = ip;
            this.file_url = file_url;
        }

        // Default-argument constructor: each set bit in mask takes the default value
        public RequestParam(String eId, String deviceId, String version, String platform, String brand, String model, String os, String lng, String lat, String ip, String fileUrl, int mask, DefaultConstructorMarker marker) {
            // Bit map: 1 is e_id (null), 2 is device_id (the app's cuid), 4 is version (the app
            // version name), 8 is platform ("1"), 16, 32 and 64 are brand, model and os (Build
            // values), 128 and 256 are lng and lat (empty), and 512 is ip (from Uatu2CommonUtil).
            // fileUrl has no bit and is always taken as passed. For example, mask 1022 sets bits 2
            // through 512, so it keeps the given eId and fileUrl and fills the other nine from
            // defaults. The lat test is written the other way round but behaves like the rest.
            this((mask & 1) != 0 ? null : eId,
                    (mask & 2) != 0 ? CuidExtKtKt.getCuid(ContextExtKtKt.sf(Uatu2.INSTANCE.getApplication$lib_android_uatu2_release())) : deviceId,
                    (mask & 4) != 0 ? Uatu2CommonUtil.INSTANCE.getAppVersionName$lib_android_uatu2_release() : version,
                    (mask & 8) != 0 ? "1" : platform,
                    (mask & 16) != 0 ? Build.BRAND : brand, (mask & 32) != 0 ? Build.MODEL : model,
                    (mask & 64) != 0 ? Build.VERSION.RELEASE : os,
                    (mask & 128) != 0 ? "" : lng, (mask & 256) == 0 ? lat : "",
                    (mask & 512) != 0 ? Uatu2CommonUtil.INSTANCE.getIp$lib_android_uatu2_release() : ip,
                    fileUrl);
        }

        public final String getBrand() {
            return this.brand;
        }

        public final String getDevice_id() {
            return this.device_id;
        }

        public final String getE_id() {
            return this.e_id;
        }

        public final String getFile_url() {
            return this.file_url;
        }

        @Override
        public String getHost() {
            // Sent to the offline log manager's host rather than BaseRequestModel's collector
            // host.
            return Uatu2OfflineLogManager.INSTANCE.getHost();
        }

        public final String getIp() {
            return this.ip;
        }

        public final String getLat() {
            return this.lat;
        }

        public final String getLng() {
            return this.lng;
        }

        public final String getModel() {
            return this.model;
        }

        public final String getOs() {
            return this.os;
        }

        @Override
        public String getPath() {
            // This path is appended to the host returned above.
            return "/fox/api/offlineupload";
        }

        public final String getPlatform() {
            return this.platform;
        }

        public final String getVersion() {
            return this.version;
        }
    }
}
