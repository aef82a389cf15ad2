/*
 * Stand-in for the JPush SDK's cn.jpush.android.api.JPushMessage (not served by any registry): the type of
 * a tag / alias operation result; the stand-in sends none.
 */
package cn.jpush.android.api;

public class JPushMessage {
}
