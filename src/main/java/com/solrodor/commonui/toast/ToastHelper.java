/*
 * A process-wide singleton that shows short toasts using a custom layout. It cancels the previous
 * toast first, so a new message replaces the old one instead of queuing behind it. The Application
 * context is fetched once, on the first showToast.
 */
package com.solrodor.commonui.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evrario.lib.app.BaseApplication;
import com.solrodor.commonui.CommonUiRes;

/**
 * Toast帮助类
 *
 */

public class ToastHelper {

    /**
     * The running Application, taken on the first showToast; it is passed to Toast.makeText and
     * LayoutInflater.from.
     */
    private static Application appContext;
    /**
     * The last toast shown, kept so the next call can cancel it.
     */
    private Toast toast;
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * INSTANCE is created when SingletonHolder is first loaded, which happens on the first
     * getInstance call.
     */
    public static ToastHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void showToast(String msg) {
        // Cancelling first lets rapid calls replace the message on screen rather than stack up.
        if (toast != null) {
            toast.cancel();
        }
        if (appContext == null) {
            appContext = BaseApplication.Companion.getApplication();
        }
        // Toast.makeText needs a thread with a Looper, normally the main thread. Its default view
        // is then swapped for the inflated layout, which carries the text.
        toast = Toast.makeText(appContext, msg, Toast.LENGTH_SHORT);
        LayoutInflater toastInflate = LayoutInflater.from(appContext);
        View toastView = toastInflate.inflate(CommonUiRes.LayoutRes.toast_layout, null);
        TextView toastText = (TextView) toastView.findViewById(CommonUiRes.IdRes.toast_text);
        toastText.setText(msg);
        toast.setView(toastView);
        toast.show();
    }

    private static class SingletonHolder {
        private static final ToastHelper INSTANCE = new ToastHelper();
    }
}
