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
import java.util.List;

import reader.camera.preview.CameraController;
import standin.ApiStandIn;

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
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already ended by the app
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
