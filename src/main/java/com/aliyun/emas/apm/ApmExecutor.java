/*
 * Marker interface giving the library its own Executor type, with no added methods.
 */
package com.aliyun.emas.apm;

import java.util.concurrent.Executor;

public interface ApmExecutor extends Executor {
}
