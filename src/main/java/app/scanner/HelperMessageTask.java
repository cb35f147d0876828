/*
 * Timer task that ends the flash message by hiding the activity's flash message box and stopping
 * the activity's flash message timer.
 */
package app.scanner;

import android.util.Log;
import android.view.View;

import common.text.TextBuilder;
import com.eldazo.scanner.controller.ScanCameraActivity;

import java.util.TimerTask;

public class HelperMessageTask extends TimerTask {

    public final ScanCameraActivity activity;

    public HelperMessageTask( ScanCameraActivity activity ) {
        this.activity = activity;
    }

    public void run() {
        
        activity.runOnUiThread( new Runnable() {
            public void run() {
                try {
                    // Views may only be changed on the UI thread, so the work is posted there, and
                    // any exception is logged rather than rethrown.
                    activity.flashMsgBox.setVisibility( View.GONE );
                    activity.flashMessageTimer.cancel();
                    activity.flashMessageTimer.purge();
                } catch( Exception e ) {
                    Log.e("ScanCameraActivity",TextBuilder.start(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> startTopHelperMessage : ").append(e.getMessage()).toString());
                }
            }
        } );

    }
}
