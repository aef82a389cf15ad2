/*
 * Stand-in for the JPush SDK's cn.jpush.android.api.NotificationMessage (not served by any registry): a
 * notification, its content.
 */
package cn.jpush.android.api;

public class NotificationMessage {
    public String notificationContent;

    public NotificationMessage(String notificationContent) {
        this.notificationContent = notificationContent;
    }

    @Override
    public String toString() {
        return "NotificationMessage{notificationContent=" + notificationContent + "}";
    }
}
