/*
 * Stand-in for the JPush SDK's cn.jpush.android.ups.JPushUPSManager (not served by any registry):
 * only registerToken, which answers at once with return code 0 and a token made from the app key.
 */
package cn.jpush.android.ups;

import android.content.Context;

public class JPushUPSManager {
    public static void registerToken(Context context, String appKey, String p1, String p2, UPSRegisterCallBack callBack) {
        if (callBack != null) {
            callBack.onResult(new TokenResult(0, "jpush-" + appKey));
        }
    }
}
