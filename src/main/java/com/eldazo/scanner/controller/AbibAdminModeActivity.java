/*
 * A password screen for enabling admin mode. Pressing OK or the keyboard's Done action calls
 * checkPassword, which hashes the entered text with SHA-256 and posts the lowercase hex digest,
 * with a fixed company code, to the server via DotApiClient. A reply with status "S" and a
 * positive count sets the adminModeVisible preference and returns to AbibMainActivity, which shows
 * its admin camera button when that flag is set. Any other reply, a null response or any exception
 * only shows a toast and keeps this screen open.
 */
package com.eldazo.scanner.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import app.scanlog.PrefsUtil;
import app.api.DotApiClient;
import app.data.ApiResponse;

import com.eldazo.abib.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

/**
 * 관리자
 */
public class AbibAdminModeActivity extends Activity {

    /**
     * activity and context are both set to this instance in onCreate and passed to DotApiClient.
     */
    public Activity activity = null;
    public Context context = null;
    public EditText passwordField = null;

    /**
     * Runs the whole check synchronously from the click or editor callback. The outer try turns
     * any exception into the network-error toast.
     */
    public final void checkPassword() {

        try {

            String passwd = passwordField.getText().toString();

            MessageDigest mDigest = null;

            try {
                // 비밀번호를 SHA-256 해시의 16진수 문자열로 변환
                mDigest = MessageDigest.getInstance("SHA-256");
                // String.getBytes uses the platform default charset, so the digest depends on how
                // the entered characters encode.
                mDigest.update(passwd.getBytes());

                byte[] msgStr = mDigest.digest();

                StringBuffer sb = new StringBuffer();

                for (int i = 0; i < msgStr.length; i++) {
                    // Adding 0x100 forces three hex digits, and substring(1) keeps the low two
                    // with a leading zero. For example, byte 0x0a gives 10+256=266, "10a", then
                    // "0a", and byte -1 gives 255+256=511, "1ff", then "ff". 32 bytes yield 64
                    // characters.
                    String tmpEncTxt = Integer.toString((msgStr[i] & 0xff) + 0x100, 16).substring(1);
                    sb.append(tmpEncTxt);
                }

                passwd = sb.toString();


            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                // Without SHA-256 the request is still sent, with a null passwd.
                passwd = null;
            }

            DotApiClient dotApiClient = new DotApiClient(activity, context);
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("cmpnyCd", "VELORIA");
            params.put("passwd", passwd);

            ApiResponse response = dotApiClient.post("https://admin-server.example/api//cmpny/confirmCmpnyPwd", params);

            // A null response counts as a network failure rather than a wrong password.
            if(response != null) {
                ApiResponse.ApiResult result = response.result;
                String status = result.status;
                int count = result.count;

                // The status check ignores case, so "s" also passes, and count must be above zero.
                // A null status throws here and lands in the outer catch as a network error.
                if(status.toUpperCase().equals("S") && (count > 0)) {
                    //관리자 모드 보여 주기
                    PrefsUtil.putBoolean(context, "adminModeVisible", true);

                    Intent mainIntent = new Intent(this, AbibMainActivity.class);
                    // With CLEAR_TOP, activities above an existing main screen in the task are
                    // removed, and finish() drops this screen as well.
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(mainIntent);

                    finish();
                } else {
                    Toast.makeText(this, getText(R.string.admin_pass_code_err), Toast.LENGTH_SHORT).show();
                }


            } else {
                Toast.makeText(this, getText(R.string.networkErrMsg), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.e("AbibAdminModeActivity", "checkLoginInfo() : " + e.toString());
            Toast.makeText(this, getText(R.string.networkErrMsg), Toast.LENGTH_SHORT).show();
        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = this;
        this.context = this;

        this.setContentView(R.layout.abib_admin_mode);

        ImageButton backButton = (ImageButton) findViewById(R.id.btnMenuBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        passwordField = (EditText)findViewById(R.id.txtPassword);
        passwordField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // The Done key and the OK button go through the same onPasswordSubmit path.
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onPasswordSubmit(AbibAdminModeActivity.this);
                    return true;
                }

                return false;
            }



        });

        ImageButton cancelButton = (ImageButton) findViewById(R.id.btnAdminCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageButton okButton = (ImageButton) findViewById(R.id.btnAdminOk);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPasswordSubmit(AbibAdminModeActivity.this);
            }
        });


    }

    /**
     * Static entry point used by both submit paths. It only calls checkPassword on the given
     * activity.
     */
    public static void onPasswordSubmit(final AbibAdminModeActivity activity) {
        activity.checkPassword();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back simply closes the screen and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
