// Stand-in for the RenderScript support library's Allocation, written for this project.
package android.support.v8.renderscript;

import android.graphics.Bitmap;

public class Allocation {
    public Type type;
    // raw bytes for a YUV input, ARGB pixels for an RGBA output
    public byte[] bytes;
    public int[] pixels;

    public Allocation(Type type) {
        this.type = type;
        if (type.element.dataKind == Element.DataKind.PIXEL_RGBA) {
            pixels = new int[type.x * type.y];
        }
    }

    public static Allocation createTyped(RenderScript rs, Type type, int usage) {
        return new Allocation(type);
    }

    public void copyFrom(byte[] data) {
        if (bytes == null || bytes.length != data.length) {
            bytes = new byte[data.length];
        }
        System.arraycopy(data, 0, bytes, 0, data.length);
    }

    public void copyTo(Bitmap bitmap) {
        bitmap.setPixels(pixels, 0, type.x, 0, 0, type.x, type.y);
    }
}
