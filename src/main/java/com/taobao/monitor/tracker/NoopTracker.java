/*
 * Empty TrackerBase used as TrackerManager's default delegate.
 */
package com.taobao.monitor.tracker;

public class NoopTracker implements TrackerBase {}
