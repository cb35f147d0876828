/*
 * Dialog button handler that frees the scanner held by an OfflineDownloadHandler.
 */
package app.scanlog;

import android.content.DialogInterface;

import app.scan.result.OfflineDownloadHandler;

/**
 * No on the download question: nothing is downloaded and scanning resumes.
 */
public class DialogNoListener implements DialogInterface.OnClickListener {

    public final OfflineDownloadHandler handler;

    public DialogNoListener(OfflineDownloadHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Busy is cleared before restartScan, so the next read is handled.
        handler.activity.setBusy(false);
        handler.activity.restartScan();
    }
}
