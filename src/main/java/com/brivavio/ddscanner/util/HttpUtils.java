package com.brivavio.ddscanner.util;

import android.content.Context;

import com.brivavio.ddscanner.activate.Constant;
import com.brivavio.ddscanner.activate.DetailData;
import com.brivavio.ddscanner.activate.HttpHelper;
import com.brivavio.ddscanner.activate.Result;
import com.brivavio.ddscanner.activate.Utility;
import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpUtils {

    /** Points activation at another licence server (e.g. this machine's stand-in); Constant.ACTIVATE_CODE_POST without it. */
    public static final String ACTIVATE_URL_SETTING = "ddscanner.activate.url";

    /**
     * Asks the licence server to activate this device. On success the licence it sends is stored
     * (Utility.writeLicenseInfo); the answer is one of Constant's ACTIVATE_SUCCESS, ACTIVATE_FAILED
     * (refused) or SERVER_PROBLEM (no or unreadable answer).
     */
    public static int activate(Context context) {
        LogUtils.trace();
        try {
            Map<String, String> params = new LinkedHashMap<>();
            params.put("client_id", Constant.CLIENT_ID);
            params.put("device_info", Utility.getDeviceInfo(context));
            params.put("device_id", Utility.getDeviceId());
            params.put("package_name", Utility.getPackageName(context));
            params.put("model", Utility.getModel(context));
            params.put("engine", Utility.appEngine(context));
            HttpHelper helper = new HttpHelper();
            helper.setCharsetToEncode("utf-8");
            String reply = helper.doPost(System.getProperty(ACTIVATE_URL_SETTING, Constant.ACTIVATE_CODE_POST), params);
            Result result = new Gson().fromJson(reply, Result.class);
            if (result == null || result.getData() == null) {
                LogUtils.e("activate: no answer from the licence server");
                return Constant.SERVER_PROBLEM;
            }
            DetailData data = result.getData();
            if (data.isSuccess()) {
                Utility.writeLicenseInfo(context, data.getMsg());
                return Constant.ACTIVATE_SUCCESS;
            }
            LogUtils.e("activate refused: " + data.getCode() + " " + data.getMsg());
            return Constant.ACTIVATE_FAILED;
        } catch (Exception e) {
            LogUtils.e(e);
            return Constant.SERVER_PROBLEM;
        }
    }
}
