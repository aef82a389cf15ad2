/*
 * Callback contract for business tracking: start, end and stop, events, timed stages, numeric
 * statistics, biz, A/B test and biz-stage maps, and properties.
 */
package com.taobao.monitor.tracker;

import java.util.Map;

public interface BizTracker {
  void onStart();

  void onStart(String param);

  void onEnd();

  void onStop();

  void onEvent(String key, Object param);

  void onStage(String stageName, long stagetime);

  void addStatistic(String statisticKey, double value);

  void addBiz(String name, Map<String, Object> result);

  void addBizAbTest(String name, Map<String, Object> abtestProps);

  void addBizStage(String name, Map<String, Object> bizStageParams);

  void addProperty(String key, Object value);
}
