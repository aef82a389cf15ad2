/*
 * Combines the library's executor service type with ScheduledExecutorService, with no added
 * methods.
 */
package com.aliyun.emas.apm;

import java.util.concurrent.ScheduledExecutorService;

public interface ApmScheduledExecutorService extends ApmExecutorService, ScheduledExecutorService {
}
