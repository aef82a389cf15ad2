/*
 * Stand-in for the JPush SDK's cn.jpush.android.api.CmdMessage (not served by any registry): the type of a
 * command result; the stand-in sends none.
 */
package cn.jpush.android.api;

public class CmdMessage {
}
