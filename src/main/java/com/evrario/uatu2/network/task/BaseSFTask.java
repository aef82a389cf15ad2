package com.evrario.uatu2.network.task;

import com.evrario.uatu2.network.model.BaseRequestModel;
import com.evrario.uatu2.network.model.MotherResultModel;

import d.y.d.h;

public abstract class BaseSFTask<RequestData extends BaseRequestModel, Response extends MotherResultModel<?>> extends c.h.g.i.a<RequestData, Response> {
    /**
     * Local error codes sit just below Integer.MAX_VALUE so they stay apart from server status
     * codes.
     */
    public static final int ERR_DATA_ERROR = Integer.MAX_VALUE - 1;
    public static final int ERR_NET_ERROR = Integer.MAX_VALUE - 2;
    /**
     * The Companion holds no state; the constructor taking a marker only forwards to the private
     * one.
     */
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(h marker) {
            this();
        }
    }
}
