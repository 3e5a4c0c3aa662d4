/*
 * An AsyncTask base whose execute(Executor, params) is a thin wrapper over executeOnExecutor, so
 * subclasses choose their executor at the call. The shared pool is exposed as a static field.
 */
package app.util;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

/**
 * An AsyncTask run on a given executor: {@code task.execute(BackgroundTask.executor, params)} runs
 * it on the shared thread pool (AsyncTask.THREAD_POOL_EXECUTOR), so it does not wait behind other
 * serial tasks.
 */
public abstract class BackgroundTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    /** The shared pool the tasks of the app run on. */
    public static final Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> execute(Executor executor, Params... params) {
        return executeOnExecutor(executor, params);
    }
}
