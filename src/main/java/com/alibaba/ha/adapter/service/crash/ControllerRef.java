/*
 * Empty interface used as the controller type for CrashCaughtAdapter and registerCrashListener.
 */
package com.alibaba.ha.adapter.service.crash;

public interface ControllerRef {

}
