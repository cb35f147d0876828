package reader.camera.preview;

import android.graphics.Point;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Holds the newest preview frame between the camera's callback and the consumer thread, and the
 * buffers that go back to the camera.
 */
public class FrameQueue {

    public static FrameQueue shared;

    public final ReentrantLock lock = new ReentrantLock();
    public final Semaphore frameAvailable = new Semaphore(0);
    public byte[] pendingFrame;
    public final Point frameSize = new Point();
    public volatile boolean closed = false;
    public final ConcurrentLinkedQueue<byte[]> bufferPool = new ConcurrentLinkedQueue<>();

    /**
     * The callback and the consumer of one camera session both call this and get the same queue;
     * a closed queue is replaced by a new one.
     */
    public static synchronized FrameQueue create() {
        if (shared == null || shared.closed) {
            shared = new FrameQueue();
        }
        return shared;
    }

    /**
     * Waits for a frame and takes it; null when the frame was already taken or the queue closed.
     */
    public byte[] take() {
        frameAvailable.acquireUninterruptibly();
        lock.lock();
        try {
            byte[] frame = pendingFrame;
            pendingFrame = null;
            return frame;
        } finally {
            lock.unlock();
        }
    }

    public void close() {
        closed = true;
        frameAvailable.release();
    }
}
