// Stand-in for the RenderScript support library (pure Java), written for this project.
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {
    public Context context;
    // cached elements: n is the 4-vector of unsigned 8-bit, m the RGBA pixel
    public Element n;
    public Element m;
    public long lastId;

    public RenderScript(Context context) {
        this.context = context;
    }

    // create
    public static RenderScript a(Context context) {
        return new RenderScript(context);
    }

    // creates an element id
    public long a(long dataTypeId, long dataKindId, boolean normalized, int vecSize) {
        return ++lastId;
    }

    // creates an intrinsic script id
    public long a(int intrinsicId, long elementId, boolean x) {
        return ++lastId;
    }

    // whether the native support path is in use: never here
    public boolean c() {
        return false;
    }
}
