/*
 * Empty interface; the type WatchBridge.registerWatch accepts and WatchListenerAdapter holds.
 */
package com.alibaba.ha.adapter.service.watch;

public interface WatchTarget {

}
