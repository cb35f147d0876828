/*
 * Collects the user's gender and age bracket through paired image buttons, each shown in an "on"
 * or plain image. OK saves both to PrefsUtil and sets "firstInputUserInfo", while skip saves
 * nothing. Saved values are loaded after the listeners are set, so they preselect the buttons and
 * also fill the fields the OK check needs. The "isPrivicyCheck" extra "Y" marks a re-entry from
 * the menu: finishing then only closes the screen, and the back key goes to default handling.
 * Otherwise finishSurvey opens the guide or the main screen, and back needs two presses to exit.
 */
package com.eldazo.scanner.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import app.scanlog.CommonUtil;
import app.scanlog.PrefsUtil;

import com.eldazo.abib.R;

import java.util.Timer;
import java.util.TimerTask;

public class AbibSurveyActivity extends Activity {

    /**
     * Field initializers capture this instance so listeners and the static helpers can reach it.
     */
    public Activity activity = AbibSurveyActivity.this;
    public Context context = AbibSurveyActivity.this;

    public ImageButton womanButton = null, manButton = null, age10Button = null, age20Button = null, age30Button = null, age40Button = null, age50Button = null, age60Button = null, surveyOkButton = null, surveySkipButton = null;


    /**
     * gender is "F" or "M" and age is one of "10" to "60"; both stay null until chosen or loaded,
     * and OK needs both set.
     */
    public String gender = null, age = null;

    // 중복 백 버튼 Flag
    public boolean mIsBackPressed = false;

