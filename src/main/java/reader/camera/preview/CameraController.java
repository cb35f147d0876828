package reader.camera.preview;

import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;
import android.view.TextureView;

/**
 * Opens the camera and runs its preview on the camera view's surface. Each preview frame goes
 * through a PreviewFrameCallback and a FrameQueue to the FrameConsumer thread.
 */
public class CameraController {

    public static CameraController instance;

    public TextureView surfaceView;
    public Camera camera;
    public PreviewFrameCallback previewCallback;
    public FrameConsumer frameConsumer;
    public boolean previewing = false;

    /**
     * Starts the preview once the camera view's surface is there.
     */
    public final TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            startPreview();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            stopPreview();
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        }
    };

    public static synchronized CameraController getInstance() {
        if (instance == null) {
            instance = new CameraController();
        }
        return instance;
    }

    /**
     * Opens the back camera in portrait with a callback buffer pool; the preview starts now if the
     * surface is there, else when it arrives.
     */
    public synchronized void open() {
        if (camera != null) {
            return;
        }
        camera = Camera.open();
        int rotation = 90;
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(0, info);
            rotation = info.orientation;
        } catch (Exception e) {
            Log.e("CameraController", "getCameraInfo: " + e);
        }
        camera.setDisplayOrientation(rotation);
        Camera.Size size = camera.getParameters().getPreviewSize();

        previewCallback = new PreviewFrameCallback();
        frameConsumer = new FrameConsumer();
        previewCallback.setPreviewSize(rotation, size);
        int bufferSize = size.width * size.height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8;
        for (int i = 0; i < 3; i++) {
            camera.addCallbackBuffer(new byte[bufferSize]);
        }
        camera.setPreviewCallbackWithBuffer(previewCallback);
        frameConsumer.start();
        startPreview();
    }

    public synchronized void startPreview() {
        SurfaceTexture surfaceTexture = SurfaceTextureHolder.instance.surfaceTexture;
        if (camera == null || previewing || surfaceTexture == null) {
            return;
        }
        try {
            camera.setPreviewTexture(surfaceTexture);
            camera.startPreview();
            previewing = true;
        } catch (Exception e) {
            Log.e("CameraController", "startPreview: " + e);
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.stopPreview();
        }
        previewing = false;
    }

    /**
     * Stops the preview and the consumer thread and releases the camera.
     */
    public synchronized void close() {
        if (camera == null) {
            return;
        }
        stopPreview();
        camera.setPreviewCallbackWithBuffer(null);
        camera.release();
        camera = null;
        frameConsumer.stopped = true;
        frameConsumer.frameQueue.close();
    }
}
