/*
 * Runs on the UI thread when the scan time-over timer fires. It shows the time-over overlay and
 * stops that timer; the overlay's buttons later schedule a new one.
 */
package com.eldazo.scanner.controller;

import android.util.Log;
import android.view.View;

public class ScanTimeOverRunnable implements Runnable {
    public final ScanTimeOverTask task;

    public ScanTimeOverRunnable(ScanTimeOverTask scanTimeOverTask) {
        this.task = scanTimeOverTask;
    }

    @Override
    public void run() {
        // Any exception, such as a missing view, is logged and not rethrown.
        try {
            task.activity.timeoverContainer.setVisibility(View.VISIBLE);
            task.activity.scanTimeOverTimer.cancel();
            task.activity.scanTimeOverTimer.purge();
        } catch (Exception e) {
            Log.e("ScanCameraActivity", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> startScanTimeOverMessage : " + e.getMessage());
        }
    }
}
