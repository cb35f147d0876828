/*
 * Runs on the UI thread when the auto-zoom timer fires. It switches auto-zoom on if it is off: it
 * starts the zoom loop, shows the "on" icon and sets the flag. Then it stops the activity's
 * auto-zoom timer.
 */
package com.eldazo.scanner.controller;

import android.util.Log;

import com.eldazo.abib.R;

public class AutoZoomRunnable implements Runnable {
    public final AutoZoomTask task;

    public AutoZoomRunnable(AutoZoomTask autoZoomTask) {
        this.task = autoZoomTask;
    }

    @Override
    public void run() {
        try {
            if (!task.activity.autoZoomEnabled) {
                task.activity.setAutoZoomRunning(true);
                task.activity.autoZoomButton.setImageResource(R.drawable.icon_autozoom_on);
                task.activity.autoZoomEnabled = true;
            }
            // The timer is cancelled even when auto-zoom was already on, so each timer fires at
            // most once.
            task.activity.autoZoomTimer.cancel();
            task.activity.autoZoomTimer.purge();
        } catch (Exception e) {
            Log.e("ScanCameraActivity", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> startCameraAutoZoomTimer : " + e.getMessage());
        }
    }
}
