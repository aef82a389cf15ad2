package com.evrario.uatu2.network.model;

import com.evrario.network.anno.RequestMethod;
import com.evrario.network.anno.RequestMethodEnum;
import com.evrario.network.params.RequestHeaders;
import com.evrario.network.params.SealedRequestParams;
import com.evrario.uatu2.Uatu2;

@RequestMethod(requestMethod = RequestMethodEnum.POST)
public abstract class BaseRequestModel extends SealedRequestParams.AbsRequestParams {
    @Override
    public RequestHeaders getHeaders() {
        return new RequestHeaders();
    }

    @Override
    public String getHost() {
        // The configured collector host; without one, debug builds send to a fixed internal address
        // and other builds to the collector host.
        String host = Uatu2.INSTANCE.getConfig$lib_android_uatu2_release().getCollectorHost();
        if (host != null) return host;
        return Uatu2.INSTANCE.getConfig$lib_android_uatu2_release().isDebug() ? "http://10.188.40.120:8990" : "http://collector.example";
    }

    @Override
    public abstract String getPath();
}
