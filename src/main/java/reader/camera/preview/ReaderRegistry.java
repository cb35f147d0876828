package reader.camera.preview;

/**
 * Holds the reader context that frames are handed to.
 */
public class ReaderRegistry {
    public static Object current;
}
