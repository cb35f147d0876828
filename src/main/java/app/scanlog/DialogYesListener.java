/*
 * Dialog button handler that passes the user's consent to an OfflineDownloadHandler.
 */
package app.scanlog;

import android.content.DialogInterface;

import app.scan.result.OfflineDownloadHandler;

/**
 * Yes on the download question: the offline content is downloaded.
 */
public class DialogYesListener implements DialogInterface.OnClickListener {

    public final OfflineDownloadHandler handler;

    public DialogYesListener(OfflineDownloadHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The dialog closes before the handler's download begins.
        handler.startDownload();
    }
}
