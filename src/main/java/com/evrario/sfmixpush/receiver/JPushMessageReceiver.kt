/*
 * Receives JPush SDK callbacks and forwards two of them to the app through
 * SFMixPushManager.callback. Pass-through custom messages go to onTextMessage, and opened
 * notifications go to onNotificationClick, both after parsing with Message.fromJson. Every other
 * callback only logs or defers to the superclass. Notification button clicks are logged according
 * to the action extra they carry.
 */
package com.evrario.sfmixpush.receiver

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import cn.jpush.android.api.CmdMessage
import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.JPushMessage
import cn.jpush.android.api.NotificationMessage
import com.evrario.sfmixpush.managers.SFMixPushManager
import com.evrario.sfmixpush.modle.Message

class JPushMessageReceiver : cn.jpush.android.service.JPushMessageReceiver() {

    companion object {
        private const val TAG = "JIGUANG-JPush"
    }

    /**
     * Logs the raw message, then hands it to processCustomMessage, which decides whether the app
     * sees it.
     */
    override fun onMessage(context: Context, customMessage: CustomMessage) {
        Log.e(TAG, "[onMessage] $customMessage")
        processCustomMessage(context, customMessage)
    }

    override fun onNotifyMessageOpened(context: Context, message: NotificationMessage) {
        Log.e(TAG, "[onNotifyMessageOpened] $message")
        processNotifyMessageOpened(context, message)
    }

    override fun onMultiActionClicked(context: Context, intent: Intent) {
        Log.e(TAG, "[onMultiActionClicked] 用户点击了通知栏按钮")
        // The button's identity comes from this SDK extra key; a missing key yields null, which
        // returns early below.
        val nActionExtra = intent.getExtras()!!.getString("cn.jpush.android.NOTIFIACATION_ACTION_EXTRA")

        //开发者根据不同 Action 携带的 extras 来区分不同的点击行为
        if (null == nActionExtra) {
            Log.d(TAG, "ACTION_NOTIFICATION_CLICK_ACTION nActionExtra is null")
            return
        }
        // Only three extra values are told apart, and each branch just logs, so no button click
        // reaches the app callback.
        when (nActionExtra) {
            "my_extra1" -> Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮一")
            "my_extra2" -> Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮二")
            "my_extra3" -> Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮三")
            else -> Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮未定义")
        }
    }

    /**
     * Arrival is logged only; the app is notified when the user opens the notification, not when
     * it arrives.
     */
    override fun onNotifyMessageArrived(context: Context, message: NotificationMessage) {
        Log.e(TAG, "[onNotifyMessageArrived] $message")
    }

    override fun onNotifyMessageDismiss(context: Context?, message: NotificationMessage?) {
        Log.e(TAG, "[onNotifyMessageDismiss] ${message!!}")
    }

    override fun onRegister(context: Context?, s: String?) {
        Log.e(TAG, "[onRegister] ${s!!}")
    }

    override fun onConnected(context: Context?, b: Boolean) {
        Log.e(TAG, "[onConnected] $b")
    }

    override fun onCommandResult(context: Context?, message: CmdMessage?) {
        Log.e(TAG, "[onCommandResult] ${message!!}")
    }

    override fun onTagOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        // Tag, alias and mobile-number results are passed straight to the SDK defaults with no
        // app-side handling.
        super.onTagOperatorResult(context, jPushMessage)
    }

    override fun onCheckTagOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        super.onCheckTagOperatorResult(context, jPushMessage)
    }

    override fun onAliasOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        super.onAliasOperatorResult(context, jPushMessage)
    }

    override fun onMobileNumberOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        super.onMobileNumberOperatorResult(context, jPushMessage)
    }


    /**
     * 透传消息
     */
    private fun processCustomMessage(context: Context, message: CustomMessage) {
        val content = message.message
        // TextUtils.isEmpty is true for both null and "", so neither value reaches
        // Message.fromJson.
        if (TextUtils.isEmpty(content)) return
        // Content that Message.fromJson cannot read is dropped too.
        SFMixPushManager.callback.onTextMessage(Message.fromJson(content) ?: return)
    }

    /**
     * 通知消息(点击)
     */
    private fun processNotifyMessageOpened(context: Context, message: NotificationMessage) {
        val content = message.notificationContent
        if (TextUtils.isEmpty(content)) return
        // Unlike processCustomMessage, unreadable content still reaches onNotificationClick, as a
        // default-constructed Message(), so a tap is always reported once content is non-empty.
        SFMixPushManager.callback.onNotificationClick(Message.fromJson(content) ?: Message())
    }

    override fun onNotificationSettingsCheck(context: Context?, isOn: Boolean, source: Int) {
        // Runs the SDK default first, then logs the reported on/off state and source.
        super.onNotificationSettingsCheck(context, isOn, source)
        Log.e(TAG, "[onNotificationSettingsCheck] isOn:$isOn,source:$source")
    }
}
