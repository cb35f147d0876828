/*
 * Takes camera preview frames and publishes each as the frame queue's single pending frame,
 * recording the size from the shared preview state. Replaced frames and pooled buffers go back to
 * the camera for refilling. setPreviewSize must run before the first frame, as the size is read
 * with no null check.
 */
package reader.camera.preview;

import android.graphics.Point;
import android.hardware.Camera;
import android.util.Log;

public class PreviewFrameCallback implements Camera.PreviewCallback {
    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        FrameQueue queue = this.frameQueue;
        Camera.Size size = previewState.size;
        int width = size.width;
        int height = size.height;
        byte[] prev;
        queue.lock.lock();
        try {
            Point frameSize = queue.frameSize;
            if (frameSize.x != width || frameSize.y != height) {
                Log.v("FrameQueue", "***** image parameters changed!!!!! ******");
            }
            frameSize.x = width;
            frameSize.y = height;
            // Hand the new frame to the queue and get back the one it replaces
            prev = queue.pendingFrame;
            queue.pendingFrame = data;
            // Signals a waiting consumer that a frame is ready.
            queue.frameAvailable.release();
        } finally {
            queue.lock.unlock();
        }
        // A frame overwritten before anyone took it goes straight back to the camera.
        if (prev != null) {
            cam.addCallbackBuffer(prev);
        }
        byte[] buf;
        while ((buf = this.frameQueue.bufferPool.poll()) != null) {
            cam.addCallbackBuffer(buf);
        }
    }

    public final FrameQueue frameQueue;
    public static PreviewState previewState;

    public class PreviewState {
        public Camera.Size size;
        public int rotation;
    }

    public PreviewFrameCallback() {
        // previewState is static, so each new instance replaces the state seen by all instances.
        previewState = new PreviewState();
        this.frameQueue = FrameQueue.create();
    }

    public void setPreviewSize(int rotation, Camera.Size size) {
        this.previewState.size = size;
        this.previewState.rotation = rotation;
        android.util.Log.v(
                "PreviewCallback", "Preview size: " + size.width + "x" + size.height + "");

    }
}
