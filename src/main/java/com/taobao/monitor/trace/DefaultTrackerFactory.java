/*
 * Builds a TrackerImpl node from a topic and a config and returns it wrapped in a
 * MainThreadTracker. The caller therefore gets a tracker whose recording calls are posted to the
 * global handler and do not run inline.
 */
package com.taobao.monitor.trace;

import com.taobao.monitor.Global;
import com.taobao.monitor.transport.DefaultSender;

public class DefaultTrackerFactory implements TrackerFactory {
  @Override
  public Tracker create(String topicSession, TrackerConfig config) {
    // default: no sender, detached from the parent, keys counted
    config =
        config == null
            ? new TrackerConfig.Builder()
                .setSenderEnabled(false)
                .setDetached(true)
                .setCountKeys(true)
                .setTracker(Global.trackerSource.resolve())
                .build()
            : config;

    // With no config given, the defaults take their parent from the global tracker source.
    TrackerImpl node = buildNode(topicSession, config);

    Tracker tracker;
    tracker = new MainThreadTracker(node);
    return tracker;
  }

  private TrackerImpl buildNode(String topic, TrackerConfig config) {
    // config node
    Tracker parent = config.getTracker();
    // A NOOP parent is swapped for whatever the global tracker source resolves to; a null parent
    // is passed through unchanged.
    parent = parent == Tracker.NOOP ? Global.trackerSource.resolve() : parent;

    TrackerImpl newNode =
        new TrackerImpl(topic, parent, config.isDetached(), config.isCountKeys());

    // A DefaultSender is attached only when the config enables it; otherwise the node has no
    // sender.
    if (config.isSenderEnabled()) {
      newNode.setSender(new DefaultSender());
    }

    return newNode;
  }
}
