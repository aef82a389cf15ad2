/*
 * Tracker source whose primary, secondary and override lookups each return Tracker.NOOP.
 */
package com.taobao.monitor.trace;

class NoopTrackerSource implements TrackerSource {
  @Override
  public Tracker getPrimary() {
    return Tracker.NOOP;
  }

  @Override
  public Tracker getSecondary() {
    return Tracker.NOOP;
  }

  @Override
  public Tracker getOverride() {
    return Tracker.NOOP;
  }
}
