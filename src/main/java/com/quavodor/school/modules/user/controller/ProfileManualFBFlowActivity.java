/*
 * Shows a three-page ViewPager backed by ProfilePerfectViewPagerAdapter, with a row of dot buttons
 * below it, one per page. Each dot is tagged with its page index. The page-change listener uses
 * that tag to mark only the current page's dot as selected. The skip action, handled in
 * ProfileBaseActivity.onTilteItemClick, leads to ProfilePerfectPagerActivity, and the take-photo
 * action opens the profile photo dialog.
 */
package com.quavodor.school.modules.user.controller;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quavodor.school.R;
import com.quavodor.school.modules.user.util.ProfileUtils;
import com.viewpagerindicator.PageIndicator;

public class ProfileManualFBFlowActivity extends ProfileBaseActivity {

    PageIndicator mIndicator;
    PageIndicatorFragmentAdapter mAdapter;
    int[] flag;
    LinearLayout llDots, container_Layout;
    ViewPager viewPager;
    PagerAdapter adapter;
    ViewPager mPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProfileUtils.removeActivityTitle(this);
        // setUpActionBar has no branch for this type, so no top bar is added.
        onSetContentView(R.layout.s_profile_manual_fb_flow_pager);
        // Three drawables are given to the adapter. The dot loop uses adapter.getCount() rather
        // than this array's length.
        flag = new int[]{
                R.drawable.ic_launcher, R.drawable.ic_launcher,
                R.drawable.ic_launcher
        };

        llDots = (LinearLayout) findViewById(R.id.llDots);

        viewPager = (ViewPager) findViewById(R.id.pager);
        adapter = new ProfilePerfectViewPagerAdapter(this, flag);
        viewPager.setAdapter(adapter);

        for (int i = 0; i < adapter.getCount(); i++) {
            ImageButton image = new ImageButton(this);
            // The boxed index is the tag that findViewWithTag looks up when the page changes.
            image.setTag(i);
            image.setImageResource(R.drawable.profile_pager_dot_selector);
            // No image background.
            image.setBackgroundResource(0);
            // Set 5 px padding (so the dots are not cluttered).
            image.setPadding(5, 5, 5, 5);

            // Dot size of 30 by 30 pixels.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(30, 30);

            image.setLayoutParams(layoutParams);
            // Set selected on.
            if (i == 0)
                image.setSelected(true);

            // Add this image to our linear layout.
            llDots.addView(image);
        }

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                Log.e("", "Page Selected is ===> " + position);
                // Clears every dot except the current one and then selects the current one. For
                // example, moving to page 2 deselects dots 0 and 1 and selects dot 2.
                for (int i = 0; i < adapter.getCount(); i++) {
                    if (i == position)
                        continue;
                    ImageView image = (ImageView) llDots.findViewWithTag(i);
                    image.setSelected(false);// Set not selected for all images each time the user changes a page.
                }

                ImageView image = (ImageView) llDots.findViewWithTag(position);
                image.setSelected(true);// Set selected only the image with its position.
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    public void onTakePhotoClick(View view) {
        ProfileUtils.showSelectProfilePhotoDialog(this);
    }

}
