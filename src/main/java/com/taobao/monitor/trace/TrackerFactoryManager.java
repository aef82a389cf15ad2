/*
 * Process-wide factory that forwards create to a replaceable delegate; until setFactory is called,
 * it returns Tracker.NOOP.
 */
package com.taobao.monitor.trace;

public class TrackerFactoryManager implements TrackerFactory {
  public static TrackerFactoryManager INSTANCE = new TrackerFactoryManager();

  private TrackerFactory factory = new NoopTrackerFactory();

  private TrackerFactoryManager() {}

  public TrackerFactoryManager setFactory(TrackerFactory factory) {
    this.factory = factory;
    return this;
  }

  @Override
  public Tracker create(String topic, TrackerConfig config) {
    return factory.create(topic, config);
  }
}
