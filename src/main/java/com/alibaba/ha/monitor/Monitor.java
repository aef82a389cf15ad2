/*
 * Contract for a monitor that exposes a string tag and binds to MonitorParams.
 */
package com.alibaba.ha.monitor;

public interface Monitor {

    String getTag();

    void bind(MonitorParams params);
}
