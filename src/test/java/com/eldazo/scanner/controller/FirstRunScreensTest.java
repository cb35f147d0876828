/*
 * Walks the app's first-run path and then the main, menu, web and dialog screens under
 * Robolectric. Each test checks where a screen routes and what it writes to preferences. Routing
 * depends on granted permissions and on the firstInputUserInfo and FirstAppUser preferences, so
 * tests set these before launch. Small helpers click a view and check the next started intent,
 * read a string extra from it, or read a stored preference back as text.
 */
package com.eldazo.scanner.controller;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.*;
import android.widget.*;

import com.eldazo.abib.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import app.AppTestBase;
import app.scanlog.PrefsUtil;
import app.scanner.CustomAlertDialog;
import com.eldazo.scanner.common.widget.ViewPagerIndicator;
import app.webbridge.WebAppBridge;

public class FirstRunScreensTest extends AppTestBase {

    /**
     * Grants permissions and marks the survey done and first use over, so launch lands on the main
     * screen. The unchecked cast relies on that.
     */
    private <T extends Activity> T main() {
        grantPermissions();
        PrefsUtil.putBoolean(app, "firstInputUserInfo", true);
        PrefsUtil.putBoolean(app, "FirstAppUser", false);
        return (T) launch();
    }

    /**
     * Consumes the next started intent, so repeated calls each check a separate start.
     */
    private Intent starts(Activity a, int id, Class<?> type) {
        click(a, id);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    private String extra(Activity a, int id, Class<?> type) {
        // Web screens carry their address in url, while scanner and guide screens carry their mode
        // in scanUIType.
        return starts(a, id, type).getStringExtra(type == WebViewActivity.class ? "url" : "scanUIType");
    }

    private String pref(String key) {
        // String.valueOf turns a missing key into the text null, which the tests compare against
        // directly.
        return String.valueOf(PrefsUtil.prefs(app).getAll().get(key));
    }

    private int image(View view) {
        // Returns the resource id the drawable was loaded from, so on and off images can be told
        // apart.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void startRoutesByPermissionsAndPrefs() {
        grantPermissions();
        // With permissions but no preferences, the survey comes first. After the survey flag is
        // set, the guide comes first. Once FirstAppUser is false, the main screen comes first, and
        // reaching it stores MarketVersion as N.
        assertTrue(launch() instanceof AbibSurveyActivity);
        PrefsUtil.putBoolean(app, "firstInputUserInfo", true);
        assertTrue(launch() instanceof AbibAppGuideActivity);
        PrefsUtil.putBoolean(app, "FirstAppUser", false);
        assertTrue(launch() instanceof AbibMainActivity);
        assertEquals("N", pref("MarketVersion"));
    }

    @Test
    public void permissionOkAsksThenStartsAgain() {
        // With no permissions granted, launch shows the permission info screen.
        Activity info = launch();
        click(info, R.id.btnPermissionOk);
        PermissionActivity ask = follow(info);
        String[] asked = shadowOf(ask).getLastRequestedPermission().requestedPermissions;
        // Camera and fine location are requested, in that order.
        assertEquals("android.permission.CAMERA,android.permission.ACCESS_FINE_LOCATION", String.join(",", asked));
        grantPermissions();
        // Setting the calling activity lets the permission screen return RESULT_OK. Both results
        // are 0, which is PERMISSION_GRANTED.
        shadowOf(ask).setCallingActivity(new ComponentName(app, AbibPermissionInfoActivity.class));
        ask.onRequestPermissionsResult(1, asked, new int[]{0, 0});
        assertEquals(Activity.RESULT_OK, shadowOf(ask).getResultCode());
        // Once the grant is in place, the chain of started screens ends at the survey.
        assertTrue(follow(follow(ask)) instanceof AbibSurveyActivity);
    }

    @Test
    public void surveySavesAnswersThenOpensGuide() {
        grantPermissions();
        AbibSurveyActivity survey = (AbibSurveyActivity) launch();
        click(survey, R.id.btnGenderWoman);
        click(survey, R.id.btnAge10);
        click(survey, R.id.btnAge30);
        // Age buttons are exclusive: choosing 30 after 10 returns the 10 image to its off state,
        // while the gender choice stays on.
        assertEquals(R.drawable.abib_survey_woman_on, image(survey.womanButton));
        assertEquals(R.drawable.abib_survey_age_10, image(survey.age10Button));
        assertEquals(R.drawable.abib_survey_age_30_on, image(survey.age30Button));
        click(survey, R.id.btnSurveyOk);
        // Stored gender is F and age is 30, and the survey is marked done.
        assertEquals("F 30 true", pref("userGender") + " " + pref("userAge") + " " + pref("firstInputUserInfo"));
        assertTrue(follow(survey) instanceof AbibAppGuideActivity);
    }

    @Test
    public void surveyNeedsBothSkipAndReentry() {
        grantPermissions();
        AbibSurveyActivity survey = (AbibSurveyActivity) launch();
        click(survey, R.id.btnGenderMan);
        click(survey, R.id.btnSurveyOk);
        // A gender alone is not enough: OK shows an alert and the survey stays open.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(survey.isFinishing());
        click(survey, R.id.btnSurveySkip);
        // -2 is DialogInterface.BUTTON_NEGATIVE, the button that leaves the survey on skip.
        ShadowAlertDialog.getLatestAlertDialog().getButton(-2).performClick();
        assertTrue(follow(survey) instanceof AbibAppGuideActivity);
        // Skipping stores no gender.
        assertEquals("null", pref("userGender"));
        // When opened with isPrivicyCheck Y, as the menu does, skip only finishes the screen and
        // starts nothing, so the user returns to the caller.
        survey = open(new Intent(app, AbibSurveyActivity.class).putExtra("isPrivicyCheck", "Y"));
        click(survey, R.id.btnSurveySkip);
        ShadowAlertDialog.getLatestAlertDialog().getButton(-2).performClick();
        idle();
        assertTrue(survey.isFinishing());
        assertNull(shadowOf(survey).getNextStartedActivity());
    }

    @Test
    public void guidePagesToScanButtonThenMain() {
        grantPermissions();
        PrefsUtil.putBoolean(app, "firstInputUserInfo", true);
        AbibAppGuideActivity guide = (AbibAppGuideActivity) launch();
        // Each Next tap advances the pager, and the indicator marks the current page with the on
        // image.
        click(guide, R.id.btnNext);
        ViewPagerIndicator indicator = guide.findViewById(R.id.indicator);
        assertEquals(R.drawable.abib_guide_nav_on, image(indicator.getChildAt(1)));
        assertEquals(R.drawable.abib_guide_nav, image(indicator.getChildAt(0)));
        assertEquals(R.drawable.abib_guide_nav_on, indicator.selectedResId);
        click(guide, R.id.btnNext);
        // After two Next taps the scan button is visible.
        assertEquals(View.VISIBLE, guide.findViewById(R.id.btnScanCamera).getVisibility());
        click(guide, R.id.btnScanCamera);
        // Leaving the guide through the scan button ends first use.
        assertEquals("false", pref("FirstAppUser"));
        assertTrue(follow(guide) instanceof AbibMainActivity);
    }

    @Test
    public void mainButtonsOpenTheirScreens() {
        Activity main = main();
        // The admin camera button stays hidden until adminModeVisible is set.
        assertEquals(View.GONE, main.findViewById(R.id.btnAdminCameraView).getVisibility());
        // With the mask guide turned off, the mask button goes straight to the camera, while
        // package and ampoule still open their guide.
        PrefsUtil.putString(app, "isMaskGuideAgain", "N");
        assertEquals("P", extra(main, R.id.btnPackage, AbibScanGuide.class));
        assertEquals("M", extra(main, R.id.btnMask, ScanCameraActivity.class));
        assertEquals("A", extra(main, R.id.btnAmpoule, AbibScanGuide.class));
        starts(main, R.id.btnMenuBack, AbibMenuActivity.class);
        PrefsUtil.putBoolean(app, "adminModeVisible", true);
        // The app is relaunched in Korean with admin mode on, to check the admin button and the
        // locale-specific homepage address.
        RuntimeEnvironment.setQualifiers("ko");
        main = launch();
        starts(main, R.id.btnAdminCameraView, ScanCameraActivity.class);
        assertEquals("http://www.veloria.example", extra(main, R.id.btnHomepage, WebViewActivity.class));
    }

    @Test
    public void scanGuideNoAgainGoesStraightToCamera() {
        Activity main = main();
        click(main, R.id.btnPackage);
        Activity guide = follow(main);
        // idle lets the guide finish loading its image before the image is checked.
        idle();
        assertNotNull(((ImageView) guide.findViewById(R.id.imgScanGuide)).getDrawable());
        // No-again opens the camera and closes the guide. Afterwards the package button skips the
        // guide entirely.
        assertEquals("P", extra(guide, R.id.btnNoAgain, ScanCameraActivity.class));
        assertTrue(guide.isFinishing());
        starts(main, R.id.btnPackage, ScanCameraActivity.class);
    }

    @Test
    public void menuSettingsUpdateEntriesAndAdmin() {
        api.storeVersion = "1.2.0";
        Activity main = main();
        click(main, R.id.btnMenuBack);
        Activity menu = follow(main);
        // One tap on each switch stores false for both sound and vibration.
        click(menu, R.id.swtSound);
        click(menu, R.id.swtVibration);
        assertEquals("false false", pref("SoundAlarm") + " " + pref("VibrateAlarm"));
        // Shows the installed version and, in brackets, the store version from the api.
        assertEquals("Ver 1.0.0 (1.2.0)", text(menu, R.id.txtAppVersion));
        // With a newer store version, the update entry opens the store page. With MarketVersion N
        // it only shows a toast.
        click(menu, R.id.menuAppUpdate);
        assertEquals("market://details?id=com.eldazo.abib", shadowOf(menu).getNextStartedActivity().getDataString());
        PrefsUtil.putString(app, "MarketVersion", "N");
        click(menu, R.id.menuAppUpdate);
        assertEquals(app.getString(R.string.menu_set_version_desc2), ShadowToast.getTextOfLatestToast());
        starts(menu, R.id.menuAppGuide, AbibAppGuideActivity.class);
        // The survey opened from the menu carries isPrivicyCheck Y, which changes what skip does.
        assertEquals("Y", starts(menu, R.id.menuUserInfo, AbibSurveyActivity.class).getStringExtra("isPrivicyCheck"));
        // Five direct clicks leave no started screen; the sixth starts the admin screen.
        for (int i = 0; i < 5; i++) menu.findViewById(R.id.btnAdminMenu).performClick();
        assertNull(shadowOf(menu).getNextStartedActivity());
        starts(menu, R.id.btnAdminMenu, AbibAdminModeActivity.class);
        PrefsUtil.putBoolean(app, "adminModeVisible", true);
        // A fresh menu with admin mode on offers logout, which stores false.
        click(open(new Intent(app, AbibMenuActivity.class)), R.id.menuLogout);
        assertEquals("false", pref("adminModeVisible"));
    }

    @Test
    public void versionsCompareByNumbers() {
        // Parts are compared as numbers, so 10 beats 9. Equal versions are not newer, and a longer
        // version with an extra non-zero part is newer.
        assertTrue(PrefsUtil.isNewer("1.10.0", "1.9.2"));
        assertFalse(PrefsUtil.isNewer("1.0.0", "1.0.0"));
        assertTrue(PrefsUtil.isNewer("1.0.0.1", "1.0"));
    }

    @Test
    public void webViewLoadsUrlWithBridge() {
        Activity main = main();
        click(main, R.id.btnHomepage);
        WebViewActivity web = follow(main);
        // In the default locale the homepage address differs from the Korean one checked above.
        assertEquals("http://en.veloria.example", shadowOf(web.webView).getLastLoadedUrl());
        assertEquals("Veloria", text(web, R.id.txtWebTitle));
        // Page scripts reach Java through the interface registered under Android. Its getString
        // returns app strings by name, and closeWebView finishes the screen.
        WebAppBridge bridge = (WebAppBridge) shadowOf(web.webView).getJavascriptInterface("Android");
        assertEquals(app.getString(R.string.finishApp), bridge.getString("finishApp"));
        bridge.closeWebView();
        assertTrue(web.isFinishing());
    }

    @Test
    public void customAlertDialogCallsWiredListeners() {
        StringBuilder calls = new StringBuilder();
        // The cancel listener comes before the confirm listener in the constructor.
        CustomAlertDialog d = new CustomAlertDialog(launch(), "msg", v -> calls.append("no "), v -> calls.append("ok "));
        d.show();
        d.cancelButton.performClick();
        d.confirmButton.performClick();
        CustomAlertDialog only = new CustomAlertDialog(d.getContext(), "", v -> calls.append("only"), null);
        only.show();
        only.cancelButton.performClick();
        // A null confirm listener leaves the confirm button with no listener at all.
        assertFalse(only.confirmButton.hasOnClickListeners());
        CustomAlertDialog confirmOnly = new CustomAlertDialog(d.getContext(), "", null, v -> calls.append(" confirm"));
        confirmOnly.show();
        confirmOnly.confirmButton.performClick();
        assertEquals("msg", d.titleView.getText().toString());
        // The string records the order of calls: cancel, confirm, the cancel-only dialog, then the
        // confirm-only dialog.
        assertEquals("no ok only confirm", calls.toString());
    }

    @Test
    public void firstBackShowsToastAndStays() {
        Activity info = launch();
        grantPermissions();
        // The permission info, survey and main screens all treat a first back press the same way:
        // a toast, and the screen stays open.
        for (Activity screen : new Activity[]{info, launch(), main()}) {
            // 0 is KeyEvent.ACTION_DOWN.
            screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, KeyEvent.KEYCODE_BACK));
            assertEquals(app.getString(R.string.finishApp), ShadowToast.getTextOfLatestToast());
            assertFalse(screen.isFinishing());
            ShadowToast.reset();
        }
    }
}
