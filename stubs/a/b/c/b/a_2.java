// Stand-in for the support library's ContextCompat permission check, written for this project.
package a.b.c.b;

import android.content.Context;
import android.os.Process;

public class a_2 {

    // checkSelfPermission: PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1)
    public static int a(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
