/*
 * Timer task that cycles through the activity's scan guide messages. Each run shows the message at
 * guideIndex, fades it out, hides it four seconds later and advances the index, wrapping back to
 * the start.
 */
package app.scanner;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.eldazo.abib.R;
import com.eldazo.scanner.controller.ScanCameraActivity;

import java.util.Timer;
import java.util.TimerTask;

public class HintRotationTask extends TimerTask {

    public final ScanCameraActivity activity;

    public HintRotationTask( ScanCameraActivity activity ) {
        this.activity = activity;
    }


    public void run() {

        activity.runOnUiThread( new Runnable() {
            public void run() {

                // scan tip message
                activity.infoMsgView.setText(ScanCameraActivity.scanGuideMessages[activity.guideIndex]);
                // Visibility and alpha are restored because the previous run's fade-out and hide
                // task left the view transparent or gone.
                activity.infoMsgView.setVisibility(View.VISIBLE);
                activity.infoMsgView.setAlpha(1f);

                // scan tip message 변경마다 fade-out effect
                Animation animation = AnimationUtils.loadAnimation(activity.context, R.anim.fade_out_4 );
                animation.reset();
                activity.infoMsgView.clearAnimation();
                activity.infoMsgView.startAnimation(animation);

                // Each run gets its own one-shot Timer to hide the message; the task cancels that
                // timer so its thread ends after firing, and the hiding itself is posted to the UI
                // thread.
                final Timer timer = new Timer();
                TimerTask hideTask = new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.infoMsgView.setVisibility(View.GONE);
                            }
                        });
                    }
                };

                // 4초 후 scan tip message 숨김
                timer.schedule( hideTask, 4000 );

                // 순환 인덱스 증가
                activity.guideIndex++;
                // With three messages, index 2 becomes 3 here and is reset to 0, so the next run
                // shows the first message again.
                if( activity.guideIndex == ScanCameraActivity.scanGuideMessages.length ) {
                    activity.guideIndex = 0;
                }

            }
        } );

    }
}
