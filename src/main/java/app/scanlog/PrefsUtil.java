/*
 * Reads and writes the app's settings in one private preferences file and wraps small platform
 * calls: alerts, sound and vibration, network state, app version and language. checkUpdate ties
 * these together: it asks the API through DotApiClient, compares versions with isNewer and stores
 * the outcome as settings.
 */
package app.scanlog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Vibrator;
import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import app.api.DotApiClient;
import app.data.ApiResponse;

/**
 * The app's settings (SharedPreferences) and the small platform calls around them.
 */
public class PrefsUtil {

    public static final String PREFS_NAME = "abib_config";

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply writes in the background; the new value is readable at once from the same
        // preferences.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static String getString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * A copy of the stored set, so that callers may change it; null when none is stored.
     */
    public static Set<String> getStringSet(Context context, String key) {
        Set<String> stored = prefs(context).getStringSet(key, null);
        return stored == null ? null : new HashSet<>(stored);
    }

    public static void putStringSet(Context context, String key, Set<String> values) {
        // A copy is stored, so later changes to the caller's set do not alter what was saved.
        prefs(context).edit().putStringSet(key, new HashSet<>(values)).apply();
    }

    public static void showAlert(Context context, String title, String message) {
        // The OK button has no listener, so it only closes the alert.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static void playAlarm(Context context, boolean sound, boolean vibrate) {
        try {
            if (sound) {
                // Plays the default notification sound; the ringtone is null when none can be
                // loaded.
                Ringtone ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                if (ringtone != null) ringtone.play();
            }
            // Vibration lasts 300 ms.
            if (vibrate) {
                ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(300);
            }
        } catch (Exception e) {
            // Any failure is logged, and the alarm is skipped.
            Log.e("PrefsUtil", "playAlarm: " + e);
        }
    }

    public static boolean isNetworkAvailable(Activity activity) {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // There is no active network info when the device is offline.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getAppVersion(Context context) {
        try {
            // Gives an empty string when the package info cannot be read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getLanguage(Context context) {
        // Gives the first locale's language code, such as "en"; ScanActivity compares it, ignoring
        // case, with a metadata langCd.
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    /**
     * Asks the API for the store's version of the app: "MarketVersion" becomes "Y" when it is newer
     * than the installed one, and "MarketVersionInfo" holds it.
     */
    public static void checkUpdate(Activity activity) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("appId", activity.getPackageName());
        params.put("os", "Android");
        // The call is synchronous; from the main thread, DotApiClient blocks on a worker thread
        // until the reply comes.
        ApiResponse response = new DotApiClient(activity, activity).get("http://api.example/api//app/version", params);
        // Needs status "S" and at least one item; otherwise the stored values stay unchanged.
        if (response == null || !response.result.status.equals("S") || response.result.count < 1) {
            return;
        }
        String marketVersion = CommonUtil.toTrimmedString(response.data.items.get(0).get("version"));
        // A store version of "1.10.0" against an installed "1.9.2" stores "Y".
        putString(activity, "MarketVersion", isNewer(marketVersion, getAppVersion(activity)) ? "Y" : "N");
        putString(activity, "MarketVersionInfo", marketVersion);
    }

    /**
     * Compares dotted versions number by number: "1.10.0" is newer than "1.9.2".
     */
    public static boolean isNewer(String version, String current) {
        // The split uses an escaped dot, since a bare "." would match any character.
        String[] parts = version.split("\\.");
        String[] currentParts = current.split("\\.");
        for (int i = 0; i < Math.max(parts.length, currentParts.length); i++) {
            // A missing part counts as 0, so "1.2" and "1.2.0" compare as equal.
            int part = i < parts.length ? CommonUtil.parseIntSafe(parts[i]) : 0;
            int currentPart = i < currentParts.length ? CommonUtil.parseIntSafe(currentParts[i]) : 0;
            // The first part that differs decides: 10 > 9 at index 1 makes "1.10.0" newer.
            if (part != currentPart) return part > currentPart;
        }
        // Equal versions are not newer.
        return false;
    }
}
