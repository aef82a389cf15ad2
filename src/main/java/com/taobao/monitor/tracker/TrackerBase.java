/*
 * Empty marker interface shared by TrackerManager and its delegates.
 */
package com.taobao.monitor.tracker;

public interface TrackerBase {

}
