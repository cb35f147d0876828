package com.eldazo.scanner.controller;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import app.scanlog.PrefsUtil;
import app.update.UpdateCheckTask;

/**
 * The launcher, with no layout: without the camera and location permissions it opens the
 * permission info screen; else it starts the update check and opens the survey, the app guide or
 * the main screen.
 */
public class AbibIntroActivity extends Activity {

    public String[] requiredPermissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean permissionResult = true;
        for (String requiredPermission : requiredPermissions) {
            if (ContextCompat.checkSelfPermission(this, requiredPermission) != PackageManager.PERMISSION_GRANTED) permissionResult = false;
        }

        Intent intent;
        if (!permissionResult) {
            intent = new Intent(this, AbibPermissionInfoActivity.class);
        } else {
            new UpdateCheckTask(this).execute();

            if (!PrefsUtil.getBoolean(this, "firstInputUserInfo", false)) {
                intent = new Intent(this, AbibSurveyActivity.class);
            } else if (PrefsUtil.getBoolean(this, "FirstAppUser", true)) {
                intent = new Intent(this, AbibAppGuideActivity.class);
            } else {
                intent = new Intent(this, AbibMainActivity.class);
            }
        }
        startActivity(intent);
        finish();
    }
}
