// Stand-in for the RenderScript support library (pure Java), written for this project.
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {
    public Context context;
    // cached elements: the 4-vector of unsigned 8-bit and the RGBA pixel
    public Element mElement_U8_4;
    public Element mElement_RGBA_8888;
    public long lastId;

    public RenderScript(Context context) {
        this.context = context;
    }

    public static RenderScript create(Context context) {
        return new RenderScript(context);
    }

    // creates an element id
    public long nElementCreate(long dataTypeId, long dataKindId, boolean normalized, int vecSize) {
        return ++lastId;
    }

    // creates an intrinsic script id
    public long nScriptIntrinsicCreate(int intrinsicId, long elementId, boolean useIncSupp) {
        return ++lastId;
    }
}
