/*
 * Shows a scan guide picture chosen by the "scanUIType" extra: "P", "M" or anything else. Every
 * button path ends in openScanCamera, which starts ScanCameraActivity with the same type and
 * closes the guide. The "no again" button first stores "N" in a per-type preference. When the
 * "isCameraCall" extra is "Y", that button and its underline are hidden and the screen change runs
 * without animation.
 */
package com.eldazo.scanner.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.scanlog.PrefsUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.eldazo.abib.R;

public class AbibScanGuide extends Activity {

    public Activity activity = null;
    public Context context = null;

    //스캔 용도 구분정보 - P: 포장, M: 마스크, 그 외: 앰플
    public String scanUiType = "P", cameraCall = "N";

    /**
     * Passes scanUiType on under the same "scanUIType" key and finishes this guide so it is not
     * left in the back stack.
     */
    public void openScanCamera(){
        Intent intent = new Intent(context, ScanCameraActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("scanUIType", scanUiType);
        startActivity(intent);

        // overridePendingTransition(0,0) right after startActivity turns off the switch animation
        // when the guide was opened from the camera with "Y".
        if(cameraCall.equals("Y"))  overridePendingTransition(0,0);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.abib_scan_guide);
        activity = this;
        context = this;

        Intent intent = getIntent();
        //설정 용도 구분 값
        scanUiType = (intent.getStringExtra("scanUIType") == null)? "P" : intent.getStringExtra("scanUIType");
        cameraCall = (intent.getStringExtra("isCameraCall") == null)? "N" : intent.getStringExtra("isCameraCall");

        final ImageView imgGuide = (ImageView)findViewById(R.id.imgScanGuide);

        //닫기 버튼으로 다시는 보지 않음 없이, 그냥 카메라 실행
        ImageButton btnScanGuideClose = (ImageButton)findViewById(R.id.btnScanGuideClose);
        // The close and camera buttons are null-checked; both open the camera without writing any
        // preference.
        if(btnScanGuideClose != null){
            btnScanGuideClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openScanCamera();
                }
            });
        }

        //다시는 보지 않음 버튼을 클릭 시
        final View noAgainUnderline = (View)findViewById(R.id.noAgainUnderline);
        TextView btnNoAgain = (TextView)findViewById(R.id.btnNoAgain);
        if(btnNoAgain != null){
            // The type picks the key: "P" writes isPackageGuideAgain, "M" writes isMaskGuideAgain,
            // and any other value writes isAmpouleGuideAgain, each set to "N" before the camera
            // opens.
            btnNoAgain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //이 화면을 더이상 보지않는다는 설정을 해주고 다음화면으로 이동
                    if(scanUiType.equals("P"))          PrefsUtil.putString(context, "isPackageGuideAgain", "N");
                    else if(scanUiType.equals("M"))     PrefsUtil.putString(context, "isMaskGuideAgain", "N");
                    else                                PrefsUtil.putString(context, "isAmpouleGuideAgain", "N");

                    openScanCamera();
                }
            });
        }

        // When the guide was opened from the camera, the "no again" option and its underline are
        // hidden, so only the close and camera buttons remain.
        if(cameraCall.equals("Y")){
            noAgainUnderline.setVisibility(View.GONE);
            btnNoAgain.setVisibility(View.GONE);
        }

        //카메라 실행 버튼
        ImageButton btnCameraRunning = (ImageButton)findViewById(R.id.btnCameraRunning);
        if(btnCameraRunning != null){
            btnCameraRunning.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openScanCamera();
                }
            });
        }

        //이미지 세팅
        GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(imgGuide);
        // The package and ampoule images go through Glide into the image view target built above. The mask
        // image is set directly.
        if(scanUiType.equals("P"))          Glide.with(activity).load(R.drawable.guide_img_package).into(imageViewTarget);
        else if(scanUiType.equals("M"))     imgGuide.setImageDrawable(getResources().getDrawable(R.drawable.guide_mask));
        else                                Glide.with(activity).load(R.drawable.lavel_guide).into(imageViewTarget);
    }
}
