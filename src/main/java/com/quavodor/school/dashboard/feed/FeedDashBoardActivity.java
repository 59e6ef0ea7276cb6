/*
 * Hosts the feed dashboard. onCreate wires the toolbar, the bottom navigation on tab 0 and an
 * AQuery bound to the custom feed frame, then FeedDashBoardUtils fetches and renders the feed.
 * Sharing a card with friends is a two-step API flow: shareWithFb stores the card, a friends
 * request is sent with the current offset and limit, and onAPIResponse routes the "GET_FRIENDS"
 * reply to parseFriends, which sends the share request whose reply arrives as
 * "SHARE_WITH_MN_FRIENDS". A broadcast receiver registered in onCreate and removed in onDestroy
 * increments a static share-count text view. Profile and email card clicks are forwarded to
 * SystemCardHandle.
 */
package com.quavodor.school.dashboard.feed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.androidquery.AQuery;
import com.androidquery.WebDialog;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.quavodor.school.R;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.common.MLog;
import com.quavodor.school.dashboard.feed.model.Card;
import com.quavodor.school.dashboard.feed.model.CustomFeed;
import com.quavodor.school.dashboard.feed.utils.FeedDashBoardUtils;
import com.quavodor.school.modules.user.controller.BadgeInDetailFragment;
import com.quavodor.school.modules.user.model.data.User;
import com.quavodor.school.modules.user.model.manager.FriendsManager;
import com.quavodor.school.modules.user.model.parser.FriendsParser;
import com.quavodor.school.modules.user.util.ProfileUtils;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.NetworkUtils;
import com.quavodor.school.utils.SharedPrefUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedDashBoardActivity extends BaseActivity implements
		OnAPIResponseListener, CustomFeed.BadgesCallBacks {

	private AQuery mAQuery;
	private FeedDashBoardUtils mFeedDashBoardUtils;
	private WebDialog mFeedDialog;
	public ArrayList<User> mFriendsFilteredList = new ArrayList<User>();
	public  EditText mEmailEt;
	public ArrayList<User> mFriendsList = new ArrayList<User>();
	private String mFbShareQuestionText;
	protected boolean mFbButtonClicked;
	/**
	 * mOffset is the paging offset for the friends request; parseFriends advances it by
	 * FRIEND_LIST_LIMIT after each reply, so successive requests ask from 0, then 99, then 198.
	 */
	private int mOffset = 0, FRIEND_LIST_LIMIT = 99;
	private boolean mFeedFbSharing;
	/**
	 * Set by shareWithFb and read by parseFriends for its JSON, so it has to be set before a
	 * "GET_FRIENDS" reply is handled.
	 */
	private Card Card;
	private boolean mIsResumed;
	private boolean mIsShare;
	private boolean feedFbSharing;
	private BroadcastReceiver broadcastReceiver;	
	/**
	 * Static, so these views are shared across activity instances; sShareCountTextView is set by
	 * shareWithFb and cleared in onDestroy, while the receiver increments shareCountTextView.
	 */
	public static TextView sShareCountTextView, shareCountTextView;

	private SystemCardHandle mSystemCardHandle;
	private AHBottomNavigation mBottomNavTabs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_layout);
		FrameLayout fl_customFeed = (FrameLayout) findViewById(R.id.flFeedCustomScrollView);
		mBottomNavTabs = findViewById(R.id.bottomNavTabs);
		Toolbar toolbar = findViewById(R.id.tlbSearch);
		mAQuery = new AQuery(fl_customFeed);
		setUpToolbar(toolbar);
		initializeViews();
		CommonUtils.setProgressBarColor(this,(ProgressBar) findViewById(R.id.progressBar));
		CommonUtils.setUpBottomNavBar(mBottomNavTabs,this,0);
		SharedPrefUtils.putFeedDashboardChoice(true);
		// Created after initializeViews, and the click handlers below delegate to it, so they rely
		// on onCreate having completed.
		mSystemCardHandle = new SystemCardHandle(this);
		registerReceivers();
	}
	private void setUpToolbar(Toolbar toolbar){
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
	}
	public void initializeViews() {
		
		// Resets the static layout held through FeedDashBoardUtils before a new instance is
		// created and the feed is fetched again.
		FeedDashBoardUtils.layout = null;
		mFeedDashBoardUtils = new FeedDashBoardUtils(this, mAQuery);
		mFeedDashBoardUtils.fetchFeedData();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		mIsResumed = true;
		// Returning to the screen reselects tab 0; if the bar reference is missing it is looked up
		// and set up again as in onCreate.
		if(mBottomNavTabs!=null)
			mBottomNavTabs.setCurrentItem(0);
		else {
			mBottomNavTabs = findViewById(R.id.bottomNavTabs);
			CommonUtils.setUpBottomNavBar(mBottomNavTabs,this,0);
		}
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		mIsResumed = false;
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	/**
	 * Only the request is sent here; the friends list arrives asynchronously in onAPIResponse
	 * under "GET_FRIENDS". Offline, the progress indicator is hidden and a toast is shown instead.
	 */
	private void shareWithQuavodorFriends() {
		if (NetworkUtils.isConnected(this)) {
			CommonUtils.showProgress(this, true);
			FriendsManager friendsManager = new FriendsManager(new FriendsParser(), this);
			friendsManager.getFriends("GET_FRIENDS", Integer.parseInt(ProfileUtils.getUserId()), mOffset, FRIEND_LIST_LIMIT);
		} else {
			CommonUtils.showProgress(this, false);
			Toast.makeText(this, "No Internet Access! Please check your network settings and try again.", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Records the card, question text and share flags for a later friends share; no request is
	 * sent here.
	 */
	public void shareWithFb(Card mCard,String fbShareQuestionText,TextView share_count)
	{
		Card = mCard;
		mFbShareQuestionText = fbShareQuestionText;
		mFbButtonClicked = true;
		mIsShare = false;
		feedFbSharing=true;
		sShareCountTextView=share_count;
		
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void editEmail(View view){
		mEmailEt=(EditText)findViewById(R.id.email_profile_verify_edit_mobileno__etv);
		mSystemCardHandle.editEmail(mEmailEt);
	}
	
	public void openEditProfileActivity(View view) {
		EditText mobile_et = (EditText)findViewById(R.id.profile_verify_edit_mobileno__etv);
		mSystemCardHandle.openEditProfileActivity(mobile_et);
	}

	public void OnClickUpdateProfileCard(View view) {
		MLog.e("DEBUG123-", "systemCardHandleinoncalledprofilecard"+FeedDashBoardActivity.this.mSystemCardHandle);
		FeedDashBoardActivity.this.mSystemCardHandle.OnClickUpdateProfileCard(view, mFeedDashBoardUtils);
	}

	
	
	@Override
	public void onAPIResponse(AppData mAppData, String requestCode) {
		// Null or failed responses are ignored for every request code.
		if (mAppData != null && mAppData.isSucceeded()) {
			String jsonData = String.valueOf(mAppData.getData());
			switch (requestCode) {
			case "GET_FRIENDS":
				parseFriends(jsonData);
				break;

			case "SHARE_WITH_MN_FRIENDS":
				// Success is detected by a substring match on the raw response text, not by
				// parsing it.
				if (jsonData.contains("success")) {
					Toast mToast = Toast.makeText(this, "Shared with your friend sucessfull",Toast.LENGTH_LONG);
					mToast.setGravity(Gravity.CENTER, 0, 0);
					mToast.show();
				}
				break;

			default:
				break;
			}
		}
	}

	private void parseFriends(String jsonData) {
		JSONObject object;
		try {
			System.out.println("kpfriends-->\t"+jsonData);
			object = new JSONObject(jsonData);
			JSONArray jsonArray = object.getJSONArray("friends");
			int len=jsonArray.length();
			System.out.println("kpfriends-->\t"+jsonArray);
			// Each friend is appended to mFriendsList, which nothing here clears, so friends from
			// earlier calls accumulate and are all included in the share request below.
			if (len > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					mFriendsList.add(new User(jsonObject.getInt("uid"), jsonObject.getString("name"),jsonObject.getString("curriculum_name"), jsonObject.getString("grade_name"),jsonObject.getString("picture"), jsonObject.getString("mutual_friends_count"),jsonObject.getString("school_name"), true));
				}
			}
		} catch (JSONException e) {
			// A malformed reply is only logged; the steps below still run, so the share goes to
			// whatever friends were already collected.
			e.printStackTrace();
		}
		// mFriendsFilteredList is rebuilt from the whole of mFriendsList on every call.
		mFriendsFilteredList.clear();
		mFriendsFilteredList.addAll(mFriendsList);
		CommonUtils.showProgress(this, false);
		// Example: after the first reply the offset moves from 0 to 99, so a following friends
		// request starts after the first 99 friends.
		mOffset = mOffset + FRIEND_LIST_LIMIT;
		FriendsManager friendsManager = new FriendsManager(new FriendsParser(), this);
		// The share goes to every user in the filtered list, together with the JSON of the card
		// stored by shareWithFb.
		friendsManager.shareWitMnFriends("SHARE_WITH_MN_FRIENDS",ProfileUtils.getUserId(), mFriendsFilteredList, Card.getJsonString());
	}

	@Override
	public void onAPIParsingException(JSONException e, String requestCode) {
	}

	@Override
	public void onInternalServerError(String errorCode, String requestCode) {
	}

	@Override
	public void openBadgeDetail(int badgeId) {

		// The stored colour string must be one Color.parseColor accepts, such as "#3F51B5"; any
		// other text makes it throw IllegalArgumentException.
		int themeColor = Color.parseColor(SharedPrefUtils.getUserProfileThemeColor(this));
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		final FragmentManager frm = getSupportFragmentManager();
		// A dialog already present under the same tag is removed in a separate transaction, so
		// repeated taps replace the detail view instead of stacking it.
		Fragment badgeInDetailFragment =frm.findFragmentByTag("DETAILED_BADGES_FRAG");

		if(badgeInDetailFragment != null)
			ft.remove(badgeInDetailFragment);

		BadgeInDetailFragment dialog = BadgeInDetailFragment.newInstance(badgeId, themeColor);
		dialog.show(frm, "DETAILED_BADGES_FRAG");
		ft.commit();
	}

	@Override
	public void sendInternalPageView() {}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceivers();
		// Clears the static reference so the destroyed activity's view is not held after
		// destruction.
		sShareCountTextView = null;
	}

	private void registerReceivers(){
        IntentFilter filter = new IntentFilter();
        // The logout action is registered, but onReceive only acts on "Share Count Up".
        filter.addAction("com.meritnaton.ACTION_LOGOUT");
        filter.addAction("Share Count Up");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent.getAction().equals("Share Count Up")){
                    // The count view must hold a plain integer; for example "4" becomes "5", while
                    // non-numeric text makes parseInt throw.
                    int tempCount = Integer.parseInt(FeedDashBoardActivity.shareCountTextView.getText().toString());
                    tempCount++;
                    FeedDashBoardActivity.shareCountTextView.setText(tempCount+"");
                }
            }
        };
        registerReceiver(broadcastReceiver, filter);
    }
    private void unregisterReceivers(){
        // The null check and reset let this run more than once without unregistering the same
        // receiver twice, which Android rejects with IllegalArgumentException.
        if(broadcastReceiver != null){
            unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }

}
