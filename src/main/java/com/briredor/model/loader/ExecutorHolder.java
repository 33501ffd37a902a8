/*
 * Keeps one lazily created ExecutorService backed by a fixed pool of 10 threads. get builds the
 * holder on first use under the class lock. release interrupts running tasks through shutdownNow
 * and clears the holder, so the next get builds a fresh pool.
 */
package com.briredor.model.loader;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * This Class used for keeping ExecutorService as singleton.
 */
public final class ExecutorHolder {

    private static final int NTHREDS = 10;

    private ExecutorHolder() {
        executor = Executors.newFixedThreadPool(NTHREDS);
    }

    private static ExecutorHolder execService = null;

    public static synchronized ExecutorHolder get() {
        if (execService == null) {
            execService = new ExecutorHolder();
        }
        return execService;
    }

    private ExecutorService executor;

    public ExecutorService getExecutor() {

        return executor;
    }

    public void release(){
        executor.shutdownNow();
        execService = null;
        // A holder reference kept from before release returns null from getExecutor afterwards.
        executor = null;
    }

}
