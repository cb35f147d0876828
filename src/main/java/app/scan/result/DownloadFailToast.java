package app.scan.result;

import android.content.Context;
import android.widget.Toast;

import app.AppStrings;

public class DownloadFailToast implements Runnable {

    public final OfflineDownloadCallback callback;

    public DownloadFailToast(final OfflineDownloadCallback callback) {
        this.callback = callback;
    }

    @Override public void run() {
        Context context = callback.handler.activity.context;
        Toast.makeText(context, context.getString(AppStrings.download_fail), Toast.LENGTH_LONG).show();
    }
}
