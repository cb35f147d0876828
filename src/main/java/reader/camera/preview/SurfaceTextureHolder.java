package reader.camera.preview;

import android.graphics.SurfaceTexture;

/**
 * The preview surface that the camera view hands to the camera.
 */
public class SurfaceTextureHolder {

    public static SurfaceTextureHolder instance = new SurfaceTextureHolder();

    public SurfaceTexture surfaceTexture;

    public void reset() {
        surfaceTexture = null;
    }
}
