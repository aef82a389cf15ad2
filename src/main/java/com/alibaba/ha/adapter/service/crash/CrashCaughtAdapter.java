/*
 * Implements the crash reporter's IUTCrashCaughtListener and keeps the ControllerRef it was built
 * with; CrashReporterBridge creates it.
 */
package com.alibaba.ha.adapter.service.crash;

import com.alibaba.motu.crashreporter.IUTCrashCaughtListener;

public class CrashCaughtAdapter implements IUTCrashCaughtListener{
	
	public ControllerRef controller = null;
	public CrashCaughtAdapter(ControllerRef controller) {
        this.controller = controller;
    }

}
