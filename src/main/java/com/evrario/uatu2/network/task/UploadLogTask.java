/*
 * Posts a batch of logs as a JSON body to /reaper/log/reap on BaseRequestModel's collector host.
 * It inherits BaseSFTask's cookie jar and status-carrying response type, so extStatus applies to
 * it.
 */
package com.evrario.uatu2.network.task;

import com.evrario.network.anno.RequestMethod;
import com.evrario.network.anno.RequestMethodEnum;
import com.evrario.uatu2.network.model.BaseRequestModel;
import com.evrario.uatu2.network.model.MotherResultModel;

import kotlin.jvm.internal.Intrinsics;

/**
 * POST_JSON replaces the POST declared on BaseRequestModel, so the body comes from getJsonParams.
 */
@RequestMethod(requestMethod = RequestMethodEnum.POST_JSON)
public final class UploadLogTask extends BaseSFTask<UploadLogTask.RequestParam, MotherResultModel<Object>> {

    public static final class RequestParam extends BaseRequestModel {
        private final String logs;

        public RequestParam(String logs) {
            Intrinsics.checkNotNullParameter(logs, "logs");
            this.logs = logs;
        }

        @Override
        public String getJsonParams() {
            // The logs string becomes the request body as is; nothing here encodes or checks it.
            return this.logs;
        }

        @Override
        public String getPath() {
            return "/reaper/log/reap";
        }
    }
}
