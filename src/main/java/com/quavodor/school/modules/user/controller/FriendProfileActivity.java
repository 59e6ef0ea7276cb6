/*
 * Friend profile screen that recolors its fixed layout with one theme color and sends taps on its
 * cards to other profile screens. onCreate hides the activity title, sets the layout through
 * onSetContentView and caches the scroll container, while initUi looks up views by id and tints
 * them. The single value ProfileUtils.profile_theme_color is passed to setBackgroundResource and
 * also resolved with getResources().getColor, so it has to be a color resource id. The OnClick
 * methods only launch other activities through ProfileUtils.launchActivity.
 */
package com.quavodor.school.modules.user.controller;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.quavodor.school.R;
import com.quavodor.school.modules.user.util.ProfileUtils;
import com.viewpagerindicator.CirclePageIndicator;

public class FriendProfileActivity extends ProfileBaseActivity {
	public static final String TAG = "MyActivity";
    
    /**
     * Scroll container cached once in onCreate.
     */
    LinearLayout profile_page_user_scrollview_child_container_ll;
    PageIndicatorFragmentAdapter mAdapter;
    ViewPager mPager;
    CirclePageIndicator mRankSchoolIndicator;
    
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        ProfileUtils.removeActivityTitle(this);
        onSetContentView(R.layout.s_friend_profile_activity);
        // This lookup has to follow onSetContentView; before a layout is set findViewById finds
        // nothing and the field would stay null.
        this.profile_page_user_scrollview_child_container_ll=(LinearLayout)this.findViewById(R.id.profile_page_user_scrollview_child_container_ll);
    }  
    
    @Override
    protected void onPause() {
    	super.onPause();
    }
   
    @Override
    protected void onResume() {
    	super.onResume();
    }
    
    @Override
    public void initUi(){    	
		LinearLayout profile_usr_name_pic_parent_ll= (LinearLayout)this.findViewById(R.id.profile_usr_name_pic_parent_ll);
		LinearLayout user_profile_page_ll = (LinearLayout)this.findViewById(R.id.user_profile_page_ll);
		LinearLayout userprofile_page_topbar_3dots_ll = (LinearLayout)this.findViewById(R.id.userprofile_page_topbar_3dots_ll);
		LinearLayout userprofile_page_topbar_frnd_req_no_ll = (LinearLayout)this.findViewById(R.id.userprofile_page_topbar_frnd_req_no_ll);
		LinearLayout userprofile_page_topbar_parent_ll = (LinearLayout)this.findViewById(R.id.userprofile_page_topbar_parent_ll);
		LinearLayout imgsvx = (LinearLayout)this.findViewById(R.id.imgsvx);
		RelativeLayout imgswqsd = (RelativeLayout)this.findViewById(R.id.imgswqsd);
		RelativeLayout imgswqsd1 = (RelativeLayout)this.findViewById(R.id.imgswqsd1);
		LinearLayout imgsvx1 = (LinearLayout)this.findViewById(R.id.imgsvx1);
		LinearLayout userprofile_page_topbar_notification_no_lll = (LinearLayout)this.findViewById(R.id.userprofile_page_topbar_notification_no_lll);
		// setBackgroundResource swaps each panel's whole background for the theme color resource,
		// dropping any shape or border it had.
		profile_usr_name_pic_parent_ll.setBackgroundResource(ProfileUtils.profile_theme_color);
		user_profile_page_ll.setBackgroundResource(ProfileUtils.profile_theme_color);
		userprofile_page_topbar_3dots_ll.setBackgroundResource(ProfileUtils.profile_theme_color);
		userprofile_page_topbar_frnd_req_no_ll.setBackgroundResource(ProfileUtils.profile_theme_color);
		userprofile_page_topbar_parent_ll.setBackgroundResource(ProfileUtils.profile_theme_color);
		imgsvx.setBackgroundResource(ProfileUtils.profile_theme_color);
		imgswqsd.setBackgroundResource(ProfileUtils.profile_theme_color);
		userprofile_page_topbar_notification_no_lll.setBackgroundResource(ProfileUtils.profile_theme_color);
		imgswqsd1.setBackgroundResource(ProfileUtils.profile_theme_color);
		imgsvx1.setBackgroundResource(ProfileUtils.profile_theme_color);		
		
		LinearLayout userprofile_page_tfrnd_req_counter_ll = (LinearLayout)this.findViewById(R.id.userprofile_page_tfrnd_req_counter_ll);
		LinearLayout userprofile_page_noification_counter_ll = (LinearLayout)this.findViewById(R.id.userprofile_page_noification_counter_ll);
		
		// These two counters keep their shape backgrounds: the cast requires each background to be
		// a GradientDrawable, and setColor changes only its fill, so corners and outline stay. Any
		// other drawable type in the layout would make the cast throw ClassCastException.
		GradientDrawable tfrnd_req_count_drawable = (GradientDrawable)userprofile_page_tfrnd_req_counter_ll.getBackground();
		// Apply the background color
		tfrnd_req_count_drawable.setColor(getResources().getColor(ProfileUtils.profile_theme_color));
		
		GradientDrawable notification_count_drawable = (GradientDrawable)userprofile_page_noification_counter_ll.getBackground();
		// Apply the background color
		notification_count_drawable.setColor(getResources().getColor(ProfileUtils.profile_theme_color));
		
		// From here on the color is resolved first and applied with setBackgroundColor, which also
		// replaces the background outright, this time with a plain color drawable.
		LinearLayout profile_percentage_ll = (LinearLayout)this.findViewById(R.id.profile_percentage_ll);
		profile_percentage_ll.setBackgroundColor(getResources().getColor(ProfileUtils.profile_theme_color));
		
		LinearLayout user_profile_update_profile_edtv_ll = (LinearLayout)this.findViewById(R.id.user_profile_update_profile_edtv_ll);
		user_profile_update_profile_edtv_ll.setBackgroundColor(getResources().getColor(ProfileUtils.profile_theme_color));
		
		LinearLayout update_profile_ll = (LinearLayout)this.findViewById(R.id.update_profile_ll);
		update_profile_ll.setBackgroundColor(getResources().getColor(ProfileUtils.profile_theme_color));
		
		//Frnds,Points and Badge counter
		((EditText) this.findViewById(R.id.user_profile_page_frnds_countr_edtv)).setTextColor(getResources().getColor(ProfileUtils.profile_theme_color));
		((EditText) this.findViewById(R.id.user_profile_page_frnds_label_edtv)).setTextColor(getResources().getColor(ProfileUtils.profile_theme_color));
		((EditText) this.findViewById(R.id.user_profile_page_badges_countr_edtv)).setTextColor(getResources().getColor(ProfileUtils.profile_theme_color));
		((EditText) this.findViewById(R.id.user_profile_page_badges_label_edtv)).setTextColor(getResources().getColor(ProfileUtils.profile_theme_color));
		((EditText) this.findViewById(R.id.user_profile_page_points_countr_edtv)).setTextColor(getResources().getColor(ProfileUtils.profile_theme_color));
		((EditText) this.findViewById(R.id.user_profile_page_points_label_edtv)).setTextColor(getResources().getColor(ProfileUtils.profile_theme_color));
		
		// The separator views get the same color, so the dividers match the tinted panels.
		this.findViewById(R.id.user_profile_page_frnds_acivity_seperator_v).setBackgroundColor(getResources().getColor(ProfileUtils.profile_theme_color));
		this.findViewById(R.id.user_profile_page_myacivity_seperator_v).setBackgroundColor(getResources().getColor(ProfileUtils.profile_theme_color));
		this.findViewById(R.id.user_profile_page_msgs_separator_v).setBackgroundColor(getResources().getColor(ProfileUtils.profile_theme_color));
		this.findViewById(R.id.vertical_separator_1).setBackgroundColor(getResources().getColor(ProfileUtils.profile_theme_color));
		this.findViewById(R.id.vertical_separator_2).setBackgroundColor(getResources().getColor(ProfileUtils.profile_theme_color));
	}
    
    

    
    /**
     * Fills the people-you-may-know row without a list view: each adapter position is built with
     * getView, passing null as the view to reuse and as the parent, then appended in order, so all
     * rows are created at once and none is recycled.
     */
    private void addPeopleYouMayKnow(){
    	LinearLayout people_you_may_know_ll = (LinearLayout)this.findViewById(R.id.people_you_may_know_ll);
    	PeopleYouMayKnowAdapter people_you_mayknow_adap = new PeopleYouMayKnowAdapter(this);
    	for (int i = 0; i < people_you_mayknow_adap.getCount(); i++){
    		people_you_may_know_ll.addView(people_you_mayknow_adap.getView(i, null, null));
    	}
    }
  
    /**
     * Public, void and taking a single View, which is the signature that an android:onClick
     * attribute in a layout needs; this one opens the friends list.
     */
    public void OnClickFrnds(View v){
    	ProfileUtils.launchActivity(this,ProfileUserfrndsListingActivity.class);
    }

	public void OnClickPoints(View v){
		ProfileUtils.launchActivity(this,BadgesPointsRankLeaderBoardPagerAcitvity.class);
	}
	
	public void OnClickBadges(View v){}
	
	public void OnClickPrivacySettingCard(View v){
		ProfileUtils.launchActivity(this,ProfilePrivacySettingsActivity.class);
	}
	
	public void OnClickUpdateProfileCard(View v){
		ProfileUtils.launchActivity(this,UpdateUserProfileActivity.class);
	}  
	
}
