/*
 * Immutable settings for building a tracker: a parent tracker, whether a sender is attached, a
 * detached flag and a count-keys flag. Values are set on Builder and copied once by build.
 */
package com.taobao.monitor.trace;

public class TrackerConfig {
  private final Tracker tracker;

  private final boolean senderEnabled;

  private final boolean detached;

  private final boolean countKeys;

  private TrackerConfig(Builder builder) {
    this.senderEnabled = builder.senderEnabled;
    this.detached = builder.detached;
    this.tracker = builder.tracker;
    this.countKeys = builder.countKeys;
  }

  /**
   * Unset fields default to null and false; each setter returns the builder, and one builder can
   * build several configs with the same values.
   */
  public static class Builder {
    private Tracker tracker;
    private boolean senderEnabled;
    private boolean detached;
    private boolean countKeys;

    public Builder setTracker(Tracker tracker) {
      this.tracker = tracker;
      return this;
    }

    public Builder setSenderEnabled(boolean senderEnabled) {
      this.senderEnabled = senderEnabled;
      return this;
    }

    public Builder setDetached(boolean detached) {
      this.detached = detached;
      return this;
    }

    public Builder setCountKeys(boolean countKeys) {
      this.countKeys = countKeys;
      return this;
    }

    public TrackerConfig build() {
      return new TrackerConfig(this);
    }
  }

  /**
   * May be null when setTracker was never called; DefaultTrackerFactory replaces only a NOOP
   * parent, not a null one.
   */
  public Tracker getTracker() {
    return tracker;
  }

  public boolean isSenderEnabled() {
    return senderEnabled;
  }

  public boolean isDetached() {
    return detached;
  }

  public boolean isCountKeys() {
    return countKeys;
  }
}
