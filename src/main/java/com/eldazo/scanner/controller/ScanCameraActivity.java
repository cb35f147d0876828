/*
 * A portrait camera screen that reads dot codes and sends each result either to an admin result
 * screen or to a web view. onCreate wires the buttons and starts four repeating timers: hint
 * rotation, flash helper message, a 30 s time-over and a 15 s auto-zoom start. onResume checks
 * permissions, builds the reader through initializeCamera, restores the torch and sets up the zoom
 * seek bar. Pinch, auto-zoom and resets all change zoom through zoomSeekBar.setProgress, whose
 * listener is a ZoomSeekListener. The timers run off the UI thread and post view work back with
 * runOnUiThread; onPause and onDestroy stop them.
 */
package com.eldazo.scanner.controller;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.api.ApiUtil;
import app.scanlog.CommonUtil;
import app.scanlog.PrefsUtil;
import app.scanlog.mode.ScanMode;
import app.scan.model.DotResult;
import app.scan.result.CameraZoomController;
import app.scan.result.ScanActivity;
import app.scan.result.ScanCaptureReader;
import app.scan.result.ImageStatusListener;
import app.scanner.HelperMessageTask;
import app.scanner.HintRotationTask;
import app.scanner.ZoomSeekListener;

import com.talbemex.dms.readers.BaseReader;
import com.talbemex.dms.readers.image.CaptureFormat;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.eldazo.abib.R;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ScanCameraActivity extends ScanActivity implements OnClickListener {

    /**
     * Pinch listener. Each scale step passes the gesture's scale factor to adjustZoom. Returning
     * true makes the detector measure the next factor from this step rather than from the gesture
     * start.
     */
    public class ZoomScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        private ZoomScaleListener() {
        }

        @Override
        public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
            ScanCameraActivity.this.adjustZoom(scaleGestureDetector.getScaleFactor());
            return true;
        }
    }

    /**
     * The permission screen and the settings screen both return with this code, and
     * onActivityResult reinitializes the camera for either.
     */
    static final int CAMERA_PERMISSION_REQUEST = 1;

    /**
     * Static, so all instances share it; its three entries are rewritten on every onCreate.
     */
    public static String[] scanGuideMessages = new String[3];

    public ImageButton autoZoomButton;
    /**
     * True while auto-zoom is on. The 100 ms zoom step reads it to decide whether to schedule the
     * next step, and onResume reloads it from the "AutoZoom" preference.
     */
    public boolean autoZoomEnabled = false;
    /**
     * Fires after 15 s. AutoZoomRunnable then turns auto-zoom on and cancels the timer, and
     * turning auto-zoom off restarts it.
     */
    public Timer autoZoomTimer;
    /**
     * Only "Y" lets admin dots through. Any other value, including the "N" used when the extra is
     * missing, blocks them and restarts scanning.
     */
    public String adminMode = "N";
    // Dot IDs that open the admin result screen
    public String[] adminDotIds = {
            "GC41.KE.WOM1.v5.0002E50D", "GC41.KE.WOM1.v5.0003A380", "GC41.KE.WOM1.v5.00041490"
    };
    /**
     * From the "scanUIType" extra. "P", "M" and "A" each show a different overlay, "M" also blinks
     * the torch every second, and any other value shows no overlay.
     */
    public String scanUiType = "";
    public ImageButton flashButton;
    /**
     * Torch state. onPause turns the torch off without changing this flag, so onResume can turn it
     * back on.
     */
    public boolean flashOn = true;
    public Timer flashMessageTimer;
    public ImageView flashMsgBox;
    public TextView infoMsgView = null;
    public Timer infoMsgTimer;
    public int counter = 0;
    /**
     * The pending auto-zoom step; onPause removes it from zoomHandler.
     */
    public Runnable zoomRunnable = null;
    public SeekBar zoomSeekBar = null;
    /**
     * Both permissions must be granted, or onResume opens PermissionActivity instead of starting
     * the camera.
     */
    public String[] requiredPermissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION};
    public Timer scanTimeOverTimer;
    public ScaleGestureDetector scaleDetector = null;
    public FrameLayout timeoverContainer;
    public ImageButton timeOkButton;
    public ImageButton timePopCloseButton;
    public ImageButton listButton;
    public ImageButton settingButton;
    /**
     * While this is non-null, toggleFlash skips the flash info popup, so the once-a-second blink
     * on the "M" screen does not show it every time.
     */
    public Timer maskFlashTimer;

    public ImageButton timeGuideButton;

    /**
     * Called from the mask blink timer once it has moved to the UI thread.
     */
    public static boolean toggleFlashFromTimer(ScanCameraActivity activity) {
        return activity.toggleFlash();
    }

    /**
     * Used by the time-over popup buttons to schedule a fresh 30 s timer, because
     * ScanTimeOverRunnable cancels the old one when the popup appears.
     */
    public static void resetScanTimeOver(ScanCameraActivity activity) {
        activity.startScanTimeOverTimer();
    }

    /**
     * An admin dot opens AbibAdminScanResult only in admin mode; otherwise scanning restarts with
     * no alarm. Every other dot opens WebViewActivity. Both opening paths first play the alarm
     * with the saved sound and vibrate settings, which default to true.
     */
    @Override
    public void onDotResult(DotResult result) {
        Intent makeResultForDot;
        Log.e("ScanCameraActivity", result.name + ": " + result.url);

        Log.e("ScanCameraActivity", result.dotSeq + "/ " + result.detail);
        Log.e("ScanCameraActivity", result.dotId);
        Log.e("ScanCameraActivity", ">>>>>>>>>>>>>>>>>ADMIN DOT CNT: " + this.adminDotIds.length);
        boolean isAdminDot = false;
        // A linear search; isAdminDot stays false when no entry equals result.dotId.
        if (this.adminDotIds.length > 0) {
            int i = 0;
            while (true) {
                String[] dotIds = this.adminDotIds;
                if (i >= dotIds.length) {
                    break;
                } else if (result.dotId.equals(dotIds[i])) {
                    isAdminDot = true;
                    break;
                } else {
                    i++;
                }
            }
        }
        Log.e("ScanCameraActivity", ">>>>>>>>>>>>>>>>>ADMIN DOT? " + isAdminDot);
        if (isAdminDot) {
            if (!this.adminMode.equals("Y")) {
                restartScan();
                return;
            }
            PrefsUtil.playAlarm(context, PrefsUtil.getBoolean(context, "SoundAlarm", true), PrefsUtil.getBoolean(context, "VibrateAlarm", true));
            Intent intent = new Intent(context, AbibAdminScanResult.class);
            intent.putExtra("dotId", CommonUtil.trimString(result.dotId));
            makeResultForDot = intent;
        } else {
            PrefsUtil.playAlarm(context, PrefsUtil.getBoolean(context, "SoundAlarm", true), PrefsUtil.getBoolean(context, "VibrateAlarm", true));
            Intent intent2 = new Intent(context, WebViewActivity.class);
            // Adds the current date time as parameter dt. The separator is "&", so it joins
            // whatever query result.url already carries.
            intent2.putExtra("url", result.url + "&dt=" + ApiUtil.currentDateTime());
            intent2.putExtra("title", result.title);
            intent2.putExtra("dotSeq", result.dotSeq);
            intent2.putExtra("displayOrientation", result.displayOrientation);
            intent2.putExtra("isHeaderView", "N");
            makeResultForDot = intent2;
        }
        // The scanner then finishes itself so it is not left behind the result screen.
        makeResultForDot.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(makeResultForDot);
        finish();
    }

    @Override
    public void onStateChanged(boolean state) {
    }

    /**
     * The reader asked to start again, so scanning is restarted directly.
     */
    @Override
    public void onRestartRequested() {
        restartScan();
    }


    /**
     * Flips the torch and returns true. It returns false when flash is unsupported (after an
     * alert) or when any call throws. The new state is saved under "isDotCameraFlash".
     */
    public final boolean toggleFlash() {
        try {
            if (!this.zoomController.isFlashSupported()) {
                PrefsUtil.showAlert(context, getString(R.string.app_name), getString(R.string.flash_not_supported));
                return false;
            }
            if (this.flashOn) {
                this.zoomController.setFlash(false);
                this.flashButton.setImageResource(R.drawable.icon_flash);
                this.flashOn = false;
                // Turning the torch off shows the flash message box and stops the helper message
                // timer.
                this.flashMsgBox.setVisibility(View.VISIBLE);
                if (this.flashMessageTimer != null) {
                    this.flashMessageTimer.cancel();
                    this.flashMessageTimer.purge();
                }
            } else {
                this.zoomController.setFlash(true);
                this.flashButton.setImageResource(R.drawable.icon_flash_on);
                this.flashOn = true;
                HelperMessageTask helperMessageTask = new HelperMessageTask(this);
                // Turning the torch on starts a helper message timer whose first run is after 3 s,
                // then every 3 s.
                this.flashMessageTimer = new Timer();
                this.flashMessageTimer.schedule(helperMessageTask, 3000, 3000);
            }
            PrefsUtil.putBoolean(context, "isDotCameraFlash", this.flashOn);
            // The popup is skipped while the mask blink timer exists.
            if (this.maskFlashTimer == null) {
                showFlashInfo();
            }
            return true;
        } catch (Exception e) {
            Log.e("cameraFlashHandler Err", e.toString());
            return false;
        }
    }


    /**
     * Resets the reading state and builds the reader for the Talbemex and SmartLabel symbologies.
     * startReader runs whichever way the CAMERA check goes.
     */
    public void initializeCamera() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            this.lastCode = "";
            this.reading = false;
            this.lastResult = null;
            this.pendingResult = new DotResult();
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                // A new controller is made on every call. onResume and onActivityResult both call
                // this method, so the controller is replaced each time.
                this.zoomController = new CameraZoomController(this);


                //Talbemex - Reader Options
                int symbologies = BaseReader.buildSymbologyMask(
                        BaseReader.ImageSymbology.Image_Talbemex,
                        BaseReader.ImageSymbology.Image_SmartLabel);
                try {
                    // The reader is built for the two symbologies with YUV420 frames.
                    this.captureReader = new ScanCaptureReader(this, symbologies, null, CaptureFormat.YUV420);

                    // The status listener is created once and reused across re-initializations,
                    // while the reader is rebuilt each time.
                    if (this.imageListener == null) {
                        this.imageListener = new ImageStatusListener(this);
                    }

                    this.captureReader.addStatusListener(this.imageListener);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
            this.cameraReady = true;
        }
        startReader();
    }

    @Override
    @SuppressLint({"SourceLockedOrientationActivity"})
    public void onCreate(Bundle bundle) {
        Intent intent;
        // Requested before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(bundle);
        activity = this;
        context = this;
        setContentView(R.layout.dot_camera_main);
        intent = getIntent();
        // Missing extras fall back to "N" and "", so adminMode and scanUiType are non-null from
        // here on.
        this.adminMode = intent.getStringExtra("isAdminMode") != null ? intent.getStringExtra("isAdminMode") : "N";
        this.scanUiType = intent.getStringExtra("scanUIType") != null ? intent.getStringExtra("scanUIType") : "";
        setScanMode(ScanMode.DotOnly);

        // Outside admin mode the admin IDs are handed to blockedPayloads.
        if (!this.adminMode.equals("Y")) {
            this.blockedPayloads = this.adminDotIds;
        }

        // The shared static array is filled before the hint timer below starts.
        scanGuideMessages[0] = getString(R.string.scan_guide_msg_1);
        scanGuideMessages[1] = getString(R.string.scan_guide_msg_2);
        scanGuideMessages[2] = getString(R.string.scan_guide_msg_3);

        if (this.infoMsgTimer != null) {
            this.infoMsgTimer.cancel();
            this.infoMsgTimer = null;
        }

        if (this.infoMsgTimer == null) {
            infoMsgView = (TextView) findViewById(R.id.tvInfoMsg);
            HintRotationTask hintRotationTask = new HintRotationTask(this);
            this.infoMsgTimer = new Timer();
            // The first hint run is immediate (delay 0), then it repeats every 6 s.
            this.infoMsgTimer.schedule(hintRotationTask, 0, 6000);
        }


        this.flashButton = (ImageButton) findViewById(R.id.btnFlash);
        if (this.flashButton != null) {
            this.flashButton.setOnClickListener(this);
        }

        this.settingButton = findViewById(R.id.setting_btn);
        if (settingButton != null) {
            this.settingButton.setOnClickListener(this);
        }

        this.listButton = findViewById(R.id.list_btn);
        if (listButton != null) {
            this.listButton.setOnClickListener(this);
        }

        // Tapping the preview asks the controller to autofocus.
        View cameraSurface = findViewById(R.id.surfaceView);
        if (cameraSurface != null) {
            cameraSurface.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    zoomController.autoFocus();
                }
            });
        }

        this.timeoverContainer = (FrameLayout) findViewById(R.id.cameraTimeoverContainer);
        this.timeOkButton = (ImageButton) findViewById(R.id.btnTimeOk);
        if (this.timeOkButton != null) {
            // OK and close do the same thing: hide the time-over overlay, restart scanning and
            // schedule a new 30 s timer.
            this.timeOkButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ScanCameraActivity.this.timeoverContainer.setVisibility(View.GONE);
                    restartScan();
                    ScanCameraActivity.resetScanTimeOver(ScanCameraActivity.this);
                }
            });
        }
        this.timePopCloseButton = (ImageButton) findViewById(R.id.btnTimePopClose);
        if (this.timePopCloseButton != null) {
            this.timePopCloseButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ScanCameraActivity.this.timeoverContainer.setVisibility(View.GONE);
                    restartScan();
                    ScanCameraActivity.resetScanTimeOver(ScanCameraActivity.this);
                }
            });
        }

        this.autoZoomButton = (ImageButton) findViewById(R.id.btnAutoZoom);
        if (this.autoZoomButton != null) {
            this.autoZoomButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ScanCameraActivity.toggleAutoZoom(ScanCameraActivity.this);
                }
            });
        }

        this.timeGuideButton = (ImageButton) findViewById(R.id.btnTimeGuide);
        if (this.timeGuideButton != null) {
            this.timeGuideButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ScanCameraActivity.this.context, AbibAppGuideActivity.class);
                    // Opens the app guide and closes the scanner.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ScanCameraActivity.this.startActivity(intent);
                    ScanCameraActivity.this.finish();
                }
            });
        }

        // Unlike the other buttons this one is not null-checked, so the layout must contain
        // btnScanCamearaBack.
        ImageButton btnScanCamearaBack = (ImageButton) findViewById(R.id.btnScanCamearaBack);
        btnScanCamearaBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Touches reach this detector from dispatchTouchEvent and onTouchEvent.
        this.scaleDetector = new ScaleGestureDetector(this, new ZoomScaleListener());
        ScanTimeOverTask scanTimeOverTask = new ScanTimeOverTask(this);
        this.scanTimeOverTimer = new Timer();
        // The first time-over fires after 30 s. ScanTimeOverRunnable cancels the timer at that
        // point, so it fires once until it is restarted.
        this.scanTimeOverTimer.schedule(scanTimeOverTask, 30000, 30000);

        this.flashMsgBox = (ImageView) findViewById(R.id.imgFlashMsgBox);
        HelperMessageTask helperMessageTask = new HelperMessageTask(this);
        this.flashMessageTimer = new Timer();
        this.flashMessageTimer.schedule(helperMessageTask, 3000, 3000);

        AutoZoomTask autoZoomTask = new AutoZoomTask(this);
        this.autoZoomTimer = new Timer();
        // After 15 s, AutoZoomRunnable switches auto-zoom on unless toggleAutoZoom has cancelled
        // this timer first.
        this.autoZoomTimer.schedule(autoZoomTask, 15000, 15000);

        if (this.scanUiType.equals("P")) {
            FrameLayout packageLogoLayer = (FrameLayout) findViewById(R.id.packageLogoLayer);
            packageLogoLayer.setVisibility(View.VISIBLE);
            ImageView imgPackageLogo = (ImageView) findViewById(R.id.imgPackageLogo);
            GlideDrawableImageViewTarget logoTarget = new GlideDrawableImageViewTarget(imgPackageLogo);
            // A GlideDrawable target is used so the resource plays if it is animated.
            Glide.with(activity).load(R.drawable.abib_camera_target).into(logoTarget);
        } else if (this.scanUiType.equals("M")) {
            FrameLayout maskLogoLayer = (FrameLayout) findViewById(R.id.maskLogoLayer);
            maskLogoLayer.setVisibility(View.VISIBLE);

        } else if (this.scanUiType.equals("A")) {
            FrameLayout ampouleLogoLayer = (FrameLayout) findViewById(R.id.ampouleLogoLayer);
            ampouleLogoLayer.setVisibility(View.VISIBLE);
            ImageView scanLabel = findViewById(R.id.imgScanLabel);
            scanLabel.setVisibility(View.VISIBLE);
        }

        ImageButton btnGuide = findViewById(R.id.btnGuide);
        if (btnGuide != null) {
            btnGuide.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the UI type and "isCameraCall" = "Y" to the guide, switches with no
                    // transition animation and closes the scanner.
                    Intent intent = new Intent(context, AbibScanGuide.class);
                    intent.putExtra("scanUIType", scanUiType);
                    intent.putExtra("isCameraCall", "Y");
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        boolean permissionResult = true;

        // A single missing permission sends the user to PermissionActivity. Camera setup then
        // waits for onActivityResult.
        for (String requiredPermission : requiredPermissions) {
            if (ContextCompat.checkSelfPermission(this, requiredPermission) != PackageManager.PERMISSION_GRANTED) permissionResult = false;
        }

        if (!permissionResult) {
            Intent permissionIntent = new Intent(this, PermissionActivity.class);
            startActivityForResult(permissionIntent, CAMERA_PERMISSION_REQUEST);
        } else {
            initializeCamera();
        }

        Log.e("ScanCameraActivity", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> LUMEN");

        // Skipped while no controller exists, for example on a first resume before permission is
        // granted.
        if (this.zoomController != null) {
            // Restores the torch from flashOn, which onPause left unchanged when it turned the
            // torch off.
            if (this.flashOn) {
                this.zoomController.setFlash(true);
                this.flashButton.setImageResource(R.drawable.icon_flash_on);
            } else {
                this.zoomController.setFlash(false);
                this.flashButton.setImageResource(R.drawable.icon_flash);
            }

            if (this.scaleDetector == null) this.scaleDetector = new ScaleGestureDetector(this, new ZoomScaleListener());

            // The seek bar is set up only once. Its max comes from the controller if the camera is
            // open; otherwise the first back-facing camera is opened, its max zoom is read and it
            // is released at once.
            if (this.zoomSeekBar == null) {
                this.zoomSeekBar = (SeekBar) findViewById(R.id.cameraZoomSeekbar);
                try {
                    if (this.zoomController.isCameraOpen()) {
                        this.zoomSeekBar.setMax(this.zoomController.getMaxZoom());
                        Log.e("zoomSeekBarInit", ">>>> : " + zoomController.getMaxZoom());
                    } else {
                        Camera camera = Camera.open();
                        this.zoomSeekBar.setMax(camera.getParameters().getMaxZoom());
                        camera.release();
                    }
                } catch (Exception e) {
                    Log.e("ScanCameraActivity", ">>>>>>>>>>>>>CAMERA MAX ZOOM Setting ERROR: " + e.toString());
                }
                // Every setProgress call in this class goes through this listener, whether it
                // comes from pinch, from the auto-zoom loop or from a reset to 0.
                this.zoomSeekBar.setOnSeekBarChangeListener(new ZoomSeekListener(this));
            }

            // The saved preference (default false) overrides the in-memory flag on each resume.
            this.autoZoomEnabled = PrefsUtil.getBoolean(context, "AutoZoom", false);
            if (this.autoZoomEnabled) {
                // The zoom loop starts 1 s after the resume.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ScanCameraActivity.this.autoZoomButton.setImageResource(R.drawable.icon_autozoom_on);
                        ScanCameraActivity.this.setAutoZoomRunning(ScanCameraActivity.this.autoZoomEnabled);
                    }
                }, 1000);
            } else {
                // With auto-zoom off, zoom goes back to step 0.
                this.zoomSeekBar.setProgress(0);
                this.autoZoomButton.setImageResource(R.drawable.icon_autozoom);
            }

            // After 2 s, only the "M" screen starts anything: a timer that toggles the torch every
            // second, starting at once.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (ScanCameraActivity.this.scanUiType.equals("P")) {
                        return;
                    }
                    if (ScanCameraActivity.this.scanUiType.equals("M")) {
                        TimerTask timerTask = new TimerTask() {
                            @Override
                            public void run() {
                                ScanCameraActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ScanCameraActivity.toggleFlashFromTimer(ScanCameraActivity.this);
                                    }
                                });
                            }
                        };
                        // Any earlier blink timer is cancelled so that only one runs.
                        if (ScanCameraActivity.this.maskFlashTimer != null) {
                            ScanCameraActivity.this.maskFlashTimer.cancel();
                        }
                        ScanCameraActivity.this.maskFlashTimer = new Timer();
                        // The timer thread posts each toggle to the UI thread, because toggleFlash
                        // changes views.
                        ScanCameraActivity.this.maskFlashTimer.schedule(timerTask, 0, 1000);
                    }
                }
            }, 2000);
        }

    }

    /**
     * Turns a pinch scale factor into a zoom index and applies it through the seek bar. Ratios are
     * read as hundredths, so 100 means 1x.
     */
    public void adjustZoom(float scaleFactor) {
        // Without CAMERA permission no controller call is made.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        int zoomIndex = this.zoomController.getZoom();
        List<Integer> zoomRatios = this.zoomController.getZoomRatios();
        int maxZoom = this.zoomController.getMaxZoom();
        if (this.zoomController.isZoomSupported()) {
            // Example: the index holds ratio 150 and the factor is 1.2, so the target is 1.8. A
            // target of 1.0 or less snaps to index 0, and one at or above the ratio of maxZoom
            // snaps to maxZoom.
            float targetRatio = (zoomRatios.get(zoomIndex).intValue() / 100.0f) * scaleFactor;
            if (targetRatio <= 1.0f) {
                zoomIndex = 0;
            } else if (targetRatio >= zoomRatios.get(maxZoom).intValue() / 100.0f) {
                zoomIndex = maxZoom;
            } else {
                // Zooming in scans upward for the first ratio at or above the target. With ratios
                // 150, 175, 200 that is 200 for a target of 1.8. Zooming out scans downward for
                // the first ratio at or below the target. A factor of exactly 1.0 runs neither
                // loop and keeps the index.
                if (scaleFactor > 1.0f) {
                    for (int i = zoomIndex; i < zoomRatios.size(); i++) {
                        if (zoomRatios.get(i).intValue() / 100.0f >= targetRatio) {
                            zoomIndex = i;
                            break;
                        }
                    }
                }
                if (scaleFactor < 1.0f) {
                    for (int i = zoomIndex; i >= 0; i--) {
                        if (zoomRatios.get(i).intValue() / 100.0f <= targetRatio) {
                            zoomIndex = i;
                            break;
                        }
                    }
                }
            }
            // Clamps the index to the range 0 to maxZoom before it reaches the seek bar.
            if (zoomIndex < 0) {
                zoomIndex = 0;
            } else if (zoomIndex > maxZoom) {
                zoomIndex = maxZoom;
            }
            this.zoomSeekBar.setProgress(zoomIndex);
            Log.e("ScanCameraActivity", ">>>>>>>>>>>>>>>>>>>>>ZOOM: " + zoomIndex + "/" + maxZoom);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // Every touch passes through the scale detector before normal dispatch, so a pinch works
        // over child views too.
        this.scaleDetector.onTouchEvent(motionEvent);
        return super.dispatchTouchEvent(motionEvent);
    }


    /**
     * Shows the flash on/off popup with a fade-out animation and hides it 2 s later.
     */
    public final void showFlashInfo() {
        final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.flash_info_layer);
        ImageView imageView = (ImageView) findViewById(R.id.flash_info_img);
        TextView textView = (TextView) findViewById(R.id.flash_info_txt);
        if (this.flashOn) {
            imageView.setImageResource(R.drawable.flash_info_on);
            textView.setText(R.string.flash_info_on);
        } else {
            imageView.setImageResource(R.drawable.flash_info_off);
            textView.setText(R.string.flash_info_off);
        }
        // Alpha is reset to full and the old animation cleared, so a repeated call restarts the
        // fade from the beginning.
        linearLayout.setAlpha(1.0f);
        linearLayout.setVisibility(View.VISIBLE);
        Animation loadAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        loadAnimation.reset();
        linearLayout.clearAnimation();
        linearLayout.startAnimation(loadAnimation);
        final Timer hideTimer = new Timer();
        hideTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cancelling inside its own task ends this one-shot timer's thread after the
                // single run; the hide is posted to the UI thread.
                hideTimer.cancel();
                ScanCameraActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        linearLayout.setVisibility(View.GONE);
                    }
                });
            }
        }, 2000);
    }


    /**
     * Uses the same 30 s schedule as onCreate. By the time the popup buttons call this,
     * ScanTimeOverRunnable has already cancelled the previous timer.
     */
    public final void startScanTimeOverTimer() {
        ScanTimeOverTask scanTimeOverTask = new ScanTimeOverTask(this);
        this.scanTimeOverTimer = new Timer();
        this.scanTimeOverTimer.schedule(scanTimeOverTask, 30000, 30000);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reinitializes after either screen returns, whatever resultCode is.
        if (requestCode == CAMERA_PERMISSION_REQUEST) {
            initializeCamera();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Flash toggles the torch. History opens with NEW_TASK and leaves the scanner open. Settings
     * opens for a result. Any exception is logged, not thrown.
     */
    @Override
    public void onClick(View view) {
        try {
            if (view != null) {
                switch (view.getId()) {
                    case R.id.btnFlash:
                        toggleFlash();
                        break;
                    case R.id.list_btn: {
                        Intent intent = new Intent(this.context, ScanHistoryActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        break;
                    }
                    case R.id.setting_btn:
                        startActivityForResult(new Intent(this.context, ScanSettingActivity.class), CAMERA_PERMISSION_REQUEST);
                        break;
                }
            }
        } catch (Exception e) {
            Log.e("ScanCameraActivity", "onClick", e);
        }
    }


    @Override
    public void onDestroy() {
        // Cancels the four repeating timers and the mask blink timer so that none keeps running
        // after the activity is destroyed.
        super.onDestroy();
        if (this.scanTimeOverTimer != null) {
            this.scanTimeOverTimer.cancel();
            this.scanTimeOverTimer.purge();
        }
        if (this.flashMessageTimer != null) {
            this.flashMessageTimer.cancel();
            this.flashMessageTimer.purge();
        }
        if (this.maskFlashTimer != null) {
            this.maskFlashTimer.cancel();
            this.maskFlashTimer.purge();
        }
        if (this.autoZoomTimer != null) {
            this.autoZoomTimer.cancel();
            this.autoZoomTimer.purge();
        }
        if (this.infoMsgTimer != null) {
            this.infoMsgTimer.cancel();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Back closes the scanner.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, keyEvent);
        }
        finish();
        return true;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Only the torch is turned off; flashOn keeps its value, so onResume turns the torch back
        // on.
        if (this.flashOn) {
            this.zoomController.setFlash(false);
            this.flashButton.setImageResource(R.drawable.icon_flash);
        }
        // Stops the mask screen's blink; onResume starts it again.
        if (this.maskFlashTimer != null) {
            this.maskFlashTimer.cancel();
        }
        // Drops the pending auto-zoom step, which stops the loop while paused. onResume starts it
        // again if the preference is on.
        if (this.zoomHandler != null) {
            this.zoomHandler.removeCallbacks(this.zoomRunnable);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        this.scaleDetector.onTouchEvent(motionEvent);
        return super.onTouchEvent(motionEvent);
    }

    /**
     * Created in setAutoZoomRunning on the thread that calls it. The calls shown come from the UI
     * thread, so the steps run there.
     */
    public Handler zoomHandler = null;

    /**
     * Direction of the auto-zoom sweep; it flips at 0 and at max zoom.
     */
    public boolean zoomingIn = true;

    // Steps the zoom back and forth between 0 and the maximum every 100 ms while running
    public final void setAutoZoomRunning(boolean isRunning) {
        if (isRunning) {
            // A new handler and a new step are made on each call. Only one step is pending at a
            // time, because each step posts the next one only after it has run.
            zoomHandler = new Handler();
            zoomRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        if (zoomController.getMaxZoom() > 0) {
                            int zoomStep = zoomController.getZoom();
                            // Example with max 30: at 30 the direction turns down, so the steps go
                            // 29, 28 and so on to 0, then up again to 1. At one step per 100 ms, a
                            // full sweep takes about 3 s.
                            if (zoomStep == zoomController.getMaxZoom()) {
                                zoomingIn = false;
                            } else if (zoomStep == 0) {
                                zoomingIn = true;
                            }

                            if (zoomingIn) {
                                zoomStep = zoomStep + 1;
                            } else {
                                zoomStep = zoomStep - 1;
                            }

                            zoomSeekBar.setProgress(zoomStep);
                            // Schedules the next step while autoZoomEnabled is true. Once it is
                            // false, this call takes the else branch instead and resets zoom to 0,
                            // which ends the loop.
                            setAutoZoomRunning(autoZoomEnabled);
                        }
                    } catch (Exception e){
                        Log.e("ScanCameraActivity", ">>>>>>>>>>>>>>>>>>>>> zoomInOutHandler : " + e.getMessage());
                    }
                }
            };
            zoomHandler.postDelayed(zoomRunnable, 100);

        } else {
            // Stopping resets the seek bar, and with it the zoom, to 0.
            zoomSeekBar.setProgress(0);
        }
    }

    public static void toggleAutoZoom(ScanCameraActivity activity) {
        // Does nothing when the max zoom is 0.
        if (activity.zoomController.getMaxZoom() > 0) {
            if (activity.autoZoomEnabled) {
                // The step already posted still runs once more. It then sees autoZoomEnabled false
                // and ends the loop.
                activity.setAutoZoomRunning(false);
                activity.autoZoomButton.setImageResource(R.drawable.icon_autozoom);
                activity.autoZoomEnabled = false;
                // Turning auto-zoom off restarts the 15 s timer, so auto-zoom comes back on by
                // itself unless it is toggled again.
                activity.restartAutoZoomTimer();
            } else {
                activity.setAutoZoomRunning(true);
                activity.autoZoomButton.setImageResource(R.drawable.icon_autozoom_on);
                activity.autoZoomEnabled = true;
                // Turning auto-zoom on by hand cancels the pending automatic start.
                if (activity.autoZoomTimer != null) {
                    activity.autoZoomTimer.cancel();
                    activity.autoZoomTimer.purge();
                }
            }
        }
    }

    /**
     * Replaces the auto-zoom timer with one on the same 15 s schedule as onCreate.
     */
    public final void restartAutoZoomTimer() {
        if (this.autoZoomTimer != null) {
            this.autoZoomTimer.cancel();
        }
        AutoZoomTask autoZoomTask = new AutoZoomTask(this);
        this.autoZoomTimer = new Timer();
        this.autoZoomTimer.schedule(autoZoomTask, 15000, 15000);
    }

}
