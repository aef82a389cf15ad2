/*
 * Contract for supplying the current user's identifier and nickname as strings.
 */
package com.aliyun.emas.apm.user;

import kotlin.Metadata;

@Metadata
public interface UserProvider {
    String getUserId();
    String getUserNick();
}
