/*
 * Reacts to the reader's image-operation results by showing a network temporary-failure alert
 * through PrefsUtil whenever the result dictionary carries an ImageRec_Status value. Audio
 * completions are ignored.
 */
package app.scan.result;

import com.talbemex.dms.readers.DataDictionary;
import com.talbemex.dms.readers.StatusListenerInterface;

import app.scanlog.PrefsUtil;
import com.eldazo.abib.R;

public class ImageStatusListener implements StatusListenerInterface {

    public final ScanActivity activity;

    public ImageStatusListener(final ScanActivity receiver) {
        activity = receiver;
    }

    @Override public void onImageOperationComplete(DataDictionary dataDictionary) {
        String status = (String) dataDictionary.getValue("ImageRec_Status");

        // Any status string triggers the alert, whatever its content. Only an absent key or a null
        // value skips it.
        if (status != null) {
            PrefsUtil.showAlert(activity.context, activity.getString(R.string.title_network), activity.getString(R.string.temporary_failure));
        }

    }

    @Override public void onAudioOperationComplete(final DataDictionary dd) {
    }
}
