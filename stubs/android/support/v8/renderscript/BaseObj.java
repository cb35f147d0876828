// Stand-in for the RenderScript support library's BaseObj, written for this project.
package android.support.v8.renderscript;

public class BaseObj {
    public long id;
    public RenderScript rs;

    public BaseObj(long id, RenderScript rs) {
        this.id = id;
        this.rs = rs;
    }

    public long getID(RenderScript rs) {
        return id;
    }
}
