/*
 * Asserts nothing: the test fails only if a step throws. ApiStandIn is set to store version 1.0.0
 * and made the proxy. The activity that the package manager resolves for the launcher intent is
 * built and set up, and ApiStandIn is stopped at the end.
 */
package app;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import standin.ApiStandIn;

/**
 * Starts the app under Robolectric, its host here: the API stand-in plays the servers, the launcher
 * activity starts, and the screen it arrives at is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        ApiStandIn api = new ApiStandIn();
        api.storeVersion = "1.0.0";
        api.start();
        api.useAsProxy();

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.eldazo.abib");
        Activity launcher = Robolectric.buildActivity(
                Class.forName(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                        .resolveActivity(launch, 0).activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        Intent next = Shadows.shadowOf(launcher).getNextStartedActivity();
        // When the launcher started nothing, the launcher itself is printed. Otherwise only the
        // first activity it started is built and set up, and any starts made after that are not
        // followed.
        Activity screen = next == null ? launcher
                : Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        System.out.println("Screen: " + screen.getClass().getName());
        print(screen.getWindow().getDecorView());
        api.stop();
    }

    /**
     * Walks the view tree depth first and skips a hidden view together with all its children. A
     * TextView with text prints that text; any other view that has a content description prints it
     * in brackets.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view.getContentDescription() != null) {
            System.out.println("  [" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
