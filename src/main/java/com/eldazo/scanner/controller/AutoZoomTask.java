/*
 * A timer task that leaves the timer thread and runs an AutoZoomRunnable, built with this task, on
 * the UI thread.
 */
package com.eldazo.scanner.controller;

import java.util.TimerTask;

/**
 * The activity is kept so the runnable can reach its fields through this task.
 */
public class AutoZoomTask extends TimerTask {
    public final ScanCameraActivity activity;

    public AutoZoomTask(ScanCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.runOnUiThread(new AutoZoomRunnable(this));
    }
}
