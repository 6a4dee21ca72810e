/*
 * Sends every runnable to one shared cached thread pool, which makes threads as needed and reuses
 * idle ones.
 */
package com.welberex.f2p.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs the services' requests off the main thread, on daemon threads.
 */
public class BackgroundExecutor {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            final Thread thread = new Thread(runnable, "BackgroundExecutor");
            // Daemon threads do not keep the process's JVM from exiting.
            thread.setDaemon(true);
            return thread;
        }
    });

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
