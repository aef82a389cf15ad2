package com.evrario.uatu2.network.model;

import c.h.g.d.c_2;
import c.h.g.d.d_2;
import c.h.g.h.a;
import c.h.g.h.b;

import com.evrario.uatu2.Uatu2;

@c_2(requestMethod = d_2.POST)
public abstract class BaseRequestModel extends a {
    @Override
    public b getHeaders() {
        return new b();
    }

    @Override
    public String getHost() {
        // Debug builds send to a fixed internal address and other builds to the collector host.
        return Uatu2.INSTANCE.getConfig$lib_android_uatu2_release().isDebug() ? "http://10.188.40.120:8990" : "http://collector.example";
    }

    @Override
    public abstract String getPath();
}
