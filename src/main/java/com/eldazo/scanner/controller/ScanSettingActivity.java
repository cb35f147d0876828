/*
 * Shows one switch bound to the "AutoZoom" setting and saves each change at once.
 */
package com.eldazo.scanner.controller;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import app.scanlog.PrefsUtil;

import com.eldazo.abib.R;

/**
 * The scanner's settings: "AutoZoom" starts the zoom sweep when the scanner resumes.
 */
public class ScanSettingActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_setting);

        Switch swtAutoZoom = (Switch) findViewById(R.id.swtAutoZoom);
        // The switch starts off when the setting has never been saved.
        swtAutoZoom.setChecked(PrefsUtil.getBoolean(this, "AutoZoom", false));
        swtAutoZoom.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is stored immediately; there is no separate save step.
                PrefsUtil.putBoolean(ScanSettingActivity.this, "AutoZoom", isChecked);
            }
        });
        // Set once in onCreate, so the calling screen gets RESULT_OK whenever this screen
        // finishes.
        setResult(RESULT_OK);
    }
}
