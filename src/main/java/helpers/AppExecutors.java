/*
 * Reuses AsyncTask's shared thread pool rather than creating threads, so these loads run alongside
 * other tasks queued on that pool.
 */
package helpers;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

/**
 * Executor of the fixed-layout EPUB reader's background loads (page content such as pen strokes).
 */
public class AppExecutors {

    public static final Executor EXECUTOR = AsyncTask.THREAD_POOL_EXECUTOR;
}
