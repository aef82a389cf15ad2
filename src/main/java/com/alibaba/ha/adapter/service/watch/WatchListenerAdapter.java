/*
 * Implements IWatchListener around the WatchTarget it was given; WatchBridge.registerWatch creates
 * it.
 */
package com.alibaba.ha.adapter.service.watch;

import com.alibaba.motu.watch.IWatchListener;

public class WatchListenerAdapter implements IWatchListener{
	
	public WatchTarget watchTarget = null;
	public WatchListenerAdapter(WatchTarget watchTarget) {
		this.watchTarget = watchTarget;
    }

}
