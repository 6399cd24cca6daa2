/*
 * Posts tasks to the app's main thread from any thread, using a Handler bound to the main Looper.
 */
package com.talsano.surveys.a;

import android.content.Context;
import android.os.Handler;

public class AndroidSystemInfo {
    private final Handler mainHandler;

    public AndroidSystemInfo(Context context) {
        mainHandler = new Handler(context.getMainLooper());
    }

    public void runOnMainThread(Runnable task) {
        // post returns at once, and the task runs later from the main thread's queue.
        mainHandler.post(task);
    }
}
