/*
 * Runs PrefsUtil.checkUpdate for the given activity off the UI thread.
 */
package app.update;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import app.scanlog.PrefsUtil;

public class UpdateCheckTask extends AsyncTask<Void, Void, Void> {

    public Activity activity     = null;

    public UpdateCheckTask( Activity activity ) {
        this.activity    = activity;
    }

    @Override
    public Void doInBackground(Void... params) {

        try {
            // 업데이트 체크 시작
            PrefsUtil.checkUpdate( activity );

        } catch ( Exception e ) {
            // Any failure in the check is logged and swallowed, and the task always returns null.
            Log.e("ContentUpdateChecker", e.toString());
        }

        return null;
    }

}
