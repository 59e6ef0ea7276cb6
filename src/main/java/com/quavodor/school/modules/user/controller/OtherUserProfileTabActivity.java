/*
 * Shows another user's profile: the profile passed in the launching intent fills a custom action
 * bar, and each resume with a connection starts a chain of three network requests behind a
 * progress dialog. Replies come back through onAPIResponse, which dispatches by request tag. The
 * friend list fills friendsProfileMap and triggers the mutual-friend id request. Those ids are
 * kept in mutualFriendIds and sent to the bulk user-details request, whose answer fills
 * friendsMutualProfileMap. The end points of the chain dismiss the shared dialog, and the success
 * and failure callbacks then call loadFragment to add the about fragment.
 */
package com.quavodor.school.modules.user.controller;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.quavodor.school.R;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.user.model.data.User;
import com.quavodor.school.modules.user.model.manager.FriendsManager;
import com.quavodor.school.modules.user.model.manager.UserManager;
import com.quavodor.school.modules.user.model.parser.FriendsParser;
import com.quavodor.school.modules.user.model.parser.UserParser;
import com.quavodor.school.modules.user.util.ProfileUtils;
import com.quavodor.school.utils.NetworkUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherUserProfileTabActivity extends AppCompatActivity implements android.view.View.OnClickListener , OnAPIResponseListener{
	LinearLayout l_activities, l_messages, l_about;
	View v_activities_selection_line, v_messages_selection_line, v_about_selection_line;
	private int themeColor;
	public List<String> friends_image_links = new ArrayList<String>();
	/**
	 * Maps friend uid to picture URL, filled from the friend list; a repeated uid keeps the last
	 * picture seen.
	 */
	public HashMap<Integer, String> friendsProfileMap = new HashMap<Integer, String>();
	/**
	 * Maps mutual friend uid to picture URL, filled from the bulk details response.
	 */
	public HashMap<Integer, String> friendsMutualProfileMap = new HashMap<Integer, String>();
	public NewProfileData profileToShow;
	private RelativeLayout about_fragment_rl;
	/**
	 * Ids returned by the mutual-friend request; set before getUsersDetails sends them, and read
	 * again in parseUsersDetails to look up each entry.
	 */
	private JSONArray mutualFriendIds;
	/**
	 * Progress dialog shown for the whole request chain; created in onResume and dismissed by
	 * whichever step ends the chain.
	 */
	private Dialog dialog;
	private ActionBar mActionBar;
	/**
	 * Kept from onCreate so that loadFragment can skip adding a fragment when the activity is
	 * being recreated.
	 */
	private Bundle savedInstanceState;
	private View actionBarView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.savedInstanceState = savedInstanceState;
		// Must be read before setUpActionBar, which uses the profile's name and image URL; a
		// missing extra leaves this null, and the action bar setup then throws.
		profileToShow = (NewProfileData) getIntent().getSerializableExtra("passedProfile");
		setUpActionBar();
		setContentView(R.layout.s_otheruser_tab);
		l_activities = (LinearLayout) findViewById(R.id.part1_layout);
		l_about = (LinearLayout) findViewById(R.id.part3_layout);
		v_activities_selection_line = findViewById(R.id.part1_line);
		v_messages_selection_line = findViewById(R.id.part2_line);
		v_about_selection_line = findViewById(R.id.part3_line);
		about_fragment_rl = (RelativeLayout) findViewById(R.id.about_fragment_rl);
		l_activities.setOnClickListener(this);
		l_about.setOnClickListener(this);
		// The blue set here is replaced by setColorTheme at the end of onCreate.
		v_about_selection_line.setBackgroundColor(getResources().getColor(R.color.profile_blue_bg));
		ProfileUtils.registerThemeColorChangeReceivers(this);
		// An absent extra yields 0, which as an ARGB color is fully transparent.
		themeColor = getIntent().getIntExtra("themeColor", 0);
		setColorTheme();
	}


	@Override
	protected void onPause() {
		super.onPause();
	}
	/**
	 * Reapplies the stored themeColor to the tab line and the about background.
	 */
	public void onThemeColorChange() {
		setColorTheme();
	}
	private void setColorTheme() {
		v_about_selection_line.setBackgroundColor(themeColor);
		about_fragment_rl.setBackgroundColor(themeColor);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume with a connection restarts the chain from the friend list. The maps
		// therefore gain fresh entries each time, while loadFragment adds the fragment only once.
		if (NetworkUtils.isConnected(this)) {
			// An earlier dialog is dismissed first, so a second resume does not leave one showing
			// underneath the new one.
			if (dialog != null) {
				dialog.dismiss();
			}
			dialog = ProfileUtils.createDialog(this);
			dialog.show();
			// Starts the chain with the shown user's id and the values 0 and 10; the reply arrives
			// in onAPIResponse under the tag GET_FRIENDS.
			new FriendsManager(new FriendsParser(), this).getFriends(
					"GET_FRIENDS", profileToShow.getUserId(), 0, 10);
		} else {
			if (dialog != null) {
				dialog.dismiss();
			}
			Toast.makeText(this,
					"No Internet Access! Please check your network settings and try again.",
					Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Adds OtherUserAboutFragment only when the layout has fragment_container, the activity is not
	 * being restored, and no fragment is already in it. Repeated chain endings therefore add it at
	 * most once.
	 */
	private void loadFragment() {
		if (findViewById(R.id.fragment_container) != null) {
			if (savedInstanceState != null
					|| getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null) {
				return;
			}
			// Create a new Fragment to be placed in the activity layout
			OtherUserAboutFragment firstFragment = new OtherUserAboutFragment();

			// In case this activity was started with special instructions from an
			// Intent, pass the Intent's extras to the fragment as arguments
			firstFragment.setArguments(getIntent().getExtras());
			// Add the fragment to the 'fragment_container' view
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, firstFragment).commit();
		}

	}

	/**
	 * Builds a custom action bar view with a back button that finishes the activity, the profile's
	 * full name, and its image loaded by Picasso with a placeholder. It then hides the default
	 * title and home views so only this custom view shows.
	 */
	private void setUpActionBar() {
		mActionBar = getSupportActionBar();
		actionBarView = getLayoutInflater().inflate(
				R.layout.profile_badge_pager_topbar_view, null);
		actionBarView.findViewById(R.id.back_logo_imgView)
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		TextView tv_TitleHeading = (TextView) actionBarView
				.findViewById(R.id.tv_userName_heading);
		tv_TitleHeading.setText(profileToShow.getFullName());
		ImageView img_UserIcon = (ImageView) actionBarView
				.findViewById(R.id.img_userIcon);	
		Picasso.with(this).load(profileToShow.getUserImageUrlOriginal()).placeholder(R.drawable.butterfly).into(img_UserIcon);
		mActionBar.setDisplayHomeAsUpEnabled(false);
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setCustomView(actionBarView);
	}

	/**
	 * Second step: asks for the ids shared between the shown user and the signed-in user. The
	 * signed-in id comes from ProfileUtils as a string and must parse as an int, or parseInt
	 * throws. Offline, this dismisses the dialog without loading the fragment.
	 */
	public void getMutualFriendsIds(){
		if (NetworkUtils.isConnected(this)) {
			new FriendsManager(new FriendsParser(), this).getMutualFriendIds("MUTUAL_FRIEND_IDS", profileToShow.getUserId(), Integer.parseInt(ProfileUtils.getUserId()));
		} else {
			dialog.dismiss();
			Toast.makeText(this,"No Internet Access! Please check your network settings and try again.",Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View view) {

		// The second color call overrides the first, so the line ends in themeColor just before
		// the activity finishes.
		if (view.equals(l_activities)) {
			v_activities_selection_line.setBackgroundColor(getResources().getColor(R.color.profile_blue_bg));
			v_about_selection_line.setBackgroundColor(getResources().getColor(R.color.drawer_part_color));
			v_activities_selection_line.setBackgroundColor(themeColor);
			finish();

		} else if (view.equals(l_messages)) {

		} else if (view.equals(l_about)) {

		}
	}

	/**
	 * First step: parses the friends array, building a User per entry and recording uid to
	 * picture. Any missing field stops the loop, and the entries read so far are kept.
	 */
	private void parseFriends(String response) {
		try {
			JSONObject myrequestObject = new JSONObject(response);
			JSONArray objectsArr = myrequestObject.getJSONArray("friends");
			List<User> users = new ArrayList<User>();
			for(int i=0;i<objectsArr.length();i++){
				JSONObject obj = objectsArr.getJSONObject(i);
				users.add(new User(obj.getInt("uid"), obj.getString("name"), obj.getString("curriculum_name"), obj.getString("grade_name"),
						obj.getString("picture"), obj.getString("mutual_friends_count"), obj.getString("school_name"), true));
				friendsProfileMap.put(obj.getInt("uid"), obj.getString("picture"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs outside the try, so even a malformed friend list moves the chain on to the
		// mutual-friend ids.
		getMutualFriendsIds();
	}

	/**
	 * The response must be a bare JSON array of ids. If it does not parse, the chain stops here,
	 * the dialog is dismissed and the fragment is still loaded.
	 */
	private void parseMutualFriendsIds(String response){
		try {
			mutualFriendIds = new JSONArray(response);
			getUsersDetails();
		} catch (JSONException e) {
			e.printStackTrace();
			finishLoading();
		}
	}

	private void finishLoading() {
		if (dialog != null) {
			dialog.dismiss();
		}
		loadFragment();
	}

	/**
	 * Third step: sends the stored mutualFriendIds for bulk details; offline, it dismisses the
	 * dialog and stops.
	 */
	public void getUsersDetails(){
		if (NetworkUtils.isConnected(this)) {
			new UserManager(new UserParser(), this).getUserDetailsBulk("GET_USER_DETAILS_BULK", mutualFriendIds);
		} else {
			dialog.dismiss();
			Toast.makeText(this,"No Internet Access! Please check your network settings and try again.",Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Expects an object keyed by each id as a string. For ids [12, 40] it reads keys "12" and
	 * "40", each holding a profile object and a mutual_friend_count value, and maps profile uid to
	 * picture. A missing key throws and leaves later ids unmapped, but the dialog is still
	 * dismissed and the fragment loaded.
	 */
	private void parseUsersDetails(String response){
		try {
			JSONObject myrequestObject = new JSONObject(response);
			for(int i=0;i<mutualFriendIds.length();i++){
				JSONObject objects = myrequestObject.getJSONObject(mutualFriendIds.getString(i));
				JSONObject profileObj = objects.getJSONObject("profile");
				String temp = objects.getString("mutual_friend_count");
				friendsMutualProfileMap.put(profileObj.getInt("uid"),profileObj.getString("picture"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		dialog.dismiss();
		loadFragment();
	}

	/**
	 * Click handler taking a View; opens the badges and leaderboard pager for the shown user with
	 * the theme color. Concatenating "" turns a null image URL into the text "null".
	 */
	public void OnClickBadges(View view) {
		Intent intent = new Intent(this, BadgesPointsRankLeaderBoardPagerAcitvity.class);
		intent.putExtra("userId", profileToShow.getUserId());
		intent.putExtra("userImage", profileToShow.getUserImageUrlOriginal()+"");
		intent.putExtra("themeColor", themeColor);
		startActivity(intent);

	}


	@Override
	public void onAPIResponse(final AppData appData, final String requestTag) {
		// Null or failed responses end the chain: the dialog is dismissed and the fragment loaded.
		// Unknown tags are dropped.
		if(appData != null){
			if (appData.isSucceeded()){
				// String.valueOf turns the payload into text for the parsers, whatever object type
				// getData returns.
				String resData = String.valueOf(appData.getData());
				switch (requestTag) {
				case "GET_FRIENDS":
					parseFriends(resData);
					break;
				case "MUTUAL_FRIEND_IDS":
					parseMutualFriendsIds(resData);
					break;
				case "GET_USER_DETAILS_BULK":
					parseUsersDetails(resData);
					break;
				}
			} else {
				finishLoading();
			}
		} else {
			finishLoading();
		}
	}

	/**
	 * A parse error or server error at any step ends the chain the same way as a failed response.
	 */
	@Override
	public void onAPIParsingException(JSONException e, String requestTag) {
		finishLoading();
	}

	@Override
	public void onInternalServerError(String requestTag, String message) {
		finishLoading();
	}

}
