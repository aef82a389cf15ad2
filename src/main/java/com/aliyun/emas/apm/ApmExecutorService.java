/*
 * Combines the library's executor marker with ExecutorService, with no added methods.
 */
package com.aliyun.emas.apm;

import java.util.concurrent.ExecutorService;

public interface ApmExecutorService extends ApmExecutor, ExecutorService {
}
