/*
 * Holds a base server address and a request path as string constants, behind a singleton with a
 * private constructor.
 */
package com.evrario.sffood.user.network;

public final class NetworkApis {
    public static final String BASE_HTTP_URL = "http://api.food-service.example";
    public static final String GET_HOME_DATA = "/trade/na/survey";
    public static final NetworkApis INSTANCE = new NetworkApis();

    private NetworkApis() {
    }
}
