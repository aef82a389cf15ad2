/*
 * Keeps one process-wide list of Listener objects guarded by a read/write lock pair. getInstance
 * returns the single instance, which the Holder class builds lazily, and addListener appends to
 * the list under the write lock.
 */
package com.taobao.listener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ListenerManager implements Listener {
	private Lock readLock;
	private Lock writeLock;
	private List<Listener> listeners;
	private ListenerManager() {
		listeners = new ArrayList<>(2);
		ReadWriteLock readWriteLock = new ReentrantReadWriteLock();
		readLock = readWriteLock.readLock();
		writeLock = readWriteLock.writeLock();
	}
	
	public static ListenerManager getInstance() {
		return Holder.INSTANCE;
	}
	
	/**
	 * Null is ignored, and a listener already present by equals is not added twice; the unlock
	 * sits in finally, so the early return for null still releases the lock.
	 */
	public void addListener(Listener listener) {
		writeLock.lock();
		try {
			if(null == listener) {
				return;
			}
			if(!listeners.contains(listener)) {
				listeners.add(listener);
			}
		} finally {
			writeLock.unlock();
		}
	}
	
	/**
	 * The JVM initialises Holder only on the first getInstance call, so the instance is built once
	 * without explicit locking.
	 */
	private static class Holder {
		private static final ListenerManager INSTANCE = new ListenerManager();
	}
}
