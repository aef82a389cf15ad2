/*
 * Holds a base URL constant behind a singleton whose private constructor blocks other instances.
 */
package com.evrario.lib.support.websdk.network;

public final class NetworkApis {
    public static final NetworkApis INSTANCE = new NetworkApis();

    public static final String BASE_WMS_URL = "http://10.188.40.129:8097";

    private NetworkApis() {
    }
}
