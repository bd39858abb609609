/*
 * Builds one shared executor from the processor count when the class loads; every task handed to
 * it shares the same threads and queue.
 */
package com.rentalio.commons.threadpool;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The thread pool the readers run their background tasks (searches, page assets) on.
 */
public class GlobalThreadPool {

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Between two and four core threads: 8 processors give max(2, min(7, 4)) = 4, and 1 or 2
     * processors still give 2.
     */
    private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    private static final int KEEP_ALIVE_SECONDS = 30;

    /**
     * Threads beyond the core count start only once the 128-slot queue is full; past that, with
     * every thread busy, the default abort policy throws RejectedExecutionException.
     */
    public static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE,
            MAXIMUM_POOL_SIZE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(128));
}
