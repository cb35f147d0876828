// Stand-in for the RenderScript support library's RSIllegalArgumentException, written for this project.
package android.support.v8.renderscript;

public class RSIllegalArgumentException extends RuntimeException {

    public RSIllegalArgumentException(String message) {
        super(message);
    }
}
