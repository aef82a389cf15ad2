/*
 * Supplies primary, secondary and override trackers.
 */
package com.taobao.monitor.trace;

public interface TrackerSource {
  Tracker getPrimary();

  Tracker getSecondary();

  Tracker getOverride();
}
