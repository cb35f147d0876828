/*
 * An AsyncTask whose background step checks for location permission and a network connection, then
 * ensures a persistent random device id. It builds the base scan-log parameters and posts a
 * ScanLogSender to the main looper. The task also holds the state that sender needs later: the
 * image frame and rotation, which createCaptureImage turns into a square cached JPEG. It also
 * provides multipart helpers that write to the public outStream, which the caller must open first,
 * and parseResponse, which turns the JSON reply into an ApiResponse.
 */
package app.scanlog;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.talbemex.dms.readers.ImageFrame;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

import app.api.ApiUtil;
import app.data.ApiResponse;
import app.stand.StandPosition;

public class ScanLogWriter extends AsyncTask<Void, Void, Void> {
    public Activity activity = null;
    public Context context = null;

    /**
     * Sent as a log parameter and also used as the cache JPEG file name.
     */
    public String dotId = "";
    /**
     * Sent to the server under the key "authncYN".
     */
    public String authYn = "N";

    public ImageFrame imageFrame = null;
    /**
     * Rotation in degrees; it is passed to the converter and decides which axis createCaptureImage
     * crops along.
     */
    public int rotation = 0;
    public StandPosition standPosition;

    /**
     * Filled by doInBackground before the sender is posted.
     */
    public String deviceId = "";

    public ScanLogWriter(Activity activity, Context context, String dotId, String authYn, ImageFrame imageFrame, int rotation, StandPosition standPosition) {
        this.activity = activity;
        this.context = context;

        this.dotId = dotId;
        this.authYn = authYn;

        this.imageFrame = imageFrame;

        this.rotation = rotation;
        this.standPosition = standPosition;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public Void doInBackground(Void... params) {
        try {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                if (PrefsUtil.isNetworkAvailable(activity)) {

                    //기기 고유 ID 생성
                    deviceId = PrefsUtil.getString(context, "DeviceUniqueId", "");

                    if (deviceId.equals("")) {
                        deviceId = UUID.randomUUID().toString();

                        PrefsUtil.putString(context, "DeviceUniqueId", deviceId);
                    }

                    HashMap param = new HashMap();

                    param.put("deviceTy", "Android");
                    param.put("authncYN", authYn);
                    param.put("dotId", dotId);
                    param.put("dotTy", "IMAGE");
                    param.put("companyNm", "SAMPLECO");
                    param.put("gender", PrefsUtil.getString(context, "userGender", ""));
                    param.put("age", PrefsUtil.getString(context, "userAge", "0"));
                    param.put("appVersion", PrefsUtil.getAppVersion(context));

                    // Posting with zero delay to a main-looper handler queues the sender behind
                    // pending main-thread messages, rather than running it on this background
                    // thread.
                    Handler delayHandler = new Handler(Looper.getMainLooper());
                    Runnable sendLogRunnable = new ScanLogSender(this, param);
                    delayHandler.postDelayed(sendLogRunnable, 0);
                }
            }
        } catch (Exception e) {
            Log.e("ScanLogWrite", e.toString());
        }

        return null;
    }

