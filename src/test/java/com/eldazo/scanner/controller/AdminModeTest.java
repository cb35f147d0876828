/*
 * Drives the admin-mode flow end to end under Robolectric. Each test reaches the menu through
 * openMenu and taps the admin icon. It then submits a password on the admin screen, either with
 * the OK button or with the keyboard. The password check is observed in two places: the requests
 * recorded by the api object, which is given the expected hash through adminPasswordSha256, and
 * the adminModeVisible preference. Later screens are built with follow or open from the intent the
 * previous screen actually started, so each step checks real routing.
 */
package com.eldazo.scanner.controller;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import app.AppTestBase;
import app.scanlog.PrefsUtil;

import com.eldazo.abib.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import standin.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdminModeTest extends AppTestBase {

    /**
     * Plain password. The tests only configure or compare its SHA-256 hex form, because that is
     * what the admin screen must send as passwd.
     */
    private static final String PASSWORD = "s3cret!";

    @Test
    public void rightPasswordOpensMainWithAdminScanner() throws Exception {
        // The expected hash is set before any screen opens, so the confirm request made by the
        // later submit can succeed.
        api.adminPasswordSha256 = sha256(PASSWORD);
        AbibAdminModeActivity admin = follow(openMenu());
        submit(admin, PASSWORD, false);

        // The admin screen must send the hex hash, not the plain text, with the company code, over
        // a secure connection.
        ApiStandIn.Request request = api.last("/cmpny/confirmCmpnyPwd");
        assertEquals("admin-server.example", request.host);
        assertTrue(request.secure);
        assertEquals("VELORIA", request.params.get("cmpnyCd"));
        assertEquals(sha256(PASSWORD), request.params.get("passwd"));
        // Success is recorded in the shared preference, and the admin screen finishes itself
        // instead of staying on the back stack.
        assertTrue(PrefsUtil.getBoolean(app, "adminModeVisible", false));
        assertTrue(admin.isFinishing());

        // peekNextStartedActivity leaves the intent queued, so follow(admin) below can still build
        // the main screen from it. CLEAR_TOP reuses an existing main screen and clears the screens
        // above it.
        Intent next = shadowOf(admin).peekNextStartedActivity();
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        AbibMainActivity main = follow(admin);
        View adminCamera = main.findViewById(R.id.btnAdminCameraView);
        assertEquals(View.VISIBLE, adminCamera.getVisibility());
        // With admin mode on, the admin camera button starts the scanner with isAdminMode set to
        // Y.
        click(main, R.id.btnAdminCameraView);
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals(ScanCameraActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("Y", scan.getStringExtra("isAdminMode"));
    }

    @Test
    public void wrongOrEmptyPasswordShowsErrorAndStays() throws Exception {
        api.adminPasswordSha256 = sha256(PASSWORD);
        AbibAdminModeActivity admin = follow(openMenu());
        // IME_ACTION_NEXT is not a submit action, so no confirm request may be recorded. Only DONE
        // or the OK button sends the password.
        String error = app.getString(R.string.admin_pass_code_err);
        EditText field = admin.findViewById(R.id.txtPassword);
        field.setText("wrong");
        field.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        idle();
        assertNull(api.last("/cmpny/confirmCmpnyPwd"));

        // A wrong password is still hashed and sent. The rejection comes back from the request and
        // shows the error toast.
        submit(admin, "wrong", false);
        assertEquals(sha256("wrong"), api.last("/cmpny/confirmCmpnyPwd").params.get("passwd"));
        assertEquals(error, ShadowToast.getTextOfLatestToast());

        // The reset means the next assertion can only pass on a new toast from the empty submit,
        // not on the earlier one.
        ShadowToast.reset();
        // An empty password is not blocked locally. It is sent, through the keyboard DONE action,
        // as the hash of the empty string.
        submit(admin, "", true);
        assertEquals(sha256(""), api.last("/cmpny/confirmCmpnyPwd").params.get("passwd"));
        assertEquals(error, ShadowToast.getTextOfLatestToast());

        // After both failures, admin mode stays off and the screen neither finishes nor starts
        // anything.
        assertFalse(PrefsUtil.getBoolean(app, "adminModeVisible", false));
        assertFalse(admin.isFinishing());
        assertNull(shadowOf(admin).getNextStartedActivity());
    }

    @Test
    public void backAndCancelCloseAdminScreen() {
        // getNextStartedActivity consumes the intent, and that one intent is reused to build three
        // fresh admin screens, one for each way of leaving.
        Intent adminIntent = shadowOf(openMenu()).getNextStartedActivity();

        AbibAdminModeActivity byKey = open(adminIntent);
        // A true return means the screen consumed the back key and finished itself.
        assertTrue(byKey.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(byKey.isFinishing());

        AbibAdminModeActivity byBack = open(adminIntent);
        click(byBack, R.id.btnMenuBack);
        assertTrue(byBack.isFinishing());

        AbibAdminModeActivity byCancel = open(adminIntent);
        click(byCancel, R.id.btnAdminCancel);
        assertTrue(byCancel.isFinishing());
        // None of the three exits may send the password.
        assertNull(api.last("/cmpny/confirmCmpnyPwd"));
    }

    @Test
    public void onlySixthTapOpensAdminAndNotWhileAdminModeOn() {
        // Five taps start nothing. The sixth tap, done below, is the one that starts the admin
        // screen.
        AbibMenuActivity menu = openMenu(5);
        assertNull(shadowOf(menu).getNextStartedActivity());
        click(menu, R.id.btnAdminMenu);
        assertEquals(AbibAdminModeActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        // With admin mode already on, six taps start nothing, so the admin screen cannot be
        // reopened while admin mode is active.
        PrefsUtil.putBoolean(app, "adminModeVisible", true);
        AbibMenuActivity adminMenu = openMenu(6);
        assertNull(shadowOf(adminMenu).getNextStartedActivity());
    }

    @Test
    public void menuLogoutClearsAdminModeAndHidesAdminButton() throws Exception {
        api.adminPasswordSha256 = sha256(PASSWORD);
        AbibAdminModeActivity admin = follow(openMenu());
        submit(admin, PASSWORD, false);
        // The controller is built here instead of with follow, so the test can pause and resume
        // the main screen later.
        ActivityController<AbibMainActivity> mainController =
                Robolectric.buildActivity(AbibMainActivity.class, shadowOf(admin).getNextStartedActivity()).setup();
        AbibMainActivity main = mainController.get();
        opened.add(mainController);
        View adminCamera = main.findViewById(R.id.btnAdminCameraView);
        assertEquals(View.VISIBLE, adminCamera.getVisibility());

        // Going back to the menu while admin mode is on shows the logout entry and its divider.
        click(main, R.id.btnMenuBack);
        AbibMenuActivity menu = follow(main);
        View logout = menu.findViewById(R.id.menuLogout);
        assertEquals(View.VISIBLE, logout.getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.menuLogoutSplit).getVisibility());
        // Main is paused under the menu, so the resume below shows whether main re-reads
        // adminModeVisible when it returns.
        mainController.pause();

        click(menu, R.id.menuLogout);
        // The default is true, so this passes only if logout actually stored false, not if the key
        // was simply removed.
        assertFalse(PrefsUtil.getBoolean(app, "adminModeVisible", true));
        assertEquals(View.GONE, logout.getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.menuLogoutSplit).getVisibility());

        // The same button view becomes hidden on resume, without the screen being rebuilt.
        mainController.resume();
        assertEquals(View.GONE, adminCamera.getVisibility());
    }

    private AbibMenuActivity openMenu() {
        return openMenu(6);
    }

    /** From the app's start: main screen, menu, then taps on the admin icon. */
    private AbibMenuActivity openMenu(int taps) {
        // Granting permissions and setting both first-run preferences makes launch skip the
        // permission, survey and guide screens and land on main, which is asserted next.
        grantPermissions();
        PrefsUtil.putBoolean(app, "firstInputUserInfo", true);
        PrefsUtil.putBoolean(app, "FirstAppUser", false);
        Activity main = launch();
        assertEquals(AbibMainActivity.class, main.getClass());
        click(main, R.id.btnMenuBack);
        AbibMenuActivity menu = follow(main);
        // Six taps is the count that starts the admin screen; fewer leave the menu in place.
        for (int i = 0; i < taps; i++) click(menu, R.id.btnAdminMenu);
        return menu;
    }

    /**
     * byKeyboard chooses between the keyboard DONE action and a click on OK. idle() lets work
     * queued on the main looper by the editor action run before the caller asserts.
     */
    private void submit(AbibAdminModeActivity admin, String password, boolean byKeyboard) {
        EditText field = admin.findViewById(R.id.txtPassword);
        field.setText(password);
        if (byKeyboard) {
            field.onEditorAction(EditorInfo.IME_ACTION_DONE);
            idle();
        } else {
            click(admin, R.id.btnAdminOk);
        }
    }

    /**
     * Hex-encodes the SHA-256 of the UTF-8 bytes, two lower-case digits per byte, giving 64
     * characters. %02x keeps leading zeros, so 0x0a becomes 0a. Negative bytes print as their
     * unsigned value, so -1 becomes ff.
     */
    private static String sha256(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
