/*
 * get creates the ReaderContext in ReaderRegistry.current on first use and returns that same
 * object, cast back, on every later call.
 */
package reader.camera.preview;

public class ReaderContext {

    public FrameCallback frameCallback;

    public static synchronized ReaderContext get() {
        if (ReaderRegistry.current == null) {
            ReaderRegistry.current = new ReaderContext();
        }
        return (ReaderContext) ReaderRegistry.current;
    }
}
