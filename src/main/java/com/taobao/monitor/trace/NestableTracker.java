/*
 * Tracker that can also attach and detach child trackers.
 */
package com.taobao.monitor.trace;

public interface NestableTracker extends Tracker {
  void addChild(Tracker child);

  void removeChild(Tracker child);
}
