/*
 * Runs a three-page onboarding pager (add photo, add school, colour) above a row of dot buttons
 * that marks the current page. Both the pager's onPageSelected listener and onSkipClick store the
 * page index in position_counter and then call setIndicator. setIndicator reselects the matching
 * dot. On the last page it hides the top bar and dots and moves the colour fragment's own pager to
 * its second item, and once the counter reaches 3 it opens the user profile page. Dots are found
 * again by their Integer tags 0 to 2, so the tags set in onCreate must match the indices
 * setIndicator uses.
 */
package com.quavodor.school.modules.user.controller;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quavodor.school.R;
import com.quavodor.school.modules.user.util.ProfileUtils;
import com.viewpagerindicator.PageIndicator;

public class ProfileOnboardingFlowpagerAcitvity extends ProfileBaseActivity {

    private LinearLayout indicator_dots_ll;
    private ViewPager mViewPager = null;
    private BadgesPointsRankLeaderBoardFragmentPagerAdapter mMyFragmentPagerAdapter = null;
    private ViewPager mPager;
    private LinearLayout top_bar_view_container_Layout;
    private PageIndicatorFragmentAdapter mAdapter;
    private PageIndicator mIndicator;
    private PagerAdapter adapter;
    private int[] flag;
    private static final int NUMBER_OF_PAGES = 3;
    TextView title_skip_tv;

    /**
     * Walks the fragments the support manager currently holds and returns the first colour
     * fragment, or null if that page has not been created yet; setIndicator relies on it as soon
     * as page 2 is shown.
     */
    public ProfileUserColorFragment getColorFragment() {
		for (Fragment fragment : getSupportFragmentManager().getFragments()) {
			if (fragment instanceof ProfileUserColorFragment) {
				return (ProfileUserColorFragment) fragment;
			}
		}
		return null;
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProfileUtils.removeActivityTitle(this);
        onSetContentView(R.layout.s_profile_manual_fb_flow_pager);
        title_skip_tv= (TextView) findViewById(R.id.title_skip_tv);
        top_bar_view_container_Layout = (LinearLayout) findViewById(R.id.top_bar_view);
        indicator_dots_ll = (LinearLayout)findViewById(R.id.indicator_dots_ll);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        // FragmentPagerAdapter adds the fragments it creates to this manager, which is what lets
        // getColorFragment find the colour page later.
        mMyFragmentPagerAdapter = new BadgesPointsRankLeaderBoardFragmentPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mMyFragmentPagerAdapter);
        
        //set Dots
        flag= new int[]{ R.drawable.ic_launcher,R.drawable.ic_launcher,R.drawable.ic_launcher};
       
        // One dot per page, each tagged with its Integer index so setIndicator can look it up with
        // findViewWithTag; only dot 0 starts selected, matching the pager's first page, and the
        // selector drawable renders that state.
        for (int i = 0; i < NUMBER_OF_PAGES; i++) {
			ImageButton imageView = new ImageButton(this);
			imageView.setTag(i);
			imageView.setImageResource(R.drawable.profile_pager_dot_selector);
			imageView.setBackgroundResource(0);
			imageView.setPadding(5, 5, 5, 5);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(50, 50));
			if (i == 0)
				imageView.setSelected(true);
			indicator_dots_ll.addView(imageView);
		}
        
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			

			@Override
			public void onPageSelected(int position) {
				// Swipes and programmatic moves both land here, so position_counter tracks the
				// visible page before the dots are redrawn.
				position_counter = position;
				setIndicator();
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

       
    }
    /**
     * Current page index shared by the listener, onSkipClick and setIndicator; it can reach 3, one
     * past the last page, when skip is pressed on page 2.
     */
    int position_counter;
    
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void onClickCompareWithFrnds(View v) {
        ProfileUtils.launchActivity(this, ProfileRankPointsComparisionWithSelectedUserActivity.class);
    }

    private static class BadgesPointsRankLeaderBoardFragmentPagerAdapter extends FragmentPagerAdapter {

        public BadgesPointsRankLeaderBoardFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Position 0 builds the photo page, 1 the school page and 2 the colour page; getCount
         * limits the pager to NUMBER_OF_PAGES positions.
         */
        @Override
        public Fragment getItem(int position) {
            switch(position){
            case 0:
                    return ProfileUserAddPhotoFragment.newInstance("My Message "+ position);
            case 1: 
                     return ProfileUserAddSchoolFragment.newInstance("My Message "+ position);
            case 2:      
                     return ProfileUserColorFragment.newInstance("My Message "+ position);
            default: 
                    return null;
            }
        }
        
        @Override
        public int getCount() {
           return NUMBER_OF_PAGES;
        }
    }
    /**
     * The counter is bumped and the indicator redrawn first, then setCurrentItem moves the pager,
     * which fires onPageSelected and runs setIndicator again with the same index. Example: on page
     * 2 the counter becomes 3, no dot has tag 3 so all are cleared, the bars are shown again and
     * the user profile page is launched.
     */
    public void onSkipClick(View view){
    	position_counter ++;
		setIndicator();
		mViewPager.setCurrentItem(position_counter);
    	
    }
    /**
     * Clears every dot except the current one, then selects the current one if a dot with that tag
     * exists.
     */
    private void setIndicator(){
		for (int i = 0; i < NUMBER_OF_PAGES; i++) {
			if (i != position_counter) {
				ImageView view = (ImageView) indicator_dots_ll
						.findViewWithTag(i);
				view.setSelected(false);
			}
		}
		
		ImageView view = (ImageView) indicator_dots_ll
				.findViewWithTag(position_counter);
		// A counter of 3 has no matching dot, so this check skips the selection.
		if (view != null) {
			view.setSelected(true);
		}
		
		// On the colour page the top bar leaves the layout while the dots become invisible but
		// keep their space, and the colour fragment's inner pager is moved to item 1.
		if(position_counter == 2){
			top_bar_view_container_Layout.setVisibility(View.GONE);
			indicator_dots_ll.setVisibility(View.INVISIBLE);;
			getColorFragment().getViewPager().setCurrentItem(1);
		}else{
			top_bar_view_container_Layout.setVisibility(View.VISIBLE);
			indicator_dots_ll.setVisibility(View.VISIBLE);
		}
		
		// 3 is one past the last page and is reached only through onSkipClick; it ends the flow by
		// opening the user profile page.
		if(position_counter == 3){
			ProfileUtils.launchActivity(this, UserProfilePageActivity.class);
		}
		
	}
}
