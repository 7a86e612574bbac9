/*
 * One shared pool for blocking work that never queues a task.
 */
package com.rentevia.gamebox.util;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The app's pool for blocking work off the main thread.
 */
public class ThreadPoolManager extends ThreadPoolExecutor {
    private static final ThreadPoolManager INSTANCE = new ThreadPoolManager();

    private ThreadPoolManager() {
        // With no core threads and a SynchronousQueue, each task goes straight to an idle thread
        // or a new one instead of waiting, and threads idle for 60 seconds end.
        super(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
    }

    public static ThreadPoolManager getInstance() {
        return INSTANCE;
    }

    public void addTask(Runnable task) {
        execute(task);
    }
}
