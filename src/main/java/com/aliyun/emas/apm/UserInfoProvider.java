/*
 * Singleton holding the current user id and nick, which ApmCore reads when it builds each report's
 * user object.
 */
package com.aliyun.emas.apm;

import com.aliyun.emas.apm.user.UserProvider;

public final class UserInfoProvider implements UserProvider {

    public static final UserInfoProvider INSTANCE = new UserInfoProvider();

    /**
     * Static fields, so every reference to INSTANCE sees the last values set; both stay null until
     * a setter is called.
     */
    private static String userNick;
    private static String userId;

    private UserInfoProvider() {
    }

    public final void setUserId(String id) {
        userId = id;
    }

    public final void setUserNick(String nick) {
        userNick = nick;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public String getUserNick() {
        return userNick;
    }

}
