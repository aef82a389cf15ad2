/*
 * Holds two fixed string keys and, as a ControllerRef, can be passed to
 * CrashReporterBridge.registerCrashListener.
 */
package com.alibaba.ha.adapter.service.crash;

public class ControllerKeys implements com.alibaba.ha.adapter.service.crash.ControllerRef{
	
	 public  final String controllerKey = "_controller";

	    public  final String controllersKey = "_controllers";
}
