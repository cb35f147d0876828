package com.eldazo.scanner.controller;

import java.util.TimerTask;

/**
 * Runs on the Timer thread and hands the time-over popup to the UI thread.
 */
public class ScanTimeOverTask extends TimerTask {
    public final ScanCameraActivity activity;

    public ScanTimeOverTask(ScanCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.runOnUiThread(new ScanTimeOverRunnable(this));
    }
}
