/*
 * Keeps one cached thread pool for background work, reached through a lazily created shared
 * instance.
 */
package com.ixtavik.bjcast.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtil {
    private static ThreadUtil instance;
    private final ExecutorService executorService = Executors.newCachedThreadPool();

    public static ThreadUtil getInstance() {
        if (instance == null) {
            synchronized (ThreadUtil.class) {
                instance = new ThreadUtil();
            }
        }
        return instance;
    }

    /**
     * A cached pool creates threads on demand and reuses idle ones; callers submit work to it
     * directly.
     */
    public ExecutorService getExecutorService() {
        return executorService;
    }
}
