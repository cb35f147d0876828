/*
 * Exercises the scanner screen on Robolectric's shadow camera. A helper first gives the camera
 * torch flash and four zoom ratios, then opens the scanner from a main-screen button. Surfaces and
 * preview frames are then fed in by hand. CameraController is a shared singleton, so each test
 * closes it and clears its instance first. Timers are driven by idling the main looper for set
 * times, and a timer's state is probed by trying to schedule on it.
 */
package com.eldazo.scanner.controller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.*;

import com.eldazo.abib.R;
import com.talbemex.dms.readers.*;

import org.junit.*;
import org.robolectric.shadows.*;

import java.time.Duration;
import java.util.*;

import app.AppTestBase;
import app.api.DotApiClient;
import app.scanlog.PrefsUtil;
import app.scanner.HintRotationTask;
import reader.camera.preview.*;

import static android.view.View.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ScannerScreenTest extends AppTestBase {

    // Each test starts with no camera open.
    @Before
    public void releaseCamera() {
        // Clearing the static instance as well as closing the camera keeps the previous test's
        // controller from being reused.
        CameraController.getInstance().close();
        CameraController.instance = null;
    }

    private ScanCameraActivity scanner() {
        return scanner(R.id.btnPackage);
    }

    private ScanCameraActivity scanner(int button) {
        // Parameters are set on a camera opened here and released before the scanner opens, so the
        // scanner later reads them. zoom-ratios gives four steps, 1x, 1.5x, 2x and 3x, so max-zoom
        // is index 3.
        var camera = Camera.open();
        var params = camera.getParameters();
        shadowOf(params).setSupportedFlashModes("off", "torch");
        params.unflatten(params.flatten() + ";zoom-supported=true;max-zoom=3;zoom-ratios=100,150,200,300");
        camera.setParameters(params);
        camera.release();
        return openScanner(button);
    }

    private Camera camera() {
        return CameraController.getInstance().camera;
    }

    private Camera.Parameters params() {
        return camera().getParameters();
    }

    // CameraSurfaceView's own callback needs EGL, absent here.
    private void surfaceArrives() {
        // The same texture is stored in the holder and passed to the listener, so both refer to
        // one surface.
        SurfaceTexture texture = SurfaceTextureHolder.instance.surfaceTexture = new SurfaceTexture(0);
        CameraController.getInstance().surfaceTextureListener.onSurfaceTextureAvailable(texture, 640, 480);
    }

    private void frame(byte[] data) {
        // Delivers the bytes as one preview frame through the shadow camera's callback.
        shadowOf(camera()).invokePreviewCallback(data);
    }

    private void later(long ms) {
        // Advances the main looper clock, running delayed posts that fall due within ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void scannerOpensTheCameraAndStartsReading() {
        var scan = scanner();
        // The image listener is registered on the reader as soon as the screen opens, before any
        // surface exists.
        assertTrue(scan.captureReader.statusListeners.contains(scan.imageListener));
        surfaceArrives();
        // Preview is running once the surface arrives.
        assertTrue(shadowOf(camera()).isPreviewing());
    }

    @Test
    public void withoutPermissionsItAsksThenInitializesTheCamera() {
        ScanCameraActivity scan = open(new Intent(app, ScanCameraActivity.class));
        var asked = shadowOf(scan).getNextStartedActivityForResult();
        assertEquals(PermissionActivity.class.getName(), asked.intent.getComponent().getClassName());
        grantPermissions();
        shadowOf(scan).receiveResult(asked.intent, Activity.RESULT_OK, null);
        assertNotNull(scan.captureReader);
        assertNotNull(camera());
    }

    @Test
    public void framesReachTheReaderAndBuffersReturn() {
        var scan = scanner();
        surfaceArrives();
        var reader = scan.captureReader;
        // 640 by 480 at 12 bits per pixel gives 460800 bytes, the size of a YUV 4:2:0 frame at
        // that resolution.
        byte[] first = new byte[640 * 480 * 3 / 2], second = first.clone();
        frame(first);
        // await is used because the frame may reach the reader asynchronously. The check compares
        // the array by identity.
        await(() -> reader.currentFrame != null && reader.currentFrame.imageBuffer == first);
        frame(second);
        await(() -> reader.currentFrame.imageBuffer == second);
        frame(first.clone());
        // The first buffer was handed back to the camera for reuse after the reader moved on.
        assertTrue(shadowOf(camera()).getAddedCallbackBuffers().contains(first));
    }

    @Test
    public void flashTogglesTheTorchOrAlertsWithoutOne() {
        var scan = scanner();
        // Without torch support, the flash button shows an alert instead of toggling.
        shadowOf(params()).setSupportedFlashModes("off");
        click(scan, R.id.btnFlash);
        assertEquals(scan.getString(R.string.flash_not_supported), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        shadowOf(params()).setSupportedFlashModes("off", "torch");
        // Each click flips the flash. The loop expects off, then torch, each with a matching icon,
        // stored preference and info text.
        for (boolean on : new boolean[]{false, true}) {
            click(scan, R.id.btnFlash);
            assertEquals(on ? "torch" : "off", params().getFlashMode());
            assertEquals(on ? R.drawable.icon_flash_on : R.drawable.icon_flash, shadowOf(scan.flashButton.getDrawable()).getCreatedFromResId());
            // The default !on makes this check fail if the preference was never written.
            assertEquals(on, PrefsUtil.getBoolean(app, "isDotCameraFlash", !on));
            assertEquals(scan.getString(on ? R.string.flash_info_on : R.string.flash_info_off), ((TextView) scan.findViewById(R.id.flash_info_txt)).getText().toString());
        }
    }

    @Test
    public void seekBarAndPinchSetTheZoom() {
        var scan = scanner();
        SeekBar bar = scan.findViewById(R.id.cameraZoomSeekbar);
        // The seek bar's max equals max-zoom, which is 3.
        assertEquals(3, bar.getMax());
        bar.setProgress(2);
        assertEquals(2, params().getZoom());
        // The scale is applied to the current 2x ratio at index 2, and the chosen ratio's index is
        // written to both the zoom and the seek bar.
        scan.adjustZoom(1.3f); // 2.6x: up to 3x
        assertEquals(3, params().getZoom());
        scan.adjustZoom(0.6f); // 1.8x: down to 1.5x
        assertEquals(1, bar.getProgress());
    }

    @Test
    public void autoZoomButtonAndCountdownRunTheSweep() {
        var scan = scanner();
        // The button starts a zoom sweep that moves the zoom within 100 ms. A second click stops
        // the sweep and returns the zoom to 0.
        click(scan, R.id.btnAutoZoom);
        later(100);
        assertTrue(params().getZoom() > 0);
        click(scan, R.id.btnAutoZoom);
        later(500);
        assertEquals(0, params().getZoom());
        // Running the countdown task by hand has the same effect as the button, once idle runs
        // what the task posts.
        new AutoZoomTask(scan).run();
        idle();
        later(100);
        assertTrue(params().getZoom() > 0);
    }

    @Test
    public void timersStopWithTheScreenAndAreNotDoubled() {
        // With auto zoom saved on, opening the mask scanner already starts a countdown.
        PrefsUtil.putBoolean(app, "AutoZoom", true);
        var mask = scanner(R.id.btnMask);
        // The last controller in opened belongs to this scanner and is used to drive pause, resume
        // and destroy.
        var screen = opened.get(opened.size() - 1);
        var countdown = mask.autoZoomTimer;
        click(mask, R.id.btnAutoZoom); // the saved sweep off: one new countdown
        // The old countdown is cancelled and replaced, so two countdowns never run at once.
        assertTrue(cancelled(countdown));
        assertFalse(cancelled(mask.autoZoomTimer));
        later(2000);
        // After 2000 ms the mask flash blink timer is running. Pausing must cancel it, and
        // resuming must create a live one.
        var blink = mask.maskFlashTimer;
        screen.pause();
        assertTrue(cancelled(blink));
        screen.resume();
        later(2000);
        assertFalse(cancelled(mask.maskFlashTimer));
        // Destroy cancels both the hint timer and the blink timer.
        screen.pause().stop().destroy();
        assertTrue(cancelled(mask.infoMsgTimer));
        assertTrue(cancelled(mask.maskFlashTimer));
    }

    /**
     * java.util.Timer throws IllegalStateException when scheduling on a cancelled timer, so a
     * failed schedule means the timer is cancelled. A live timer just gets an empty task 60 s out.
     */
    private static boolean cancelled(Timer timer) {
        try {
            timer.schedule(new TimerTask() {
                public void run() {
                }
            }, 60000);
            return false;
        } catch (IllegalStateException e) {
            return true;
        }
    }

    @Test
    public void timeOverPopupOkOrCloseRestartsScanning() {
        var scan = scanner();
        for (int button : new int[]{R.id.btnTimeOk, R.id.btnTimePopClose}) {
            // The OK and close buttons are both checked on the same screen, each round starting
            // from the current countdown.
            var countdown = scan.scanTimeOverTimer;
            new ScanTimeOverTask(scan).run();
            idle();
            assertEquals(VISIBLE, scan.timeoverContainer.getVisibility());
            // Set by hand, so the check below shows that the button clears it.
            scan.resultHandled = true;
            click(scan, button);
            assertEquals(GONE, scan.timeoverContainer.getVisibility());
            assertFalse(scan.resultHandled);
            // Restarting the scan replaces the countdown timer with a new one.
            assertNotSame(countdown, scan.scanTimeOverTimer);
        }
    }

    @Test
    public void hintsRotateAndGuideButtonsOpenScreens() {
        var scan = scanner();
        assertEquals(VISIBLE, scan.findViewById(R.id.packageLogoLayer).getVisibility());
        var shown = new HashSet<String>();
        // Three rotations must show exactly the set of messages in scanGuideMessages.
        for (int i = 0; i < 3; i++) {
            new HintRotationTask(scan).run();
            idle();
            shown.add(scan.infoMsgView.getText().toString());
        }
        assertEquals(Set.of(ScanCameraActivity.scanGuideMessages), shown);
        click(scan, R.id.btnGuide);
        // The guide button opens the package guide, because this scanner was opened from the
        // package button.
        assertEquals("P", shadowOf(scan).getNextStartedActivity().getStringExtra("scanUIType"));
        click(scan, R.id.btnTimeGuide);
        assertEquals(AbibAppGuideActivity.class.getName(), shadowOf(scan).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ampouleLabelBackClosesMaskBlinksFlash() {
        var ampoule = scanner(R.id.btnAmpoule);
        // The ampoule scanner shows the label image, and its back button closes the screen.
        assertEquals(VISIBLE, ampoule.findViewById(R.id.imgScanLabel).getVisibility());
        click(ampoule, R.id.btnScanCamearaBack);
        assertTrue(ampoule.isFinishing());
        var mask = scanner(R.id.btnMask);
        assertEquals(VISIBLE, mask.findViewById(R.id.maskLogoLayer).getVisibility());
        // After 2000 ms the mask screen blinks the torch, so the mode goes to off and then back to
        // torch.
        later(2000);
        await(() -> "off".equals(params().getFlashMode()));
        await(() -> "torch".equals(params().getFlashMode()));
    }

    @Test
    public void settingsAutoZoomAndReturnReinitializeCamera() {
        var scan = scanner();
        surfaceArrives();
        // Settings opens for a result. Toggling auto zoom there and returning OK reinitializes the
        // camera, after which frames still reach the reader.
        click(scan, R.id.setting_btn);
        var asked = shadowOf(scan).getNextStartedActivityForResult();
        click(open(asked.intent), R.id.swtAutoZoom);
        shadowOf(scan).receiveResult(asked.intent, Activity.RESULT_OK, null);
        frame(new byte[640 * 480 * 3 / 2]);
        await(() -> scan.captureReader.currentFrame != null);
        // A second scanner opens with auto zoom saved on, and after 1100 ms its countdown has
        // started zooming.
        scanner();
        later(1100);
        assertTrue(params().getZoom() > 0);
    }

    @Test
    public void historyListsStoredDotsAndOpensOne() {
        var scan = scanner();
        click(scan, R.id.list_btn);
        // With nothing saved, the history list is empty.
        assertEquals(0, ((ListView) follow(scan).findViewById(R.id.lvHistory)).getCount());
        // Entries are saved through the API client under DOT_INFO, and the list shows their names
        // in the order they were saved.
        new DotApiClient(scan, scan).save("DOT_INFO", Map.of("dotId", "D1", "dotNm", "Cream", "serviceTarget", "http://b.example/c"));
        new DotApiClient(scan, scan).save("DOT_INFO", Map.of("dotId", "D2", "dotNm", "Serum", "serviceTarget", "b.example/s?v=2"));
        click(scan, R.id.list_btn);
        var history = follow(scan);
        ListView list = history.findViewById(R.id.lvHistory);
        assertEquals("Cream", list.getItemAtPosition(0));
        shadowOf(list).performItemClick(0);
        assertEquals("http://b.example/c", shadowOf(((WebViewActivity) follow(history)).webView).getLastLoadedUrl());
        shadowOf(list).performItemClick(1);
        assertEquals("http://b.example/s?v=2", shadowOf(((WebViewActivity) follow(history)).webView).getLastLoadedUrl());
    }

    @Test
    public void readerStatusAlertsAndErrorToasts() {
        var scan = scanner();
        // An ImageRec_Status of x leads to the temporary failure alert.
        scan.imageListener.onImageOperationComplete(new DataDictionary(Map.of("ImageRec_Status", "x")));
        assertEquals(scan.getString(R.string.temporary_failure), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // A camera error from the reader is shown as a toast carrying the reader's error text.
        scan.captureReader.onError(BaseReader.ReaderError.CAMERA_ERROR);
        assertEquals("Reader Error: The camera could not be used", ShadowToast.getTextOfLatestToast());
    }
}
