/*
 * Looks up MotuWatch by class name once. When it is present, registerWatch wraps a WatchTarget in
 * a WatchListenerAdapter and installs it on MotuWatch's shared instance; when it is absent,
 * registerWatch does nothing.
 */
package com.alibaba.ha.adapter.service.watch;

import com.alibaba.motu.watch.MotuWatch;

public class WatchBridge {
	
	public static boolean watchAvailable = false;
	
	static {
		 try {
	            Class.forName("com.alibaba.motu.watch.MotuWatch");
	            watchAvailable = true;
	        } catch (ClassNotFoundException e) {
	        	watchAvailable = false;
	        }
		
	}
	
	public static void registerWatch(WatchTarget watchTarget) {
		if (!watchAvailable) {
            return;
        }
		WatchListenerAdapter adapter = new WatchListenerAdapter(watchTarget);
		MotuWatch.getInstance().setMyWatchListenerList(adapter);
		
		
	}

}
