/*
 * Runs doInBackground on an executor, inside a FutureTask whose done hook posts the outcome to the
 * main looper. A shared atomic flag decides whether onCancelled or onPostExecute runs there, and
 * the flag is read again on the main thread. Each execute call builds a new future.
 */
package com.bradanor.velocityweather.Utilities;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The SDK's own background task: doInBackground runs on an executor, then onPostExecute (or
 * onCancelled, once cancel was called) runs on the main looper.
 */
public abstract class AsyncTask<Params, Progress, Result> {

    /**
     * Runs tasks in parallel on daemon threads.
     */
    public static final Executor THREAD_POOL_EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "VelocityWeather AsyncTask");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Atomic because cancel may come from any thread, while the flag is read on the worker thread
     * and again on the main thread.
     */
    private final AtomicBoolean cancelled = new AtomicBoolean();
    private FutureTask<Result> future;

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    protected void onCancelled() {
    }

    public final boolean isCancelled() {
        return cancelled.get();
    }

    /**
     * Marks the task cancelled so that onCancelled runs in place of onPostExecute. Returns false
     * when the task had already finished or been cancelled.
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        cancelled.set(true);
        // Before execute, there is no future, so this returns false, yet the flag stays set and a
        // later execute ends in onCancelled.
        return future != null && future.cancel(mayInterruptIfRunning);
    }

    public final AsyncTask<Params, Progress, Result> execute(Params... params) {
        return executeOnExecutor(THREAD_POOL_EXECUTOR, params);
    }

    public final AsyncTask<Params, Progress, Result> executeOnExecutor(Executor executor, final Params... params) {
        future = new FutureTask<Result>(() -> doInBackground(params)) {
            @Override
            protected void done() {
                Result result = null;

                // A cancelled task skips get, which would otherwise throw for the cancelled
                // future.
                if (!isCancelled()) {
                    try {
                        result = get();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    } catch (ExecutionException e) {
                        // A failure in doInBackground is rethrown here on the executor thread, and
                        // nothing is posted to the main thread.
                        throw new RuntimeException("An error occurred while executing doInBackground()", e.getCause());
                    }
                }

                final Result finalResult = result;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Checking the flag again on the main thread means that a cancel arriving
                        // after the work finished, but before this runs, still gives onCancelled.
                        if (cancelled.get()) {
                            onCancelled();
                        } else {
                            onPostExecute(finalResult);
                        }
                    }
                });
            }
        };
        executor.execute(future);
        return this;
    }
}
