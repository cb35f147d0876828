/*
 * Runs on the main looper after ScanLogWriter posts it. It adds location, device id, OS text,
 * brand, model and a stand flag to the writer-built parameter map, then posts that map to the scan
 * log endpoint. The first item of the reply decides what happens next. "BLOCK" adds the writer's
 * dot id to a set kept in preferences. "WARN" captures a JPEG from the writer's image frame and
 * uploads it as a multipart form on a new thread. That upload uses the writer's public outStream
 * and form helpers, so the sender and writer share state through those fields.
 */
package app.scanlog;

import android.location.Location;
import android.os.Build;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import app.api.DotApiClient;
import app.data.ApiResponse;
import common.text.TextBuilder;
import reader.download.location.GpsTrackerService;

public class ScanLogSender implements Runnable {
    /**
     * Supplies the context, activity, dot id, device id, image frame and the multipart helpers
     * used below.
     */
    public final ScanLogWriter writer;
    /**
     * A raw map that run mutates in place; the keys added here are sent together with those the
     * writer put in.
     */
    public final HashMap params;

    public ScanLogSender(ScanLogWriter writer, HashMap params) {
        this.writer = writer;
        this.params = params;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        // When there is no provider or no fix, all six location keys are still put as empty
        // strings, so the request carries the same key set in every case.
        GpsTrackerService gps = new GpsTrackerService(writer.context);
        if (gps.hasProvider) {
            Location loc = gps.getLocation();

            if (loc != null) {
                params.put("la", loc.getLatitude());
                params.put("lo", loc.getLongitude());
                params.put("prvdr", loc.getProvider());
                params.put("accrcy", loc.getAccuracy());
                params.put("al", loc.getAltitude());
                params.put("spd", loc.getSpeed());
            } else {
                params.put("la", "");
                params.put("lo", "");
                params.put("prvdr", "");
                params.put("accrcy", "");
                params.put("al", "");
                params.put("spd", "");
            }
        } else {
            params.put("la", "");
            params.put("lo", "");
            params.put("prvdr", "");
            params.put("accrcy", "");
            params.put("al", "");
            params.put("spd", "");
        }

        // The tracker's location updates are not needed once the location is read.
        if (gps.locationManager != null) {
            gps.locationManager.removeUpdates(gps);
        }

        // The writer sets deviceId in doInBackground before it posts this runnable, so the value
        // is already filled here.
        params.put("deviceId", writer.deviceId);

        StringBuffer sb = new StringBuffer();
        sb.append("Android ").append(Build.VERSION.RELEASE);

        // Scans the public static fields of VERSION_CODES for the constant whose value equals
        // SDK_INT. For example, release "7.0" with SDK_INT 24 matches field N and yields "Android
        // 7.0(NOUGAT), API 24".
        Field[] fields = Build.VERSION_CODES.class.getFields();
        for (Field field : fields) {
            String fieldName = field.getName();

            // The single-letter code names L, M and N are replaced with their full names; every
            // other field name is used as it stands.
            if (fieldName.toUpperCase().equals("L")) {
                fieldName = "LOLLIPOP";
            } else if (fieldName.toUpperCase().equals("M")) {
                fieldName = "MARSHMALLOW";
            } else if (fieldName.toUpperCase().equals("N")) {
                fieldName = "NOUGAT";
            }

            int fieldValue = -1;

            try {
                // The fields are static, so the instance argument is ignored. On failure,
                // fieldValue stays -1, which never equals SDK_INT, so nothing is appended.
                fieldValue = field.getInt(new Object());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            // If no field matches, "os" holds only "Android " plus the release string.
            if (fieldValue == Build.VERSION.SDK_INT) {
                sb.append("(").append(fieldName).append("), ")
                        .append("API ").append(fieldValue);
            }
        }
        params.put("os", sb.toString());
        params.put("brand", Build.BRAND);
        params.put("model", Build.MODEL);

        String standYn = "N";

        // standYN is "Y" for any of the four listed positions and "N" when the position is null or
        // any other value.
        if (writer.standPosition != null) {
            switch (writer.standPosition) {
                case TOP:
                case LEFT:
                case RIGHT:
                case BOTTOM:
                    standYn = "Y";
                    break;
            }
        }

        params.put("standYN", standYn);

        DotApiClient dotApiClient = new DotApiClient(writer.activity, writer.context);
        // post can return null; in that case the method returns and no follow-up happens.
        @SuppressWarnings("ConstantConditions") final ApiResponse response = dotApiClient.post("https://logserver.example/api//log/scan/create", params);

        if (response == null) return;

        String result = response.result.status;
        int resultCount = response.result.count;

        // Follow-up happens only when the status is "S" and the count is positive, and only the
        // first item is read. logId and blockSeq are cast to int, so the server must send them as
        // integers.
        if (result.equals("S") && resultCount > 0) {
            if (response.data.items == null) return;

            String blockTy = (String) response.data.items.get(0).get("blockTy");

            // A missing or blank blockTy ends the run here.
            if (CommonUtil.trimString(blockTy).equals("")) return;

            // These are converted before the branch and kept final so the anonymous upload thread
            // can capture them.
            final String logId = Integer.toString((int) response.data.items.get(0).get("logId"));
            final String blockSeq = Integer.toString((int) response.data.items.get(0).get("blockSeq"));

            CommonUtil.trimString((String) response.data.items.get(0).get("photoPath"));

            //차단 도트일 경우 DOT ID 저장
            if (blockTy.equalsIgnoreCase("BLOCK")) {
                //보안도트 현재 스캔한 DOTID 저장
                Set<String> blockDotList = PrefsUtil.getStringSet(writer.context, "blockDotList");

                // The stored set is read, a new one is used if none exists, the current dot id is
                // added, and the set is written back. An id that is already present leaves the set
                // unchanged.
                if (blockDotList == null) {
                    blockDotList = new HashSet<>();
                }

                blockDotList.add(writer.dotId);

                PrefsUtil.putStringSet(writer.context, "blockDotList", blockDotList);
            } else if (blockTy.equalsIgnoreCase("WARN")) {
                // A "WARN" reply with no image frame does nothing.
                if (writer.imageFrame != null) {
                    String jpgPath = "";
                    try {
                        // createCaptureImage returns "" when no bitmap was produced and null on
                        // error. trimString maps both to "", so the upload is skipped in either
                        // case.
                        jpgPath = writer.createCaptureImage();
                    } catch (Exception e) {
                        Log.e("ScanLogWrite", TextBuilder.start("createCaptureImage ERROR: ").append(e.toString()).toString());
                    }


                    if (!CommonUtil.trimString(jpgPath).equals("")) {
                        // The upload gets its own thread because this runnable executes on the
                        // main looper, where Android refuses network I/O.
                        new Thread() {
                            public void run() {
                                try {
                                    // Rebuilds the same cache path that createCaptureImage wrote
                                    // to: cache dir, "/", dot id, ".jpg".
                                    File uploadFile = new File(new StringBuilder().append(writer.context.getCacheDir()).append("/").append(writer.dotId).append(".jpg").toString());
                                    FileInputStream uploadFileInputStream = new FileInputStream(uploadFile);

                                    URL connectUrl = new URL("https://logserver.example/api//pattern/screen/upload");

                                    // open a URL connection
                                    HttpURLConnection conn = (HttpURLConnection) connectUrl.openConnection();

                                    // Allow Inputs & Outputs
                                    conn.setDoInput(true);
                                    conn.setDoOutput(true);
                                    conn.setUseCaches(false);

                                    // Enable POST method
                                    conn.setRequestMethod("POST");

                                    conn.setRequestProperty("Connection", "Keep-Alive");
                                    // The boundary declared here must match the delimiters that
                                    // addFormField and addFilePart write, which is why both read
                                    // writer.boundary.
                                    conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + writer.boundary);

                                    conn.connect();

                                    // Must be assigned before the helpers run, because they write
                                    // to writer.outStream rather than taking a stream argument.
                                    writer.outStream = new DataOutputStream(conn.getOutputStream());

                                    writer.addFormField("logId", logId);
                                    writer.addFormField("blockSeq", blockSeq);
                                    writer.addFormField("deviceId", writer.deviceId);

                                    writer.addFilePart("photo", writer.dotId + ".jpg", "image/jpg", uploadFileInputStream);

                                    // The closing delimiter "--" + boundary + "--" ends the
                                    // multipart body, so it has to follow the last part.
                                    writer.outStream.writeBytes(writer.twoHyphens + writer.boundary + writer.twoHyphens + writer.lineEnd);

                                    uploadFileInputStream.close();

                                    writer.outStream.flush();
                                    writer.outStream.close();

                                    // Cleared after closing, so a later helper call fails with a
                                    // wrapped exception instead of writing to a closed stream.
                                    writer.outStream = null;

                                    // The parsed reply is not used here; any failure in this
                                    // thread is only logged.
                                    writer.parseResponse(conn);
                                } catch (Exception e) {
                                    Log.e("ScanLogWrite", e.toString());
                                }
                            }
                        }.start();
                    }
                }
            }
        }
    }
}
