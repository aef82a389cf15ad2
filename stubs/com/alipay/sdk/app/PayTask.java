/*
 * Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask, which no registry serves. No payment
 * is made: payV2 answers "6001" (the user left without paying) unless a test has set another
 * answer with setNextAnswer, which is used once.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static Map<String, String> nextAnswer;

    public PayTask(Activity activity) {
    }

    /** For tests only: the answer the next payV2 gives. */
    public static synchronized void setNextAnswer(Map<String, String> answer) {
        nextAnswer = answer;
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        synchronized (PayTask.class) {
            if (nextAnswer != null) {
                Map<String, String> answer = nextAnswer;
                nextAnswer = null;
                return answer;
            }
        }
        Map<String, String> unpaid = new HashMap<>();
        unpaid.put("resultStatus", "6001");
        unpaid.put("result", "");
        unpaid.put("memo", "用户中途取消");
        return unpaid;
    }

    public String getVersion() {
        // Alipay answers its SDK version here. This fixed text is no version number.
        return "stand-in";
    }
}
