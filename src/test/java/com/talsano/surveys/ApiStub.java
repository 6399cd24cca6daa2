/*
 * Starts the local survey API server from stubs/SurveyApiStub.java as a child java process on a
 * free port. It collects every line that process prints into requests and points the app's API_URL
 * meta-data at it. Tests build it first in try-with-resources, then init the SDK, and use count
 * and await to check what the SDK sent; close ends the process. The static helpers poll while
 * idling the Robolectric main looper, so conditions that rest on SDK background work and
 * main-thread callbacks can come true.
 */
package com.talsano.surveys;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.talsano.surveys.a.Observable;
import com.talsano.surveys.d.AsyncExecutor;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * Runs stubs/SurveyApiStub.java on a free port as the app's API, and keeps the requests it prints.
 * Also the waits that the SDK's background and main-thread work needs.
 */
class ApiStub implements Closeable {
    /**
     * Written by the reader thread and read by the test thread, hence a copy-on-write list; each
     * entry is one printed line, "METHOD path body".
     */
    final List<String> requests = new CopyOnWriteArrayList<>();
    private final Process process;

    ApiStub() throws Exception {
        int port;
        // Binding port 0 lets the OS pick a free port; the socket is closed so the child process
        // can bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Uses the java binary of the JVM running the tests; the relative paths require the
        // working directory to be the project root.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // Merging stderr makes startup errors show up as lines too.
        process = new ProcessBuilder(java, "stubs/SurveyApiStub.java", String.valueOf(port), "stubs/surveys.json")
                .redirectErrorStream(true).start();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                for (String line; (line = in.readLine()) != null; ) {
                    requests.add(line);
                }
            } catch (Exception ignored) {
                // the stand-in has stopped
            }
        });
        // Daemon, so a reader blocked on a live process never keeps the test JVM alive.
        reader.setDaemon(true);
        reader.start();
        // The first line is the banner the server prints after it starts listening; clearing it
        // leaves only request lines for count and await.
        waitFor(() -> !requests.isEmpty());
        requests.clear();
        Application app = RuntimeEnvironment.getApplication();
        // Sets meta-data com.talsano.surveys.API_URL on the app's package info to the local
        // server's address.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("com.talsano.surveys.API_URL", "http://127.0.0.1:" + port + "/");
    }

    /**
     * Prefix match, so "POST /answers" counts every answers request whatever its body.
     */
    long count(String request) {
        return requests.stream().filter(line -> line.startsWith(request)).count();
    }

    // the body of the n-th request (from 1) that starts with request, once it has come
    String await(String request, int n) {
        waitFor(() -> count(request) >= n);
        // For example n = 2 skips the first matching line and returns the second, body included.
        return requests.stream().filter(line -> line.startsWith(request)).skip(n - 1).findFirst().get();
    }

    @Override
    public void close() {
        process.destroy();
    }

    /**
     * Polls every 20 ms for up to 10 seconds, failing with "timed out"; a condition already true
     * returns at once without idling the looper.
     */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs whatever the SDK has posted to the main looper, which Robolectric only runs
            // when idled.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    // lets the SDK's background thread, and what it hands to the main thread, finish their work
    static void drain() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            CountDownLatch latch = new CountDownLatch(1);
            // Each round waits until the background thread runs a task queued now, then idles the
            // main looper; five rounds let work passed back and forth between the threads settle.
            AsyncExecutor.execute((Callable<Void>) () -> {
                latch.countDown();
                return null;
            }).subscribe(null);
            assertTrue(latch.await(10, TimeUnit.SECONDS));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    // the observable's value once it passes the check
    static <T> T await(Observable<T> observable, Predicate<T> check) {
        AtomicReference<T> value = new AtomicReference<>();
        // Keeps the latest emitted value; the wait ends once a non-null value passes check, and
        // that value is returned.
        observable.subscribe(value::set);
        waitFor(() -> value.get() != null && check.test(value.get()));
        return value.get();
    }

    @SuppressWarnings("unchecked")
    static <T> T facadeField(String name) throws Exception {
        Field field = SurveyFacade.class.getDeclaredField(name);
        field.setAccessible(true);
        // Needs SurveyFacade.instance set by init; the unchecked cast only fails at the caller if
        // T is wrong.
        return (T) field.get(SurveyFacade.instance);
    }
}
