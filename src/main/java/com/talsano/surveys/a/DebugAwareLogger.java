/*
 * A Logger that writes to Android's Log under one fixed tag.
 */
package com.talsano.surveys.a;

import android.util.Log;

/**
 * Writes to Logcat: messages only in debug mode, exceptions always.
 */
public class DebugAwareLogger implements Logger {
    private static final String TAG = "TalsanoSurveys";
    private final boolean debug;

    public DebugAwareLogger(boolean debug) {
        this.debug = debug;
    }

    @Override
    public void log(String message) {
        if (debug) {
            Log.d(TAG, message);
        }
    }

    @Override
    public void logException(Throwable throwable) {
        // String.valueOf turns a null exception message into the text "null", and the throwable is
        // passed along so its stack trace is logged too.
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }
}
