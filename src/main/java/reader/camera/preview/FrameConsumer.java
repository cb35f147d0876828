/*
 * A worker thread loops taking frames from its queue, hands each with the queue's frame size to a
 * callback, then returns the buffer to the queue's pool for reuse.
 */
package reader.camera.preview;

import android.graphics.Point;
import android.util.Log;

public final class FrameConsumer extends Thread {

    public FrameCallback callback;
    public boolean stopped;
    public final FrameQueue frameQueue;

    @Override
    public void run() {
        callback = ReaderContext.get().frameCallback;

        while (!stopped) {
            final byte[] data = frameQueue.take();
            final Point size = frameQueue.frameSize;
            // Falls back to the registry's current context when the initial lookup gave no
            // callback.
            if (callback == null) {
                callback = ((ReaderContext) ReaderRegistry.current).frameCallback;
            }
            // A frame taken after the queue closes is neither delivered nor returned to the pool.
            if (data != null && !frameQueue.closed) {
                try {
                    callback.onFrame(data, size.x, size.y);
                } catch (Exception e) {
                    Log.e("FrameConsumer", "onFrame", e);
                }

                frameQueue.bufferPool.add(data);
            }
        }

    }


    public FrameConsumer() {
        callback = null;
        stopped = false;
        frameQueue = FrameQueue.create();
    }
}
