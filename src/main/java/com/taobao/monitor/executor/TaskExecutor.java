/*
 * Runs submitted tasks on a shared pool of three threads; tasks beyond three wait in the pool's
 * queue.
 */
package com.taobao.monitor.executor;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class TaskExecutor {

    private static Executor executor = Executors.newFixedThreadPool(3);

    public static void execute(Runnable task){
        executor.execute(task);
    }
}
