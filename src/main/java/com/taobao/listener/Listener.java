/*
 * Empty marker interface; implementing it is what lets an object be passed to
 * ListenerManager.addListener.
 */
package com.taobao.listener;

public interface Listener {}
