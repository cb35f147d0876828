/*
 * The home screen. Three category buttons each open either the scan guide or the camera directly,
 * depending on a per-category preference, and pass a one-letter scanUIType. A back button opens
 * the menu. Four link buttons open WebViewActivity with URLs picked from the app language.
 * onResume shows an admin camera button only while the adminModeVisible flag is set. The back key
 * needs two presses to exit: the first shows a toast and sets backPressedOnce, and the second
 * kills the process.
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

import app.scanlog.PrefsUtil;
import app.scanner.ResetFlagTask;

import com.eldazo.abib.R;

import java.util.Timer;

public class AbibMainActivity extends Activity {

    public Context context = null;

    /**
     * Set by the first back press. While it is true, the next back press exits.
     */
    public boolean backPressedOnce = false;

    /**
     * Filled in onCreate according to language and read by the link handlers at click time.
     */
    public String homepageUrl;
    public String instagramUrl;
    public String facebookUrl;
    public String kakaotalkUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.abib_main);
        this.context = this;

        ImageButton btnPackage = (ImageButton) findViewById(R.id.btnPackage);
        btnPackage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 스캔 가이드를 다시 보시겠습니까 값이 Y 면 스캔 가이드 화면으로 넘겨주고 아니면 바로 스캔화면으로 넘겨줌
                Intent intent;
                // Only the exact value "Y" opens the guide, and a missing preference defaults to
                // "Y", so the guide shows until something stores another value.
                if(PrefsUtil.getString(context, "isPackageGuideAgain", "Y").equals("Y")) {
                    intent = new Intent(context, AbibScanGuide.class);
                } else {
                    intent = new Intent(context, ScanCameraActivity.class);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The one-letter category code goes to whichever screen opens: "P" here, "M" and
                // "A" for the other two buttons.
                intent.putExtra("scanUIType", "P");

                startActivity(intent);
            }
        });

        ImageButton btnMask = (ImageButton) findViewById(R.id.btnMask);
        btnMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent;
                if(PrefsUtil.getString(context, "isMaskGuideAgain", "Y").equals("Y")) {
                    intent = new Intent(context, AbibScanGuide.class);
                } else {
                    intent = new Intent(context, ScanCameraActivity.class);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("scanUIType", "M");

                startActivity(intent);
            }
        });

        ImageButton btnAmpoule = (ImageButton) findViewById(R.id.btnAmpoule);
        btnAmpoule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent;
                if(PrefsUtil.getString(context, "isAmpouleGuideAgain", "Y").equals("Y")) {
                    intent = new Intent(context, AbibScanGuide.class);
                } else {
                    intent = new Intent(context, ScanCameraActivity.class);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("scanUIType", "A");

                startActivity(intent);
            }
        });

        ImageButton backButton = (ImageButton) findViewById(R.id.btnMenuBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AbibMenuActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        ImageButton homepageButton = ((ImageButton) findViewById(R.id.btnHomepage));
        ImageButton instagramButton = (ImageButton) findViewById(R.id.btnInstagram);
        ImageButton facebookButton = (ImageButton) findViewById(R.id.btnFacebook);
        ImageButton kakaotalkButton = (ImageButton) findViewById(R.id.btnKakaotalk);


        // A substring test on the lowercased language, so any value containing "ko" takes the
        // first branch.
        if (PrefsUtil.getLanguage(context).toLowerCase().contains("ko")) {
            homepageUrl = "http://www.veloria.example";
            instagramUrl = "https://www.instagram.com/veloria.official/";
            facebookUrl = "https://www.facebook.com/veloria.example/";
            kakaotalkUrl = "https://pf.kakao.com/_Veloria#none";
        } else {
            // Chinese is only checked outside the Korean branch, and it only swaps the three
            // social button icons. The URLs stay those of the other non-Korean languages.
            final boolean isChinese = PrefsUtil.getLanguage(context).toLowerCase().contains("zh");

            homepageUrl = "http://en.veloria.example";
            instagramUrl = "https://www.instagram.com/veloria.global/";
            facebookUrl = "https://www.facebook.com/veloria.example/";
            kakaotalkUrl = "https://pf.kakao.com/_Veloria#none";

            if(isChinese) {
                instagramButton.setImageResource(R.drawable.abib_main_xiaohongshu);
                facebookButton.setImageResource(R.drawable.abib_main_weibo);
                kakaotalkButton.setImageResource(R.drawable.abib_main_wechat);
            }
        }

        // Each link handler passes the same title and its own URL field.
        homepageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("title", "Veloria");
                intent.putExtra("url", homepageUrl);
                startActivity(intent);
            }
        });

        instagramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("title", "Veloria");
                intent.putExtra("url", instagramUrl);
                startActivity(intent);
            }
        });

        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("title", "Veloria");
                intent.putExtra("url", facebookUrl);
                startActivity(intent);
            }
        });

        kakaotalkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("title", "Veloria");
                intent.putExtra("url", kakaotalkUrl);
                startActivity(intent);
            }
        });
    }

    /**
     * Checked on every resume, so the admin button follows the flag whenever this screen returns
     * to the foreground. The click listener is attached only while the button is visible.
     */
    @Override
    public void onResume() {
        super.onResume();

        ImageButton btnAdminCameraView = (ImageButton) findViewById(R.id.btnAdminCameraView);

        if(PrefsUtil.getBoolean(context, "adminModeVisible", false)) {
            btnAdminCameraView.setVisibility(View.VISIBLE);
            btnAdminCameraView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ScanCameraActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The camera screen receives "Y" in isAdminMode to mark an admin-mode scan.
                    intent.putExtra("isAdminMode", "Y");
                    startActivity(intent);
                }
            });
        } else {
            btnAdminCameraView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if (!backPressedOnce) {
                Toast.makeText(this, R.string.finishApp, Toast.LENGTH_SHORT).show();

                backPressedOnce = true;

                // The task is given this activity and runs 2000 ms later. Cancelling the Timer
                // inside run ends its background thread after the task finishes.
                final Timer halt = new Timer();
                halt.schedule(new ResetFlagTask(this) {
                    @Override
                    public void run() {
                        super.run();
                        halt.cancel();
                    }
                }, 2000);
            } else {
                // No enter animation and a fade-out exit, then the task moves to the back and the
                // process is killed, so no further lifecycle callbacks run.
                overridePendingTransition(0, android.R.anim.fade_out);

                moveTaskToBack(true);
                android.os.Process.killProcess(android.os.Process.myPid());
            }

            // Consumes the back key in both branches, so the default back handling never finishes
            // this activity.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
