/*
 * Shows the result of an admin-mode scan. The title and subtitle are chosen by comparing the dotId
 * extra with two fixed ids. Either button closes the screen.
 */
package com.eldazo.scanner.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.eldazo.abib.R;

/**
 * 어드민 모드에서의 스캔 결과.
 */
public class AbibAdminScanResult extends Activity {

    public String dotId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.abib_admin_result);

        // DOT 아이디.
        Intent intent = getIntent();
        // The caller must supply the "dotId" extra. getStringExtra returns null when it is absent,
        // and the equals call below then throws.
        this.dotId = intent.getStringExtra("dotId");

        TextView txtResultMsg = (TextView) findViewById(R.id.txtAdminResultMsg);
        TextView txtResultMsgEng = (TextView) findViewById(R.id.txtAdminResultMsgEng);

        if(dotId.equals("GC41.KE.WOM1.v5.0003A380")) { //면세점
            txtResultMsg.setText(R.string.authorized_dutyfree_title);
            txtResultMsgEng.setText(R.string.authorized_dutyfree_sub_title);
        } else if(dotId.equals("GC41.KE.WOM1.v5.00041490")) { //중국
            txtResultMsg.setText(R.string.authorized_china_title);
            txtResultMsgEng.setText(R.string.authorized_china_sub_title);
        } else {
            // Any other id, including an empty one, gets the generic admin result text.
            txtResultMsg.setText(R.string.admin_result_msg);
            txtResultMsgEng.setText(R.string.admin_result_msg_eng);
        }

        ImageButton btnClose = (ImageButton) findViewById(R.id.btnAdminResultClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageButton btnOk = (ImageButton) findViewById(R.id.btnAdminResultOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
