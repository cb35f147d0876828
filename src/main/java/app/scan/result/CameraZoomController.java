/*
 * Looks up the camera that CameraController holds each time it is needed, so it follows whichever
 * camera is open at that moment. Each setter reads the parameters, changes one value and writes
 * them back.
 */
package app.scan.result;

import android.hardware.Camera;
import android.util.Log;

import java.util.List;

import reader.camera.preview.CameraController;

/**
 * Zoom, torch and focus of the camera that CameraController opened; with no camera open it
 * reports no zoom and no flash and does nothing.
 */
public class CameraZoomController {

    public final ScanActivity activity;

    public CameraZoomController(ScanActivity activity) {
        this.activity = activity;
    }

    public Camera camera() {
        return CameraController.getInstance().camera;
    }

    public boolean isCameraOpen() {
        return camera() != null;
    }

    public boolean isZoomSupported() {
        return isCameraOpen() && camera().getParameters().isZoomSupported();
    }

    public int getMaxZoom() {
        return isCameraOpen() ? camera().getParameters().getMaxZoom() : 0;
    }

    public int getZoom() {
        return isCameraOpen() ? camera().getParameters().getZoom() : 0;
    }

    public List<Integer> getZoomRatios() {
        return isCameraOpen() ? camera().getParameters().getZoomRatios() : null;
    }

    public void setZoom(int zoom) {
        // zoom is an index into getZoomRatios, from 0 to getMaxZoom.
        if (!isZoomSupported()) return;
        // getParameters returns a copy; a change takes effect only once setParameters writes it
        // back.
        Camera.Parameters parameters = camera().getParameters();
        parameters.setZoom(zoom);
        camera().setParameters(parameters);
    }

    public boolean isFlashSupported() {
        if (!isCameraOpen()) return false;
        List<String> modes = camera().getParameters().getSupportedFlashModes();
        return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void setFlash(boolean on) {
        // Only the torch mode counts as flash support, so "on" always means the torch.
        if (!isFlashSupported()) return;
        Camera.Parameters parameters = camera().getParameters();
        parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera().setParameters(parameters);
    }

    public void autoFocus() {
        try {
            // No focus callback is passed; any failure is logged, not thrown.
            if (isCameraOpen()) camera().autoFocus(null);
        } catch (Exception e) {
            Log.e("CameraZoomController", "autoFocus: " + e);
        }
    }
}
