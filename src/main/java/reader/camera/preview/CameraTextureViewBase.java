package reader.camera.preview;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * The camera preview view; it keeps whether its surface is there.
 */
public class CameraTextureViewBase extends TextureView {

    public boolean surfaceAvailable = false;

    public CameraTextureViewBase(Context context) {
        super(context);
    }

    public CameraTextureViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surfaceAvailable = true;
    }

    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        surfaceAvailable = false;
        return true;
    }
}
