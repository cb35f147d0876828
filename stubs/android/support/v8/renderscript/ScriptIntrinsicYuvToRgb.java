// Stand-in for the RenderScript support library's YUV-to-RGB intrinsic (pure Java), written for this project.
package android.support.v8.renderscript;

import android.graphics.ImageFormat;

public class ScriptIntrinsicYuvToRgb extends BaseObj {
    public boolean mUseIncSupp;
    public Allocation input;

    public ScriptIntrinsicYuvToRgb(long id, RenderScript rs) {
        super(id, rs);
    }

    public void setInput(Allocation in) {
        input = in;
    }

    // NV21 (Y plane, then V,U pairs) or YV12 (Y plane, V plane, U plane) to ARGB
    public void forEach(Allocation out) {
        byte[] data = input.bytes;
        int w = input.type.x;
        int h = input.type.y;
        int cw = w / 2;
        int ch = h / 2;
        boolean yv12 = input.type.format == ImageFormat.YV12;
        int frame = w * h;
        // Resizes out.pixels to the frame when its length differs, while a support-library
        // Allocation keeps the size its Type fixed at creation.
        if (out.pixels == null || out.pixels.length != frame) {
            out.pixels = new int[frame];
        }
        int[] argb = out.pixels;

        for (int row = 0; row < h; row++) {
            int cr = Math.min(row >> 1, ch - 1);
            for (int col = 0; col < w; col++) {
                int cc = Math.min(col >> 1, cw - 1);
                int y = data[row * w + col] & 0xff;
                int u;
                int v;
                if (yv12) {
                    v = data[frame + cr * cw + cc] & 0xff;
                    u = data[frame + cw * ch + cr * cw + cc] & 0xff;
                } else {
                    int i = frame + cr * cw * 2 + cc * 2;
                    v = data[i] & 0xff;
                    u = data[i + 1] & 0xff;
                }
                argb[row * w + col] = toArgb(y, u, v);
            }
        }
    }

    // BT.601 integer conversion
    private static int toArgb(int y, int u, int v) {
        int c = y - 16;
        int d = u - 128;
        int e = v - 128;
        int r = clamp((298 * c + 409 * e + 128) >> 8);
        int g = clamp((298 * c - 100 * d - 208 * e + 128) >> 8);
        int b = clamp((298 * c + 516 * d + 128) >> 8);
        return 0xff000000 | (r << 16) | (g << 8) | b;
    }

    private static int clamp(int x) {
        return x < 0 ? 0 : (x > 255 ? 255 : x);
    }
}
