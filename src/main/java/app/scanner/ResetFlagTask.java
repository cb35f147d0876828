/*
 * Timer task that clears the activity's backPressedOnce flag when it fires, running on the timer's
 * thread.
 */
package app.scanner;

import com.eldazo.scanner.controller.AbibMainActivity;

import java.util.TimerTask;

public class ResetFlagTask extends TimerTask {

    public final AbibMainActivity activity;

    public ResetFlagTask( AbibMainActivity activity ) {
        this.activity = activity;
    }

    public void run() {
        activity.backPressedOnce = false;
    }
}
