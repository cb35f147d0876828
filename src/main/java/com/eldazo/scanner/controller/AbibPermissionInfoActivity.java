/*
 * Shows the permission notice screen; its OK button opens PermissionActivity and closes this
 * screen. Pressing back once shows a toast and arms a two-second window, and a second press inside
 * that window ends the whole process.
 */
package com.eldazo.scanner.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.eldazo.abib.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * App 권한설정 안내 화면
 */
public class AbibPermissionInfoActivity extends Activity {

    /**
     * Set at construction to this activity so the click listener can build its intent.
     */
    public Context context = this;

    // 중복 백 버튼 Flag
    public boolean mIsBackPressed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.abib_permission_info);

        //확인 버튼
        ImageButton permissionOkButton = (ImageButton)findViewById(R.id.btnPermissionOk);
        permissionOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PermissionActivity.class);
                // Finishing right after the launch means the permission screen replaces this one,
                // and back from it does not return here.
                startActivityForResult(intent, 0 );
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //뒤로가기 버튼 클릭 시 종료한다.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Back버튼 처리
     */
    public boolean handleBackPress() {
        // The first press returns false and arms the flag for 2000 ms; a second press before the
        // timer clears it moves the task back and kills this process, returning true, a value
        // onKeyDown does not use.
        if (mIsBackPressed == false) {
            Toast.makeText(this, R.string.finishApp, Toast.LENGTH_SHORT).show();
            mIsBackPressed = true;

            final Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // This runs on the Timer thread, not the UI thread.
                    mIsBackPressed = false;
                    timer.cancel();
                }
            };

            timer.schedule(task,  2000);
            return false;
        } else {
            overridePendingTransition(0, android.R.anim.fade_out);
            moveTaskToBack(true);
            android.os.Process.killProcess(android.os.Process.myPid());
            return true;
        }
    }

}
