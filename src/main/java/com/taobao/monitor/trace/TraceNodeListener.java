/*
 * Callback that receives a TraceNode through accept.
 */
package com.taobao.monitor.trace;

public interface TraceNodeListener {
  void accept(TraceNode traceNode);
}
