/*
 * Stand-in for the JPush SDK's cn.jpush.android.api.CustomMessage (not served by any registry): a
 * pass-through message, its content as sent.
 */
package cn.jpush.android.api;

public class CustomMessage {
    public String message;

    public CustomMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "CustomMessage{message=" + message + "}";
    }
}
