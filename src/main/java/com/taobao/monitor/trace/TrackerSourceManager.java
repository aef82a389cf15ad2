/*
 * Process-wide TrackerSource that forwards each lookup to a replaceable source; before setSource,
 * every lookup yields Tracker.NOOP through NoopTrackerSource.
 */
package com.taobao.monitor.trace;

public class TrackerSourceManager implements TrackerSource {
  public static TrackerSourceManager INSTANCE = new TrackerSourceManager();

  private TrackerSource source = new NoopTrackerSource();

  private TrackerSourceManager() {}

  public TrackerSourceManager setSource(TrackerSource source) {
    this.source = source;
    return this;
  }

  @Override
  public Tracker getPrimary() {
    return source.getPrimary();
  }

  @Override
  public Tracker getSecondary() {
    return source.getSecondary();
  }

  @Override
  public Tracker getOverride() {
    return source.getOverride();
  }
}
