/*
 * Contract for a trace recorder. Recording methods return a Tracker for chaining, and NOOP is a
 * shared instance for when no real tracker exists.
 */
package com.taobao.monitor.trace;

import java.util.Map;

public interface Tracker {
  /**
   * Created once when the interface is initialised, and compared by identity elsewhere, as in
   * DefaultTrackerFactory.
   */
  Tracker NOOP = new EmptyTracker();

  String topicSession();

  Tracker setNeedUpload(boolean upload);

  Tracker begin();

  Tracker event(String tag, Map<String, Object> data);

  Tracker stage(String stage, long time);

  Tracker addBiz(final String bizCode, final Map<String, Object> bizArgs);

  Tracker addBizAbTest(final String arg1, final Map<String, Object> arg2);

  Tracker addBizStage(final String bizCode, final Map<String, Object> bizArgs);

  Tracker addProperty(String key, Object value);

  Tracker addStatistic(String key, Object value);

  boolean isAlive();

  Tracker end();

  Tracker end(boolean upload);
}
