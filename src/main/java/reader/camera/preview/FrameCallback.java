/*
 * Receives one camera frame's bytes along with its width and height.
 */
package reader.camera.preview;

public interface FrameCallback {
    void onFrame(byte[] data, int width, int height);
}
