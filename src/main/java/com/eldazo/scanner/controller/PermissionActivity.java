package com.eldazo.scanner.controller;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Asks for the camera and location permissions, returns the answer and finishes. Opened from the
 * permission info screen, which has already closed, it starts the app again from the intro.
 */
public class PermissionActivity extends Activity {

    static final int PERMISSION_REQUEST = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) granted = false;
        }
        setResult(granted ? RESULT_OK : RESULT_CANCELED);

        ComponentName caller = getCallingActivity();
        if (caller != null && caller.getClassName().equals(AbibPermissionInfoActivity.class.getName())) {
            startActivity(new Intent(this, AbibIntroActivity.class));
        }
        finish();
    }
}
