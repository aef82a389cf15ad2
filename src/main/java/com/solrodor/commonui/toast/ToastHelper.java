package com.solrodor.commonui.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.solrodor.commonui.CommonUiRes;

/**
 * Toast帮助类
 *
 */

public class ToastHelper {

    /**
     * This stays null until something assigns it; showToast passes it straight to Toast.makeText
     * and LayoutInflater.from.
     */
    private static Application appContext;
    private Toast toast;
    private Handler handler = new Handler(Looper.getMainLooper());

    public static ToastHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void showToast(String msg) {
        if (toast != null) {
            toast.cancel();
        }
        // A new Toast is built on every call and the earlier one is cancelled first, so quick
        // repeated messages replace each other instead of queueing up.
        toast = Toast.makeText(appContext, msg, Toast.LENGTH_SHORT);
        LayoutInflater toastInflate = LayoutInflater.from(appContext);
        View toastView = toastInflate.inflate(CommonUiRes.LayoutRes.toast_layout, null);
        TextView toastText = (TextView) toastView.findViewById(CommonUiRes.IdRes.toast_text);
        toastText.setText(msg);
        toast.setView(toastView);
        toast.show();
    }

    /**
     * The holder class is loaded only on first use, so the single instance is created lazily and
     * thread-safely without locking.
     */
    private static class SingletonHolder {
        private static final ToastHelper INSTANCE = new ToastHelper();
    }
}
