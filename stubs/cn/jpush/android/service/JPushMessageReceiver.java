/*
 * Stand-in for the JPush SDK's cn.jpush.android.service.JPushMessageReceiver (not served by any registry):
 * a broadcast receiver that hands what is broadcast to it on as the SDK would. A pass-through message
 * (ACTION_MESSAGE_RECEIVED) goes to onMessage, an opened notification (ACTION_NOTIFICATION_OPENED) to
 * onNotifyMessageOpened; EXTRA_CONTENT carries the message or the notification's content. The other
 * callbacks are the hooks the app's receiver overrides; nothing here calls them.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_CONTENT = "cn.jpush.android.CONTENT";

    @Override
    public void onReceive(Context context, Intent intent) {
        String content = intent.getStringExtra(EXTRA_CONTENT);
        if (ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            onMessage(context, new CustomMessage(content));
        } else if (ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            onNotifyMessageOpened(context, new NotificationMessage(content));
        }
    }

    public void onMessage(Context context, CustomMessage customMessage) {
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
    }

    public void onMultiActionClicked(Context context, Intent intent) {
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
    }

    public void onRegister(Context context, String registrationId) {
    }

    public void onConnected(Context context, boolean connected) {
    }

    public void onCommandResult(Context context, CmdMessage message) {
    }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onNotificationSettingsCheck(Context context, boolean isOn, int source) {
    }
}
