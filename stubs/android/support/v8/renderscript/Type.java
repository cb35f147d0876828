// Stand-in for the RenderScript support library's Type, written for this project.
package android.support.v8.renderscript;

public class Type {
    public int x;
    public int y;
    // YUV layout (an ImageFormat value), 0 when not YUV
    public int format;
    public Element element;

    public Type(int x, int y, int format, Element element) {
        this.x = x;
        this.y = y;
        this.format = format;
        this.element = element;
    }

    public static class Builder {
        public RenderScript rs;
        public Element element;
        // x, y and YUV format
        public int mDimX;
        public int mDimY;
        public int mYuv;

        public Builder(RenderScript rs, Element element) {
            this.rs = rs;
            this.element = element;
        }

        public Type create() {
            return new Type(mDimX, mDimY, mYuv, element);
        }
    }
}
