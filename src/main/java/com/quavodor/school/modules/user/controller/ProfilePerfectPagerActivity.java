/*
 * Shows a pager backed by ProfilePerfectViewPagerAdapter with a row of small dot buttons, one per
 * adapter page. The page-change listener keeps exactly one dot selected by finding the dots
 * through their Integer tags. The take-photo button opens the profile photo dialog.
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

public class ProfilePerfectPagerActivity extends ProfileBaseActivity {

    ViewPager viewPager;
    PagerAdapter adapter;
    int[] flag;
    PageIndicatorFragmentAdapter mAdapter;
    PageIndicator mIndicator;
    ViewPager mPager;
    LinearLayout container_Layout;
    LinearLayout llDots;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProfileUtils.removeActivityTitle(this);
        onSetContentView(R.layout.s_profile_perfect_pager);
        // The adapter uses only the length of this array, so its three entries set the page count
        // to 3.
        flag= new int[]{ R.drawable.ic_launcher,R.drawable.ic_launcher,R.drawable.ic_launcher};
        llDots = (LinearLayout)findViewById(R.id.llDots);
        viewPager = (ViewPager)findViewById(R.id.pager);
        adapter = new ProfilePerfectViewPagerAdapter(this,flag);
        viewPager.setAdapter(adapter);
        // The dot count comes from adapter.getCount(), so dots and pages stay equal; each dot
        // carries its index as a tag and dot 0 starts selected.
        for (int i = 0; i < adapter.getCount(); i++) {
			ImageButton imageView = new ImageButton(this);
			imageView.setTag(i);
			imageView.setImageResource(R.drawable.profile_pager_dot_selector);
			imageView.setBackgroundResource(0);
			imageView.setPadding(5, 5, 5, 5);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(30, 30));
			if (i == 0)
				imageView.setSelected(true);
			llDots.addView(imageView);
		}
        
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			
			@Override
			public void onPageSelected(int position) {
				Log.e("", "Page Selected is ===> " + position);
				// Deselects every other dot and selects the one tagged with the new position; for
				// example, moving to page 1 clears tags 0 and 2 and selects tag 1.
				for (int i = 0; i < adapter.getCount(); i++) {
					if (i != position) {
						ImageView view = (ImageView) llDots
								.findViewWithTag(i);
						view.setSelected(false);
					}
				}
				ImageView view = (ImageView) llDots
						.findViewWithTag(position);
				view.setSelected(true);
				
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Ignoring this method
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Ignoring this method
				
			}
		});
        
        container_Layout= (LinearLayout)findViewById(R.id.view_pager_container);
        
        
    }
   
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    
    public void onTakePhotoClick(View v){
        ProfileUtils.showSelectProfilePhotoDialog(this);
    }

}
