package app;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.eldazo.scanner.controller.ScanCameraActivity;
import com.talbemex.dms.readers.ImageFrame;
import com.talbemex.dms.readers.ReadResult;

import app.scan.result.ScanActivity;
import app.scanlog.PrefsUtil;

import reader.camera.preview.CameraController;
import standin.ApiStandIn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app from its launcher under Robolectric with the API stand-in as its servers, and
 * follows the screens it starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    public ApiStandIn api;
    public Application app;
    public final List<ActivityController<? extends Activity>> opened = new ArrayList<>();
    public Activity mainScreen;

    @Before
    public void startServers() {
        app = RuntimeEnvironment.getApplication();
        api = new ApiStandIn();
        api.storeVersion = "1.0.0";
        api.start();
        api.useAsProxy();
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
    }

    @After
    public void stopServers() {
        // Ends every screen as the system would, so that no camera or timer outlives its test.
        for (ActivityController<? extends Activity> controller : opened) {
            for (Runnable step : new Runnable[]{controller::pause, controller::stop, controller::destroy}) {
                try {
                    step.run();
                } catch (RuntimeException e) {
                    // that step was already taken
                }
            }
        }
        CameraController.getInstance().close();
        api.stop();
    }

    public void grantPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * From the app's start (permissions granted, survey and app guide done, scan guides off) the
     * main screen's scan button opens the scanner; later calls reuse that main screen.
     */
    public ScanCameraActivity openScanner(int button) {
        if (mainScreen == null) {
            grantPermissions();
            PrefsUtil.putBoolean(app, "firstInputUserInfo", true);
            PrefsUtil.putBoolean(app, "FirstAppUser", false);
            for (String type : new String[]{"Package", "Mask", "Ampoule"}) {
                PrefsUtil.putString(app, "is" + type + "GuideAgain", "N");
            }
            mainScreen = launch();
        }
        click(mainScreen, button);
        return follow(mainScreen);
    }

    /**
     * A read as the reader SDK delivers it.
     */
    public void read(ScanActivity scan, String payload, ImageFrame frame) {
        scan.captureReader.onRead(Collections.singletonList(new ReadResult(payload, "Image Talbemex", frame)));
        idle();
    }

    public void await(BooleanSupplier done) {
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Starts the launcher and returns the screen it opens.
     */
    public Activity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return follow(open(intent));
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T open(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            opened.add(controller);
            return (T) controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The screen that activity started last, opened; fails when it started none.
     */
    public <T extends Activity> T follow(Activity activity) {
        idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next == null) throw new AssertionError(activity.getClass().getSimpleName() + " started no screen");
        return open(next);
    }

    public void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        idle();
    }

    /**
     * Lets background tasks and the main looper run until both are quiet.
     */
    public void idle() {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        ShadowLooper.idleMainLooper();
    }
}
