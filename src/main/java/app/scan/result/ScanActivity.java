package app.scan.result;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.talbemex.dms.readers.ImageFrame;
import com.talbemex.dms.readers.Payload;
import com.talbemex.dms.readers.ReadResult;

import java.util.List;
import java.util.Map;

import app.data.DotInfo;
import app.scan.model.DotResult;
import app.scanlog.CommonUtil;
import app.scanlog.PrefsUtil;
import app.scanlog.ScanLogWriter;
import app.scanlog.mode.ScanMode;
import reader.camera.preview.CameraController;
import reader.camera.preview.FrameCallback;
import reader.camera.preview.PreviewFrameCallback;
import reader.camera.preview.ReaderContext;

/**
 * Base of the scanner screen: it runs the camera and the reader, and turns a looked-up dot into a
 * DotResult for the screen to open.
 */
public abstract class ScanActivity extends Activity {

    /**
     * Keeps a read's frame; used only while frameCaptureEnabled.
     */
    public interface FrameStore {
        void storeFrame(String payload, ImageFrame frame);
    }

    /**
     * Resolves a read that is not a dot; used only while frameCaptureEnabled.
     */
    public interface ResultResolver {
        void resolve(Payload payload);
    }

    public Activity activity;
    public Context context;
    public CameraZoomController zoomController;
    public ScanCaptureReader captureReader;
    public ImageStatusListener imageListener;
    public ScanMode scanMode = ScanMode.DotOnly;

    public String lastCode = "";
    public boolean reading = false;
    public DotResult lastResult;
    public DotResult pendingResult;
    public boolean cameraReady = false;
    /**
     * Payloads that are dropped without a lookup.
     */
    public String[] blockedPayloads = new String[0];
    public int guideIndex = 0;
    public boolean resultHandled = false;
    public ReadResult firstResult;

    public boolean frameCaptureEnabled = false;
    public FrameStore frameStore;
    public ResultResolver resultResolver;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        zoomController = new CameraZoomController(this);
    }

    public void setScanMode(ScanMode mode) {
        scanMode = mode;
    }

    /**
     * Opens the camera and hands each preview frame to the capture reader.
     */
    public void startReader() {
        if (captureReader == null) {
            return;
        }
        captureReader.mContext = context;
        // The consumer thread keeps the callback it started with, so frames go to whichever reader
        // the screen holds now.
        ReaderContext.get().frameCallback = new FrameCallback() {
            @Override
            public void onFrame(byte[] data, int width, int height) {
                captureReader.processFrame(data, width, height);
            }
        };
        try {
            CameraController.getInstance().open();
        } catch (Exception e) {
            Log.e("ScanActivity", "camera: " + e);
        }
    }

    /**
     * Reading resumes: the next read is handled again.
     */
    public void restartScan() {
        resultHandled = false;
        firstResult = null;
    }

    public void finishScan() {
        finish();
    }

    public void setBusy(boolean busy) {
        reading = busy;
        onStateChanged(busy);
    }

    /**
     * Fills a DotResult from the dot's info (its texts in the app's language where the metadata
     * has them), starts the scan log with the read's frame, and hands the result on.
     */
    @SuppressWarnings("unchecked")
    public void showDotResult(ReadResult readResult, DotInfo dotInfo) {
        DotResult result = new DotResult();
        result.dotId = CommonUtil.toTrimmedString(dotInfo.get("dotId"));
        result.dotSeq = CommonUtil.toTrimmedString(dotInfo.get("dotSeq"));
        result.name = CommonUtil.toTrimmedString(dotInfo.get("dotNm"));
        result.url = CommonUtil.toTrimmedString(dotInfo.get("serviceTarget"));
        result.displayOrientation = CommonUtil.toTrimmedString(dotInfo.get("displayOrientation"));
        List<Map<String, Object>> metadata = (List<Map<String, Object>>) dotInfo.get("metadataLang");
        if (metadata != null && !metadata.isEmpty()) {
            Map<String, Object> texts = metadata.get(0);
            for (Map<String, Object> lang : metadata) {
                if (PrefsUtil.getLanguage(context).equalsIgnoreCase(CommonUtil.toTrimmedString(lang.get("langCd")))) {
                    texts = lang;
                }
            }
            result.title = CommonUtil.toTrimmedString(texts.get("title"));
            result.detail = CommonUtil.toTrimmedString(texts.get("detail"));
        }
        lastResult = result;

        PreviewFrameCallback.PreviewState previewState = PreviewFrameCallback.previewState;
        int rotation = previewState != null ? previewState.rotation : 0;
        new ScanLogWriter(activity, context, result.dotId, "Y", readResult.getImageFrame(), rotation, null).execute();

        onDotResult(result);
    }

    public abstract void onDotResult(DotResult result);

    public abstract void onStateChanged(boolean state);

    public abstract void onRestartRequested();

    /**
     * The camera is released while the screen is away; onResume opens it again.
     */
    @Override
    public void onPause() {
        super.onPause();
        CameraController.getInstance().close();
    }
}
