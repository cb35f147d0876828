// Stand-in for the RenderScript support library's Element, written for this project.
package android.support.v8.renderscript;

public class Element extends BaseObj {
    public DataType dataType;
    public DataKind dataKind;
    public boolean normalized;
    public int vecSize;

    public enum DataType {
        NONE(0),
        UNSIGNED_8(8);

        public int mID;

        DataType(int id) {
            mID = id;
        }
    }

    public enum DataKind {
        USER(0),
        PIXEL_RGBA(11),
        PIXEL_YUV(13);

        public int mID;

        DataKind(int id) {
            mID = id;
        }
    }

    public Element(long id, RenderScript rs, DataType dt, DataKind dk, boolean normalized, int vecSize) {
        super(id, rs);
        this.dataType = dt;
        this.dataKind = dk;
        this.normalized = normalized;
        this.vecSize = vecSize;
    }

    // a pixel element: RGBA has 4 components, YUV 1
    public static Element createPixel(RenderScript rs, DataType dt, DataKind dk) {
        // No kind or type check here, unlike the support library, which throws
        // RSIllegalArgumentException on unsupported pixel pairs.
        int size = dk == DataKind.PIXEL_RGBA ? 4 : 1;
        return new Element(rs.nElementCreate(dt.mID, dk.mID, true, size), rs, dt, dk, true, size);
    }
}
