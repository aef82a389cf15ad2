package com.aliyun.emas.apm.user;

import kotlin.j;

@j
public interface UserProvider {
    /**
     * Callers read the id and the nick through separate calls, so an implementation should return
     * a matching pair.
     */
    String getUserId();
    String getUserNick();
}
