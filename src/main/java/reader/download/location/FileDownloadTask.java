/*
 * Downloads one URL into a folder under a non-cancelable horizontal progress dialog, reporting
 * progress to both the dialog and a listener, and unpacks then deletes a downloaded .zip archive.
 * The listener must be an OfflineDownloadCallback, because the failure path and the post-download
 * steps cast it to reach its handler. On success the handler's target is saved through the API
 * client and preferences. Either way the handler's activity shows a pending read result if one
 * exists, else a toast.
 */
package reader.download.location;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.eldazo.abib.R;
import app.api.ApiUtil;
import app.scanlog.CommonUtil;
import app.scanlog.FileUtil;
import app.scanlog.PrefsUtil;
import app.scan.result.DownloadFailToast;
import app.scan.result.DownloadSuccessToast;
import app.scan.result.OfflineDownloadHandler;
import app.scan.result.OfflineDownloadHandler.OfflineDownloadCallback;

import com.talbemex.dms.readers.ReadResult;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

public class FileDownloadTask extends AsyncTask<String, Integer, String> {

    public Context context;
    public CompletionCallback listener;
    public ProgressDialog progressDialog;

    public String destDir = "";
    /**
     * An empty or blank name makes doInBackground take the name from the URL's last path segment.
     */
    public String fileName = "";

    public FileDownloadTask(Context context, String destDir, String fileName, CompletionCallback listener) {
        this.context = context;
        this.listener = listener;

        this.destDir = destDir;
        this.fileName = fileName;
    }

    @Override
    public void onPreExecute() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage(context.getString(R.string.content_downloading_msg));
        progressDialog.setCancelable(false);
        progressDialog.show();
        super.onPreExecute();
    }

    @Override
    public String doInBackground(String... params) {

        try {
            int count;
            // Only the first parameter is used, as the source URL.
            URL url = new URL(params[0]);
            URLConnection connection = url.openConnection();
            connection.connect();

            // Used only for progress; the bytes themselves are read through a second stream opened
            // on the same URL.
            int lengthOfFile = connection.getContentLength();
            InputStream input = new BufferedInputStream(url.openStream(), 8192);

            File destFolder = new File(destDir);
            if (!destFolder.isDirectory())
                FileUtil.createDirectory(destDir);

            // Example: a URL ending in "/files/guide.zip" with no name gives "guide.zip".
            if (CommonUtil.trimString(fileName).equals(""))
                fileName = params[0].substring(params[0].lastIndexOf("/") + 1);

            OutputStream output = new FileOutputStream(destDir + "/" + fileName);

            byte data[] = new byte[1024];
            long total = 0;

            while ((count = input.read(data)) != -1) {
                total += count;

                // Multiplying the long total first keeps large files from overflowing int;
                // example: 512 of 2048 bytes gives 25.
                int progress = (int) ((total * 100) / lengthOfFile);
                // Without a known length the byte count is reported instead of a percentage
                if (lengthOfFile == -1) {
                    progress = (int) total;
                }
                listener.onProgress(progress);


                progressDialog.setProgress(progress);

                output.write(data, 0, count);
            }

            output.flush();
            output.close();
            input.close();

            String orgFileNm = destDir + "/" + fileName;
            // Takes the text after the last dot and compares it lower-cased, so "DATA.ZIP" is
            // unpacked too.
            String orgFileExt = orgFileNm.substring(orgFileNm.lastIndexOf(".") + 1);
            if (orgFileExt.toLowerCase().equals("zip")) {
                // A failed unzip throws into the catch below, leaving the archive in place and
                // taking the failure path.
                if (!CommonUtil.unzip(destDir + "/" + fileName, destDir))
                    throw new IOException("unzip failed: " + fileName);
                new File(destDir + "/" + fileName).delete();
            }

            // Called before the bookkeeping below, so the listener hears of completion before the
            // target is saved.
            listener.onComplete();

        } catch (Exception e) {
            Log.e("DownloadAsyncListener", e.getMessage());
            OfflineDownloadCallback callback = (OfflineDownloadCallback) listener;
            OfflineDownloadHandler handler = callback.handler;
            ReadResult result = handler.readResult;
            // With a pending read result the result is shown even though the download failed;
            // otherwise a failure toast is posted to the UI thread.
            if (result != null) {
                handler.activity.showDotResult(result, handler.dotInfo);
            } else {
                handler.activity.runOnUiThread(new DownloadFailToast(callback));
            }
            return null;
        }

        // Runs after a finished download
        OfflineDownloadCallback callback = (OfflineDownloadCallback) listener;
        String serviceTarget = callback.handler.destinationDir + "/"
                + callback.handler.fileUri.replaceAll("file:///android_asset/", "");
        HashMap<String, String> targetInfo = new HashMap<>();
        targetInfo.put("serviceTarget", serviceTarget);
        HashMap<String, String> sequenceInfo = new HashMap<>();
        sequenceInfo.put("dotSeq", String.valueOf(callback.handler.dotInfo.get("dotSeq")));
        // Saves the target with the dot's sequence number under DOT_INFO; dotInfo then gets the
        // same path, so the result shown below sees it.
        callback.handler.apiClient.save("DOT_INFO", targetInfo, sequenceInfo);
        callback.handler.dotInfo.put("serviceTarget", serviceTarget);
        // Records when offline data last changed, set after each successful download.
        PrefsUtil.putString(callback.handler.activity.context, "offlineDataChangeLastUpdateDate", ApiUtil.currentDateTime());
        OfflineDownloadHandler handler = callback.handler;
        ReadResult result = handler.readResult;
        if (result != null) {
            handler.activity.showDotResult(result, handler.dotInfo);
        } else {
            handler.activity.runOnUiThread(new DownloadSuccessToast(callback));
        }

        return null;
    }

    @Override
    public void onPostExecute(String s) {
        super.onPostExecute(s);
        // Dismisses the dialog after either outcome, as both paths return null.
        progressDialog.dismiss();
    }
}
