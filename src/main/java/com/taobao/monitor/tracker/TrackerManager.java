/*
 * Singleton TrackerBase holding a replaceable delegate, which is a NoopTracker until setDelegate
 * is called.
 */
package com.taobao.monitor.tracker;

public class TrackerManager implements TrackerBase {

  private static final TrackerManager INSTANCE = new TrackerManager();
  private TrackerBase delegate = new NoopTracker();

  private TrackerManager() {}

  public void setDelegate(TrackerBase delegate) {
    this.delegate = delegate;
  }

  public static TrackerManager getInstance() {
    return INSTANCE;
  }
}
