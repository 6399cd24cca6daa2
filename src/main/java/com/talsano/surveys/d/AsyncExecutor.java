/*
 * Gives callers a deferred task: execute only wraps the Callable, and each subscribe queues one
 * run of it on a single daemon thread shared by all tasks. The consumers also run on that
 * background thread, so work that touches views has to move to the main thread itself. Subscribing
 * twice runs the Callable twice.
 */
package com.talsano.surveys.d;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs work on one shared background thread, in the order it was subscribed. The work starts on
 * subscribe, and the consumers run on that thread when it ends.
 */
public class AsyncExecutor {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "talsano-surveys");
            // Daemon, so queued work doesn't keep the process alive.
            thread.setDaemon(true);
            return thread;
        }
    });

    public static <T> Task<T> execute(Callable<T> callable) {
        return new Task<>(callable);
    }

    public static class Task<T> {
        private final Callable<T> callable;

        Task(Callable<T> callable) {
            this.callable = callable;
        }

        public void subscribe(Consumer<T> onSuccess) {
            subscribe(onSuccess, null);
        }

        public void subscribe(final Consumer<T> onSuccess, final Consumer<Throwable> onError) {
            EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    T result;
                    try {
                        // Any Throwable the callable throws, Errors included, goes to onError;
                        // with no onError nothing is reported and onSuccess isn't called.
                        result = callable.call();
                    } catch (Throwable throwable) {
                        if (onError != null) {
                            onError.accept(throwable);
                        }
                        return;
                    }
                    // onSuccess runs outside the try, so an exception it throws never reaches
                    // onError.
                    if (onSuccess != null) {
                        onSuccess.accept(result);
                    }
                }
            });
        }
    }
}
