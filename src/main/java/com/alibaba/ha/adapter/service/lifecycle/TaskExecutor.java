/*
 * Runs submitted tasks on a lazily created scheduled pool whose threads come from
 * NamedThreadFactory with a fixed priority and numbered names.
 */
package com.alibaba.ha.adapter.service.lifecycle;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskExecutor {

    /**
     * 10 equals Thread.MAX_PRIORITY, the highest priority Thread.setPriority accepts.
     */
    public static int threadPriority = 10;
    public static final AtomicInteger threadCounter = new AtomicInteger();

    public Integer poolSize = 4;
    public static ScheduledExecutorService executor;

    public synchronized void execute(Runnable runnable) {
        try {
            if (executor == null) {
                // executor is static, so the poolSize of whichever instance first calls execute
                // fixes the pool size for all instances.
                executor = Executors.newScheduledThreadPool(poolSize, new NamedThreadFactory(threadPriority));
            }

            // The Future returned by submit is discarded, so an exception thrown inside the task
            // never reaches this catch.
            executor.submit(runnable);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static class NamedThreadFactory implements ThreadFactory {

        public int priority;

        public NamedThreadFactory(int priority) {
            this.priority = priority;
        }

        @Override
        public Thread newThread(Runnable runnable) {
            // The counter is shared by all factories, so names run Aliha-AppStatus:0,
            // Aliha-AppStatus:1 and so on across pools.
            Thread thread = new Thread(runnable, "Aliha-AppStatus:" + threadCounter.getAndIncrement());
            thread.setPriority(priority);

            return thread;
        }
    }
}
