/*
 * Factory that ignores its arguments and always returns Tracker.NOOP.
 */
package com.taobao.monitor.trace;

class NoopTrackerFactory implements TrackerFactory {
  @Override
  public Tracker create(String topic, TrackerConfig config) {
    return Tracker.NOOP;
  }
}
