/*
 * WatchTarget implementation with only a no-argument constructor and no members.
 */
package com.alibaba.ha.adapter.service.watch;

public class WatchDefault implements WatchTarget{
	
	public WatchDefault() {
		
	}

}
