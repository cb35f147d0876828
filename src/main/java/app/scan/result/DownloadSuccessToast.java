/*
 * A Runnable that shows a long toast with the download-success string. It reaches the Context
 * through callback.handler.activity, so it must run on a thread that can show toasts, such as the
 * main thread.
 */
package app.scan.result;

import android.content.Context;
import android.widget.Toast;

import app.scan.result.OfflineDownloadHandler.OfflineDownloadCallback;
import com.eldazo.abib.R;

public class DownloadSuccessToast implements Runnable {

    public final OfflineDownloadCallback callback;

    public DownloadSuccessToast(final OfflineDownloadCallback callback) {
        this.callback = callback;
    }

    @Override public void run() {

        Context context = callback.handler.activity.context;
        Toast.makeText(context, context.getString(R.string.download_success), Toast.LENGTH_LONG).show();

    }
}
