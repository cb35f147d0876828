package reader.camera.preview;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * The camera preview view. Its subclass keeps the surface in SurfaceTextureHolder, so the base
 * has nothing to do when the surface comes or goes.
 */
public class CameraTextureViewBase extends TextureView {

    public CameraTextureViewBase(Context context) {
        super(context);
    }

    public CameraTextureViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
    }

    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        return true;
    }
}
