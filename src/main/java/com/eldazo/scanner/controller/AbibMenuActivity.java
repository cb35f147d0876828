/*
 * Builds the settings menu screen from the layout and wires each entry to a preference write, a
 * store link or another activity. The sound and vibration switches persist their state to
 * PrefsUtil under "SoundAlarm" and "VibrateAlarm". The version line and the update entry both
 * depend on the "MarketVersion" preference. A hidden admin entry opens after repeated taps within
 * a timed window. The "adminModeVisible" preference, read on every admin tap and once at creation,
 * decides whether taps are counted and whether the logout entry is shown.
 */
package com.eldazo.scanner.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import app.scanlog.PrefsUtil;

import com.eldazo.abib.R;

import java.util.Timer;
import java.util.TimerTask;

public class AbibMenuActivity extends Activity {

    /**
     * Both hold this activity so the anonymous listeners below can reach the outer screen without
     * qualifying it.
     */
    public Activity activity = null;
    public Context context = null;

    public LinearLayout appUpdateMenu = null, appGuideMenu = null, userInfoMenu = null, logoutMenu = null;
    public FrameLayout logoutSplit = null;

    public ImageButton backButton = null;
    public ImageView adminMenuButton = null;
    /**
     * Raised only by taps while admin mode is off, and set back to 0 by the five-second timer and
     * by onResume.
     */
    public int tapCount = 0;   //관리자 모드용 틱 카운트

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;
        context = this;
        setContentView(R.layout.abib_menu);

        //소리알림
        Switch swtSound = (Switch)findViewById(R.id.swtSound);
        // These listeners are attached before the saved values are applied below, so
        // setChecked(true) there also writes true back through them.
        swtSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //소리 설정
                PrefsUtil.putBoolean(context, "SoundAlarm", isChecked);
            }
        });

        //진동알림
        Switch swtVibration = (Switch)findViewById(R.id.swtVibration);
        swtVibration.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //진동 설정
                PrefsUtil.putBoolean(context, "VibrateAlarm", isChecked);
            }
        });

        //설정 초기화
        if(PrefsUtil.getBoolean(context, "SoundAlarm", true))    swtSound.setChecked(true);
        // Only a stored true is applied, so a stored false leaves the switch in the state the
        // layout gives it; with the default true, a first run shows both switches on.
        if(PrefsUtil.getBoolean(context, "VibrateAlarm", true))  swtVibration.setChecked(true);

        //버전 정보
        TextView txtAppVersion = (TextView)findViewById(R.id.txtAppVersion);
        // The text is "Ver " followed by the value PrefsUtil.getAppVersion returns.
        String appVersionText = new StringBuilder("Ver ").append(PrefsUtil.getAppVersion(context)).toString();   // context는 MenuActivity
        //버전 정보 사용 설정을하고, 설정된 버전 정보가 있다면, ( )안에 버전정보 출력
        if(PrefsUtil.getString(context, "MarketVersion", "N").equals("Y")){
            // When "MarketVersion" is "Y", the stored "MarketVersionInfo" is added in parentheses;
            // if that is unset, the text ends in " ()".
            appVersionText = appVersionText + " (" + PrefsUtil.getString(context, "MarketVersionInfo", "") + ")";
        }
        txtAppVersion.setText(appVersionText);

        //업데이트
        appUpdateMenu = (LinearLayout)findViewById(R.id.menuAppUpdate);
        // The three menu entries are null-checked, so a layout without one of them still loads;
        // the back, admin and logout views further down are used without a check.
        if(appUpdateMenu != null){
            appUpdateMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The preference is read again on each click, not taken from onCreate, so a
                    // change made elsewhere applies on the next tap; the store link is built from
                    // this app's own package name.
                    if(PrefsUtil.getString(context, "MarketVersion", "N").equals("Y")){
                        //Android Market 실행
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(new StringBuilder("market://details?id=").append(context.getPackageName()).toString()));
                        activity.startActivity(intent);
                    } else {
                        Toast.makeText(activity, getText(R.string.menu_set_version_desc2), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        //앱 가이드
        appGuideMenu = (LinearLayout)findViewById(R.id.menuAppGuide);
        if(appGuideMenu != null){
            appGuideMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, AbibAppGuideActivity.class);
                    // CLEAR_TOP brings an existing guide screen forward and clears what sits above
                    // it, instead of stacking a second copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });
        }

        //개인정보 재입력
        userInfoMenu = (LinearLayout)findViewById(R.id.menuUserInfo);
        if(userInfoMenu != null){
            userInfoMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, AbibSurveyActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // AbibSurveyActivity reads "Y" as a re-entry: it then opens no next screen
                    // when done and hands the back key to default handling.
                    intent.putExtra("isPrivicyCheck", "Y");   //개인정보 재입력은 Y
                    startActivity(intent);
                }
            });
        }

        //뒤로가기 버튼 클릭 시 종료한다.
        backButton = (ImageButton)findViewById(R.id.btnMenuBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //관리자 모드 버튼
        adminMenuButton = (ImageView)findViewById(R.id.btnAdminMenu);
        adminMenuButton.setVisibility(View.VISIBLE);
        adminMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Worked count: the first tap sets the count to 1 and starts the timer, the second
                // to fifth taps raise it to 5, and a sixth tap within five seconds of the first
                // opens the admin screen; while admin mode is on, taps do nothing.
                if(!PrefsUtil.getBoolean(context, "adminModeVisible", false)){   // 관리자 로그아웃 상태 일 때, 탭 카운트가 5이면 클릭 시 관리자 모드 진입
                    if(tapCount == 5){
                        Intent intent = new Intent(context, AbibAdminModeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {
                        tapCount++;
                        // Only the first tap schedules the reset, so the five-second window runs
                        // from that tap and later taps do not extend it.
                        if(tapCount == 1){   //최초 탭으로부터 딜레이 시간 5초
                            final Timer tapTimer = new Timer();
                            TimerTask adminTapTask = new TimerTask() {
                                @Override
                                public void run() {
                                    // Cancelling its own Timer ends that timer's background thread
                                    // after this single run.
                                    tapTimer.cancel();
                                    // The count is changed on the UI thread alone, where taps raise it.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            tapCount = 0;
                                        }
                                    });
                                }
                            };
                            tapTimer.schedule(adminTapTask, 5000);
                        }
                    }
                }
            }
        });


        //관리자 - 로그아웃
        logoutMenu = (LinearLayout)findViewById(R.id.menuLogout);
        logoutSplit = (FrameLayout)findViewById(R.id.menuLogoutSplit);

        // The check runs once at creation, so the logout entry reflects the flag as it stood when
        // the menu opened.
        if(PrefsUtil.getBoolean(context, "adminModeVisible", false)){
            logoutSplit.setVisibility(View.VISIBLE);
            logoutMenu.setVisibility(View.VISIBLE);
            logoutMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the flag also lets later admin-button taps be counted again,
                    // because that listener reads the preference on each click.
                    PrefsUtil.putBoolean(context,"adminModeVisible", false);
                    logoutSplit.setVisibility(View.GONE);
                    logoutMenu.setVisibility(View.GONE);
                }
            });
        } else {
            logoutSplit.setVisibility(View.GONE);
            logoutMenu.setVisibility(View.GONE);
        }

    }

    /**
     * The hardware back key ends the screen the same way the on-screen back button does.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //뒤로가기 버튼 클릭 시 종료한다.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning from the admin screen leaves the count at 5; resetting it here means six fresh
        // taps are needed again.
        this.tapCount = 0;  //탭 카운트 초기화
    }
}
