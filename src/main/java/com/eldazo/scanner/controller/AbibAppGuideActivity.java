/*
 * A three-page app guide in a ViewPager, with a ViewPagerIndicator that follows the current page.
 * Reaching the last page swaps the paging controls for the scan button. The FirstAppUser
 * preference, which defaults to true, decides what that button does. On first use it clears the
 * flag and opens AbibMainActivity. Otherwise it goes back, and onCreate also gives the button a
 * different background.
 */
package com.eldazo.scanner.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.scanlog.PrefsUtil;
import viewer.pager.adapter.PagerAdapter;

import com.eldazo.abib.R;
import com.eldazo.scanner.common.widget.ViewPagerIndicator;

/**
 * 앱 가이드 화면
 */
public class AbibAppGuideActivity extends Activity {

    public Context context = this;
    /**
     * The three arrays run in parallel, one entry per page, and must have equal length. The
     * adapter reads all three, while the indicator and the last-page check use
     * textImageResIds.length.
     */
    public int[] imageResIds = {R.drawable.guide_step_01_num, R.drawable.guide_step_02_num, R.drawable.guide_step_03_num};
    public int[] textImageResIds = {R.drawable.guide_step_01_txt, R.drawable.guide_step_02_txt, R.drawable.guide_step_03_txt};
    public int[] stepTextResIds = {R.string.abib_app_guide_step_1, R.string.abib_app_guide_step_2, R.string.abib_app_guide_step_3};
    public ViewPager viewPager;

    /**
     * Handles clicks whose view id is btnScanCamera and ignores any other id.
     */
    public void mOnClick(final View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btnScanCamera:
                // The default of true makes a missing preference count as first use.
                final boolean isFirstAppUser = PrefsUtil.getBoolean(context, "FirstAppUser", true);

                if (isFirstAppUser) {
                    // Cleared before leaving, so the next visit to the guide takes the back path
                    // instead.
                    PrefsUtil.putBoolean(context, "FirstAppUser", false);

                    Intent intent = new Intent(this, AbibMainActivity.class);
                    startActivity(intent);
                    finish();

                } else {
                    this.onBackPressed();
                }

                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.abib_app_guide);

        viewPager = (ViewPager) findViewById(R.id.app_view_pager);
        final ViewPagerIndicator indicator = (ViewPagerIndicator) findViewById(R.id.indicator);
        // One dot per page, with a 15-pixel gap between dots.
        indicator.setup(textImageResIds.length, R.drawable.abib_guide_nav_on, R.drawable.abib_guide_nav, 15);

        PagerAdapter adapter = new PagerAdapter(getLayoutInflater(), imageResIds, textImageResIds, stepTextResIds);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                FrameLayout pagingLayout = (FrameLayout) findViewById(R.id.paging_layout);
                FrameLayout btnScan = (FrameLayout) findViewById(R.id.btnScanCamera);

                indicator.setSelection(position);

                // With three pages, position 2 gives 2+1 == 3, so only the last page hides the
                // paging layout and shows the scan button.
                if (position + 1 == textImageResIds.length) {
                    pagingLayout.setVisibility(View.GONE);
                    btnScan.setVisibility(View.VISIBLE);
                } else {
                    pagingLayout.setVisibility(View.VISIBLE);
                    btnScan.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        TextView btnNext = (TextView) findViewById(R.id.btnNext);
        if (btnNext != null) {
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int curItem = viewPager.getCurrentItem();
                    // ViewPager clamps the item to the last page, so pressing next on the final
                    // page leaves it there.
                    viewPager.setCurrentItem(curItem + 1, true);
                }
            });
        }

        final boolean isFirstAppUser = PrefsUtil.getBoolean(context, "FirstAppUser", true);
        // Returning users get a different background on the same scan button.
        if(isFirstAppUser == false) {
            FrameLayout btnScan = (FrameLayout) findViewById(R.id.btnScanCamera);
            btnScan.setBackgroundResource(R.drawable.abib_selector_permission_ok);
        }
    }
}
