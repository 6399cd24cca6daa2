/*
 * Wraps work in a TimerTask that fires once on the Timer's thread and hands the work to the main
 * thread, returning the TimerTask so it can be cancelled.
 */
package com.talsano.surveys.b;

import com.talsano.surveys.a.AndroidSystemInfo;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs a trigger's task on the main thread once its delay has passed on the timer.
 */
public class TriggerManager {
    private final AndroidSystemInfo systemInfo;
    private final Timer timer;

    public TriggerManager(AndroidSystemInfo systemInfo, Timer timer) {
        this.systemInfo = systemInfo;
        this.timer = timer;
    }

    public TimerTask schedule(final Runnable task, long delayMillis) {
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                systemInfo.runOnMainThread(task);
            }
        };
        timer.schedule(timerTask, delayMillis);
        return timerTask;
    }

    public void cancel(TimerTask timerTask) {
        // This stops a task that hasn't fired yet; work already posted to the main thread still
        // runs.
        timerTask.cancel();
    }
}
