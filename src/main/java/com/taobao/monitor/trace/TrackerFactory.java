/*
 * Creates a Tracker for a topic using the given config.
 */
package com.taobao.monitor.trace;

public interface TrackerFactory {
  Tracker create(String topic, TrackerConfig config);
}
