/*
 * Holds up to three candidate trackers in volatile fields, and resolve picks one of them: a live
 * override first, then primary, then secondary, and otherwise Tracker.NOOP.
 */
package com.taobao.monitor.trace;

public class MultiTrackerSource implements TrackerSource {
  private volatile Tracker primary;
  private volatile Tracker secondary;
  private final Tracker empty = Tracker.NOOP;
  private final Tracker fallback = Tracker.NOOP;
  private volatile Tracker override = Tracker.NOOP;

  public Tracker setPrimary(Tracker tracker) {
    primary = tracker;
    return tracker;
  }

  public Tracker getPrimary() {
    return primary;
  }

  public Tracker setSecondary(Tracker tracker) {
    secondary = tracker;
    return tracker;
  }

  public Tracker getSecondary() {
    return secondary;
  }

  public Tracker resolve() {
    // Example: if the override's isAlive is false and primary is set, primary is returned; if
    // nothing is set, fallback (NOOP) is returned.
    if (override != null && override.isAlive()) {
      return override;
    } else if (primary != null) {
      return primary;
    } else if (secondary != null) {
      return secondary;
    } else {
      return fallback;
    }
  }

  public Tracker getOverride() {
    return override;
  }

  public Tracker setOverride(Tracker tracker) {
    // Null is stored as Tracker.NOOP, so this setter never leaves override null.
    if (tracker == null) {
      override = Tracker.NOOP;
    } else {
      override = tracker;
    }
    return override;
  }
}
