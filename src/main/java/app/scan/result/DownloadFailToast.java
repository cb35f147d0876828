/*
 * A Runnable that shows a long toast with the download-failure string. It reaches the Context
 * through the callback's handler and that handler's activity, so it must run on a thread that can
 * show toasts, such as the main thread.
 */
package app.scan.result;

import android.content.Context;
import android.widget.Toast;

import app.scan.result.OfflineDownloadHandler.OfflineDownloadCallback;
import com.eldazo.abib.R;

public class DownloadFailToast implements Runnable {

    public final OfflineDownloadCallback callback;

    public DownloadFailToast(final OfflineDownloadCallback callback) {
        this.callback = callback;
    }

    @Override public void run() {
        Context context = callback.handler.activity.context;
        Toast.makeText(context, context.getString(R.string.download_fail), Toast.LENGTH_LONG).show();
    }
}
