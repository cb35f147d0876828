/*
 * Passes seek bar progress straight to the activity's camera zoom controller as the zoom value,
 * and ignores touch start and stop.
 */
package app.scanner;

import android.util.Log;
import android.widget.SeekBar;

import app.scan.result.CameraZoomController;

import com.eldazo.scanner.controller.ScanCameraActivity;

public class ZoomSeekListener implements SeekBar.OnSeekBarChangeListener {

    public final ScanCameraActivity activity;

    public ZoomSeekListener( ScanCameraActivity activity ) {
        this.activity = activity;
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        Log.e("ZOOM_PROCESS", ">>>> : " + progress );
        CameraZoomController zoomController = activity.zoomController;
        // The controller may not exist yet, so progress changes made before it is set are dropped.
        if( zoomController != null ) {
            zoomController.setZoom(progress);
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

}