    /**
     * Compared with "Y" in finishSurvey, onKeyDown and handleBackPress to tell a menu re-entry
     * from a first run.
     */
    public String privacyChecked = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.abib_survey);

        //개인설정 재입력 체크
        privacyChecked = CommonUtil.trimString(getIntent().getStringExtra("isPrivicyCheck"));

        womanButton = (ImageButton)findViewById(R.id.btnGenderWoman);
        manButton = (ImageButton)findViewById(R.id.btnGenderMan);

        age10Button = (ImageButton)findViewById(R.id.btnAge10);
        age20Button = (ImageButton)findViewById(R.id.btnAge20);
        age30Button = (ImageButton)findViewById(R.id.btnAge30);
        age40Button = (ImageButton)findViewById(R.id.btnAge40);
        age50Button = (ImageButton)findViewById(R.id.btnAge50);
        age60Button = (ImageButton)findViewById(R.id.btnAge60);

        surveyOkButton = (ImageButton)findViewById(R.id.btnSurveyOk);
        surveySkipButton = (ImageButton)findViewById(R.id.btnSurveySkip);

        // The two gender buttons act as a pair: each click lights one image, restores the other
        // and sets gender.
        womanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                womanButton.setImageResource(R.drawable.abib_survey_woman_on);
                manButton.setImageResource(R.drawable.abib_survey_man);

                gender = "F";
            }
        });

        manButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                womanButton.setImageResource(R.drawable.abib_survey_woman);
                manButton.setImageResource(R.drawable.abib_survey_man_on);

                gender = "M";
            }
        });

        // Each age listener resets all six images to plain before lighting its own, so only one
        // age shows as selected.
        age10Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetAgeButtons(AbibSurveyActivity.this);
                age10Button.setImageResource(R.drawable.abib_survey_age_10_on);
                age = "10";
            }
        });

        age20Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetAgeButtons(AbibSurveyActivity.this);
                age20Button.setImageResource(R.drawable.abib_survey_age_20_on);
                age = "20";
            }
        });

        age30Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetAgeButtons(AbibSurveyActivity.this);
                age30Button.setImageResource(R.drawable.abib_survey_age_30_on);
                age = "30";
            }
        });

        age40Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetAgeButtons(AbibSurveyActivity.this);
                age40Button.setImageResource(R.drawable.abib_survey_age_40_on);
                age = "40";
            }
        });

        age50Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetAgeButtons(AbibSurveyActivity.this);
                age50Button.setImageResource(R.drawable.abib_survey_age_50_on);
                age = "50";
            }
        });

        age60Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetAgeButtons(AbibSurveyActivity.this);
                age60Button.setImageResource(R.drawable.abib_survey_age_60_on);
                age = "60";
            }
        });

        //확인 버튼
        if(surveyOkButton != null){
            surveyOkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //config 기록 후 다음 화면으로 간다.
                    if(gender != null && age != null){
                        PrefsUtil.putString(context, "userGender", gender);
                        PrefsUtil.putString(context, "userAge", age);
                        PrefsUtil.putBoolean(context, "firstInputUserInfo", true);

                        finishSurvey(AbibSurveyActivity.this);
                    } else {
                        // With a missing value, an alert with a single button that only dismisses
                        // it is shown, and nothing is saved.
                        new AlertDialog.Builder(context)
                                .setTitle(context.getString(R.string.abib_survey_pop_tit))
                                .setMessage(context.getString(R.string.abib_survey_pop_info_err))
                                .setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (dialog != null)     dialog.dismiss();
                                    }
                                }).create().show();
                    }
                }
            });
        }

        //생략 버튼
        if(surveySkipButton != null){
            // Skip asks for confirmation, then leaves through finishSurvey without writing gender,
            // age or firstInputUserInfo.
            surveySkipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(context)
                            .setTitle(context.getString(R.string.abib_survey_pop_tit))
                            .setMessage(context.getString(R.string.abib_survey_pop_skip))
                            .setNegativeButton(context.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finishSurvey(AbibSurveyActivity.this);
                                }
                            }).create().show();
                }
            });
        }

        //config값이 있을 시 표기
        this.gender = PrefsUtil.getString(context, "userGender", null);
        // Worked case: saved "M" and "30" light the man and 30s images and fill the fields, so OK
        // saves the same values back without a new tap.
        this.age = PrefsUtil.getString(context, "userAge", null);

        // A stored value outside the listed cases lights no button but still counts as chosen for
        // the OK check.
        if(gender != null){
            switch(gender){
                case "F":
                    womanButton.setImageResource(R.drawable.abib_survey_woman_on);
                    break;

                case "M":
                    manButton.setImageResource(R.drawable.abib_survey_man_on);
                    break;
            }
        }

        if(age != null){
            switch (age){
                case "10":
                    age10Button.setImageResource(R.drawable.abib_survey_age_10_on);
                    break;

                case "20":
                    age20Button.setImageResource(R.drawable.abib_survey_age_20_on);
                    break;

                case "30":
                    age30Button.setImageResource(R.drawable.abib_survey_age_30_on);
                    break;

                case "40":
                    age40Button.setImageResource(R.drawable.abib_survey_age_40_on);
                    break;

                case "50":
                    age50Button.setImageResource(R.drawable.abib_survey_age_50_on);
                    break;

                case "60":
                    age60Button.setImageResource(R.drawable.abib_survey_age_60_on);
                    break;
            }
        }
    }

    /**
     * Static so every age listener can share it; it sets all six age buttons to their plain
     * images.
     */
    public static void resetAgeButtons(AbibSurveyActivity surveyActivity){
        surveyActivity.age10Button.setImageResource(R.drawable.abib_survey_age_10);
        surveyActivity.age20Button.setImageResource(R.drawable.abib_survey_age_20);
        surveyActivity.age30Button.setImageResource(R.drawable.abib_survey_age_30);
        surveyActivity.age40Button.setImageResource(R.drawable.abib_survey_age_40);
        surveyActivity.age50Button.setImageResource(R.drawable.abib_survey_age_50);
        surveyActivity.age60Button.setImageResource(R.drawable.abib_survey_age_60);

    }

    /**
     * With privacyChecked "Y" it only finishes, which returns to the menu; otherwise
     * "FirstAppUser" (default true) picks the screen: true opens AbibAppGuideActivity and false
     * opens AbibMainActivity. This method reads that flag but never writes it.
     */
    public static void finishSurvey(AbibSurveyActivity surveyActivity){

        //개인정보 재설정 시, 다음화면이 없음
        if(!surveyActivity.privacyChecked.equals("Y")){
            //설정이 초기설치사용자일 경우에만, 가이드 페이지로 이동
            boolean firstAppUser = PrefsUtil.getBoolean(surveyActivity.context, "FirstAppUser", true);
            Intent nextIntent = firstAppUser? new Intent(surveyActivity.context, AbibAppGuideActivity.class) : new Intent(surveyActivity.context, AbibMainActivity.class);
            surveyActivity.startActivity(nextIntent);
        }
        // activity is this instance from the field initializer, so this finishes the survey itself
        // after any next screen starts.
        surveyActivity.activity.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //뒤로가기 버튼 클릭 시 종료한다.
        if(keyCode == KeyEvent.KEYCODE_BACK && !privacyChecked.equals("Y")) {
            // Reached only when not re-entering; in the re-entry case the key goes to the default
            // Activity handling.
            this.handleBackPress();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Back버튼 처리
     */
    public boolean handleBackPress() {
        // When privacyChecked is "Y", it returns at once without a toast or exit.
        if(privacyChecked.equals("Y"))  return true;    //개인정보 설정 재입력은 백버튼 막음

        // The first press shows the toast, returns false and arms the flag for 2000 ms on a Timer
        // thread; a second press inside that window runs the exit branch.
        if (mIsBackPressed == false) {
            Toast.makeText(this, R.string.finishApp, Toast.LENGTH_SHORT).show();
            mIsBackPressed = true;

            final Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    mIsBackPressed = false;
                    timer.cancel();
                }
            };

            timer.schedule(task,  2000);
            return false;
        } else {
            // Fades out, moves the task to the back and kills this app's process.
            overridePendingTransition(0, android.R.anim.fade_out);
            moveTaskToBack(true);
            android.os.Process.killProcess(android.os.Process.myPid());
            return true;
        }
    }
}