    /**
     * Returns the JPEG path, "" when the converter yields no bitmap, and null on an exception. It
     * center-crops to a square whose side is the smaller dimension, shrinks squares larger than
     * 1024, and writes quality-100 JPEG to cache as dotId.jpg, replacing any earlier file for that
     * dot.
     */
    public final String createCaptureImage() {
        Bitmap cameraBitmap = null;

        Bitmap resizeBitmap = null;

        OutputStream outStream = null;

        String filePath = "";

        try {
            YuvBitmapConverter yuvBitmapConverter = new YuvBitmapConverter(context);

            cameraBitmap = yuvBitmapConverter.yuvFrameToBitmap(imageFrame.getImageBuffer(), imageFrame.getImageDimensions(), ImageFormat.NV21, rotation);

            if(cameraBitmap != null) {
                // For example, a 1280x720 bitmap at rotation 0 gives min 720 and originX (1280 -
                // 720) / 2 = 280, which keeps the central square.
                int min = Math.min(cameraBitmap.getWidth(), cameraBitmap.getHeight());

                int originX = 0, originY = 0;

                // The frame comes turned by rotation, so a 90 or 270 turn makes it tall.
                if(rotation == 90 || rotation == 270) {
                    originY = (cameraBitmap.getHeight() - min) / 2;
                } else {
                    originX = (cameraBitmap.getWidth() - min) / 2;
                }

                Bitmap squareBitmap = Bitmap.createBitmap(cameraBitmap, originX, originY , min, min);

                File jpegImage = new File(context.getCacheDir().getAbsolutePath()+"/"+dotId+".jpg");
                // The bitmap is square, so the else branch runs. height becomes about side ×
                // (102400 / side) / 100, roughly 1024, so a 1440-pixel square shrinks to about
                // 1024 by 1024.
                if (squareBitmap.getWidth() > 1024 || squareBitmap.getHeight() > 1024) {
                    int width = 1024;
                    int height = 1024;

                    if (squareBitmap.getWidth() < squareBitmap.getHeight()) {
                        int maxHeight = 1024 * 100;
                        float porportion = (float) maxHeight / squareBitmap.getHeight();

                        width = (int) Math.ceil((squareBitmap.getWidth() * porportion) / 100);
                    } else {
                        int maxWidth = 1024 * 100;
                        float porportion = (float) maxWidth / squareBitmap.getWidth();

                        height = (int) Math.ceil((squareBitmap.getHeight() * porportion) / 100);
                    }

                    resizeBitmap = Bitmap.createScaledBitmap(squareBitmap, width, height, true);
                } else {
                    // Squares of 1024 or less are written unscaled.
                    resizeBitmap = squareBitmap;
                }


                outStream = new FileOutputStream(jpegImage);

                resizeBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);

                // This is the same path as jpegImage; ScanLogSender rebuilds this string to find
                // the file.
                filePath = new StringBuilder().append(context.getCacheDir()).append("/").append(dotId).append(".jpg").toString();
            }
        } catch (Exception e) {
            Log.e("ScanLogWrite", e.toString());

            return null;
        } finally {
            // The stream is closed whether compress succeeded or threw.
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    Log.e("ScanLogWrite", e.toString());
                }
            }
        }

        return filePath;
    }

    /**
     * Must be set to an open connection output before addFormField or addFilePart is called.
     * Otherwise their writes fail, and the failure surfaces as an IllegalStateException.
     */
    public DataOutputStream outStream;
    public String lineEnd = "\r\n";
    /**
     * Each part begins with "--" + boundary + CRLF, and the body ends with "--" + boundary + "--"
     * + CRLF.
     */
    public String boundary = "*****b*o*u*n*d*a*r*y*****";
    public String twoHyphens = "--";

    /**
     * Writes one text part: the delimiter, a Content-Disposition header, a blank line, the value
     * and then CRLF. writeBytes keeps only the low eight bits of each char, so only ASCII text
     * passes through unchanged. I/O errors are rethrown as IllegalStateException.
     */
    public final void addFormField(String name, String value) {
        try {
            outStream.writeBytes(twoHyphens + boundary + lineEnd);
            outStream.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"" + lineEnd);
            outStream.writeBytes(lineEnd);

            outStream.writeBytes(value);
            outStream.writeBytes(lineEnd);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Writes the part headers and then copies the file in chunks of up to 1024 bytes, each sized
     * by available(). When available() reports 0, the chunk size drops to 0 and read returns 0,
     * which ends the loop. An empty file therefore yields a part with no content.
     */
    public final void addFilePart(String fieldName, String uploadFileName, String type, FileInputStream fileInputStream) {
        try {
            outStream.writeBytes(twoHyphens + boundary + lineEnd);
            outStream.writeBytes("Content-Disposition: form-data; name=\"" + fieldName + "\";filename=\"" + uploadFileName + "\"" + lineEnd);
            outStream.writeBytes("Content-Type: " + type + lineEnd);

            outStream.writeBytes(lineEnd);

            int bytesAvailable = fileInputStream.available();
            int maxBufferSize = 1024;

            int bufferSize = Math.min(bytesAvailable, maxBufferSize);

            byte[] buffer = new byte[bufferSize];

            int bytesRead = fileInputStream.read(buffer, 0, bufferSize);

            while (bytesRead > 0) {
                outStream.write(buffer, 0, bufferSize);
                bytesAvailable = fileInputStream.available();
                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            }

            outStream.writeBytes(lineEnd);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads the whole body line by line, joins the lines without newlines, and parses the result
     * as one JSON object converted to a map. Any failure gives null, including an error HTTP
     * status, for which getInputStream throws.
     */
    public final ApiResponse parseResponse(HttpURLConnection connection) {
        try {
            InputStream inputStream = connection.getInputStream();
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);

            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

            StringBuffer buffer = new StringBuffer();

            String line;

            while ((line = bufferedReader.readLine()) != null) {
                buffer.append(line);
            }

            bufferedReader.close();

            String jsonString = buffer.toString();

            JSONObject jsonObj = new JSONObject(jsonString);

            HashMap map = new HashMap<>();
            if (jsonObj != JSONObject.NULL) {
                map = ApiUtil.toMap(jsonObj);
            }
            return new ApiResponse(map);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
