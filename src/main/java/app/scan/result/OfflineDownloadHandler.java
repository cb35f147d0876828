/*
 * Holds what one offline-content download needs and starts it. startDownload builds a
 * FileDownloadTask from the activity's context, the target directory, the file name and a new
 * callback, then runs the task on downloadUrl. The nested OfflineDownloadCallback keeps a
 * back-reference to its handler. The toast Runnables in this package use that reference to reach
 * the activity's Context.
 */
package app.scan.result;

import com.talbemex.dms.readers.ReadResult;

import app.data.DotInfo;
import app.api.DotApiClient;
import reader.download.location.CompletionCallback;
import reader.download.location.DownloadCallback;
import reader.download.location.FileDownloadTask;

public class OfflineDownloadHandler implements DownloadCallback {

    public final ScanActivity activity;
    public final String destinationDir;
    public final String fileName;
    public final ReadResult readResult;
    public final DotInfo dotInfo;
    public final String fileUri;
    public final DotApiClient apiClient;
    public final String downloadUrl;

    public OfflineDownloadHandler(final ScanActivity receiver,
                                  final String destination,
                                  final String fileName,
                                  final ReadResult readResult,
                                  DotInfo dotInfo,
                                  String fileUri, DotApiClient apiClient, String url) {
        this.activity = receiver;
        this.destinationDir = destination;
        this.fileName = fileName;
        this.readResult = readResult;
        this.dotInfo = dotInfo;
        this.fileUri = fileUri;
        this.apiClient = apiClient;
        this.downloadUrl = url;
    }

    public void startDownload() {
        // Each call builds a fresh task and callback. Two calls therefore start two downloads into
        // the same directory and file name.
        FileDownloadTask task = new FileDownloadTask(this.activity.context, this.destinationDir, this.fileName, new OfflineDownloadCallback(this));

        task.execute(this.downloadUrl);
    }

    public static class OfflineDownloadCallback implements CompletionCallback {
        /**
         * Back-reference through which DownloadSuccessToast and DownloadFailToast reach
         * handler.activity.context.
         */
        public final OfflineDownloadHandler handler;

        public OfflineDownloadCallback(OfflineDownloadHandler handler) {
            this.handler = handler;
        }

        @Override
        public void onProgress(int i) {

        }

        @Override
        public void onComplete() {
        }
    }
}
