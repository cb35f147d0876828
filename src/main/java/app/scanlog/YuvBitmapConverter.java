/*
 * Converts camera YUV frames into ARGB bitmaps with the support RenderScript YUV-to-RGB intrinsic.
 * The constructor creates a RenderScript context and the intrinsic, building its four-component
 * unsigned-8-bit element directly when the context has not cached one. yuvFrameToBitmap allocates
 * input and output buffers on the first call and whenever the size or format changes, then reuses
 * them while lastSize and lastFormat match. Each call copies the frame in, runs the intrinsic,
 * copies the result into a bitmap and optionally rotates it. ScanLogWriter creates a new
 * converter, with its own context, for each capture.
 */
package app.scanlog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.BaseObj;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RSIllegalArgumentException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicYuvToRgb;
import android.support.v8.renderscript.Type;
import android.util.Log;

import common.text.TextBuilder;

public class YuvBitmapConverter {
    /**
     * Starts as (0, 0), and lastFormat starts as 0, so the first conversion always allocates
     * buffers, since valid sizes are at least 1.
     */
    public Point lastSize;
    public int lastFormat;
    public RenderScript renderScript;

    public Allocation inputAllocation;
    public Allocation outputAllocation;
    public ScriptIntrinsicYuvToRgb yuvToRgbIntrinsic;

    public YuvBitmapConverter(Context context) {
        RenderScript script = RenderScript.create(context);
        renderScript = script;

        // cached 4-component unsigned 8-bit element
        if (script.mElement_U8_4 == null) {
            // The element is built only when the context's cached field is empty and is stored
            // there, so later converters on the same context reuse it.
            Element.DataType dataType = Element.DataType.UNSIGNED_8;
            // only primitive data types can form a vector
            switch (dataType.ordinal()) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                    {
                        Element.DataKind dataKind = Element.DataKind.USER;
                        long elementId = script.nElementCreate(dataType.mID, dataKind.mID, false, 4);
                        script.mElement_U8_4 = new Element(elementId, script, dataType, dataKind, false, 4);
                        break;
                    }
                default:
                    throw new RSIllegalArgumentException("Cannot create vector of non-primitive type.");
            }
        }
        // The element's id is passed so that the intrinsic is created for four-component
        // unsigned-8 output.
        BaseObj element = script.mElement_U8_4;
        // intrinsic id 6 for the YUV-to-RGB script
        long scriptId = script.nScriptIntrinsicCreate(6, element.getID(script), false);
        ScriptIntrinsicYuvToRgb intrinsic = new ScriptIntrinsicYuvToRgb(scriptId, script);
        intrinsic.mUseIncSupp = false;
        yuvToRgbIntrinsic = intrinsic;
        lastSize = new Point();
        lastFormat = 0;
    }

    @SuppressWarnings("deprecation")
    public Bitmap yuvFrameToBitmap(byte[] data, Point size, int format, int rotation) {
        Log.v("YuvHelper", "YUV: enter");
        Bitmap returnBitmap = null;
        try {
            // For example, repeated 640x480 NV21 frames reuse both allocations, while a switch to
            // 1280x720 reallocates them.
            if (lastSize.x != size.x || lastSize.y != size.y || lastFormat != format) {
                Log.v("YuvHelper", "YUV: first time in, allocating RS buffers");

                Type.Builder yuvType = new Type.Builder(renderScript, Element.createPixel(renderScript, Element.DataType.UNSIGNED_8, Element.DataKind.PIXEL_YUV));

                if (size.x < 1) {
                    throw new RSIllegalArgumentException("Values of less than 1 for Dimension X are not valid.");
                }
                yuvType.mDimX = size.x;
                if (size.y < 1) {
                    throw new RSIllegalArgumentException("Values of less than 1 for Dimension Y are not valid.");
                }
                yuvType.mDimY = size.y;
                if (format != ImageFormat.NV21 && format != ImageFormat.YV12) {
                    throw new RSIllegalArgumentException("Only NV21 and YV12 are supported..");
                }
                yuvType.mYuv = format;

                // usage 1: script
                inputAllocation = Allocation.createTyped(renderScript, yuvType.create(), 1);

                // cached RGBA element
                if (renderScript.mElement_RGBA_8888 == null) {
                    renderScript.mElement_RGBA_8888 = Element.createPixel(renderScript, Element.DataType.UNSIGNED_8, Element.DataKind.PIXEL_RGBA);
                }
                Type.Builder rgbType = new Type.Builder(renderScript, renderScript.mElement_RGBA_8888);

                if (size.x < 1) {
                    throw new RSIllegalArgumentException("Values of less than 1 for Dimension X are not valid.");
                }
                rgbType.mDimX = size.x;
                if (size.y < 1) {
                    throw new RSIllegalArgumentException("Values of less than 1 for Dimension Y are not valid.");
                }
                rgbType.mDimY = size.y;

                outputAllocation = Allocation.createTyped(renderScript, rgbType.create(), 1);

                // This stores a reference to the caller's Point, not a copy, so changing that
                // Point afterwards changes what later calls compare against.
                lastSize = size;
                lastFormat = format;
            }

            // The order matters: the frame is copied in first, then set as the input, and forEach
            // fills the output from that input.
            inputAllocation.copyFrom(data);
            yuvToRgbIntrinsic.setInput(inputAllocation);
            yuvToRgbIntrinsic.forEach(outputAllocation);

            Log.v("YuvHelper", "YUV: creating target bitmap");
            // lastSize equals size at this point, so the bitmap matches the output allocation's
            // dimensions.
            Bitmap bmpout = Bitmap.createBitmap(lastSize.x, lastSize.y, Bitmap.Config.ARGB_8888);
            outputAllocation.copyTo(bmpout);

            Log.v("YuvHelper", "YUV: creating rotated bitmap");
            // Rotation is in degrees. The matrix version of createBitmap returns the rotated
            // bounds, so a 640x480 frame at 90 becomes 480x640.
            if (rotation != 0) {
                Matrix mat = new Matrix();
                mat.setRotate(rotation);

                Bitmap tempBitmap = Bitmap.createBitmap(bmpout, 0, 0, size.x, size.y, mat, true);

                returnBitmap = tempBitmap;
            } else {
                returnBitmap = bmpout;
            }
        } catch (OutOfMemoryError e) {
            Log.e("YuvHelper", "YUV: caught OOM in yuvFrameToBitmap");
            returnBitmap = null;
        } catch (Exception e) {
            Log.e("YuvHelper", TextBuilder.start("YUV: ").append(e.getMessage()).toString());
            returnBitmap = null;
        }

        Log.v("YuvHelper", "YUV: complete");

        return returnBitmap;
    }
}
