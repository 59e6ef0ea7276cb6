/*
 * Shows a paging colour picker beside the user's circular profile picture. The theme list comes
 * from the shared-preference cache or, when that is empty, from the server. Both paths put the
 * list into the application singleton and call setThemeColorToAdapter. That method reads the list
 * back, installs the pager adapter, opens on page 1 and keeps the colour-name label and top bar in
 * step with the selected page. A server reply is also written to the cache, so later opens skip
 * the request.
 */
package com.quavodor.school.modules.user.controller;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.user.model.data.Theme;
import com.quavodor.school.modules.user.model.manager.UserManager;
import com.quavodor.school.modules.user.model.parser.UserParser;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.NetworkUtils;
import com.quavodor.school.utils.SharedPrefUtils;

import java.util.HashMap;

import org.json.JSONException;

public class ProfileUserColorFragment extends Fragment implements OnAPIResponseListener{

	private ViewPager mViewPager;
	private HashMap<Integer, Theme> theme_list;
	private RelativeLayout rlTopBar;
	/**
	 * Gap between pager pages, in pixels as setPageMargin expects.
	 */
	private static final int PAGE_MARGIN = 50;
	private TextView colorNameTv;
	public static MediaPlayer mp1;
	int id;
	/**
	 * Passed to the pager adapter in setThemeColorToAdapter.
	 */
	public Boolean isOnboarding;
	public ImageView imageView;
	public ProgressBar progressBar;
	ImageView ivUserImage;
	private TextView title_skip_tv;

	public ViewPager getViewPager() {
		return mViewPager;
	}

	public static ProfileUserColorFragment newInstance(String title) {
		ProfileUserColorFragment fragment = new ProfileUserColorFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The flag defaults to true when the "isOnboarding" key is absent.
		isOnboarding = getActivity().getIntent().getBooleanExtra("isOnboarding", true);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.s_profile_color_your_profile_main, container, false);

		ivUserImage = (ImageView) view.findViewById(R.id.profile_pic);
		ivUserImage.setImageBitmap(CommonUtils.cirCularBitMap(QuavodorApplication.getInstance().getUserProfilePicBitmap()));
		
		title_skip_tv = (TextView) view.findViewById(R.id.title_skip_tv);
		rlTopBar = (RelativeLayout) view.findViewById(R.id.theme_selection_ll);

		colorNameTv = (TextView) view.findViewById(R.id.color_name_tv);

		// The pager is taken from its PagerContainer1 wrapper view rather than found by id.
		mViewPager = ((PagerContainer1) view.findViewById(R.id.pager_container1))
				.getViewPager();
		progressBar = (ProgressBar) view.findViewById(R.id.s_theme_progressBar);
		loadTheme();
		return view;
	}
	
	/**
	 * The server is asked for the list only when nothing is cached and the network is connected.
	 * A cached list is used directly; with neither, nothing is loaded.
	 */
	private void loadTheme() {
		HashMap<Integer, Theme> profileColorList = SharedPrefUtils
				.getProfileColorListCachedObject(getActivity());
		// Offline with no cache, no request is made and the progress bar stays at its full size.
		if (profileColorList == null
				&& NetworkUtils.isConnected(getActivity())) {
			UserManager mUserManager = new UserManager(
					new UserParser(), this);
			mUserManager.getThemeColorsList("GET_THEME_COLORLIST");
		} else if (profileColorList != null) {
			hideProgressBar();
			QuavodorApplication.getInstance().setTheme_list(profileColorList);
			setThemeColorToAdapter();
		}
	}
	public void setThemeColorToAdapter() {
		// Reads the application's list rather than a parameter, so callers must set it there
		// first.
		theme_list = QuavodorApplication.getInstance().getTheme_list();
		ProfileColorYourProfileViewPagerAdapter themeAdapter = new ProfileColorYourProfileViewPagerAdapter(
				getActivity(), isOnboarding,progressBar);

		mViewPager.setAdapter(themeAdapter);
		// Keeps three pages on each side alive, so nearby colours stay drawn while swiping.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setPageMargin(PAGE_MARGIN);
		// Lets neighbouring pages draw outside the pager's bounds, so they show around the current
		// one.
		mViewPager.setClipChildren(false);
		mViewPager.setCurrentItem(1); // Centre Item
		// The map is indexed by page position here, so key 1 must exist; otherwise get returns
		// null and getName throws.
		colorNameTv.setText(theme_list.get(1).getName());
		colorNameTv.setTextColor(Color.parseColor(theme_list.get(1).getRgb()));
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						colorNameTv.setText(theme_list.get(position).getName());
						colorNameTv.setTextColor(Color.parseColor(theme_list
								.get(position).getRgb()));
						// The top bar only previews the colour; nothing is saved here.
						rlTopBar.setBackgroundColor(Color.parseColor(theme_list
								.get(position).getRgb()));

					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}
				});
	}
	
	public void hideProgressBar(){
		if(progressBar != null){
			// Shrinks the bar to a thin strip by giving it a fixed height from
			// convertPixelsToDp(10) instead of hiding it.
			progressBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)CommonUtils.convertPixelsToDp(10, getActivity())));
		}
	}

	/**
	 * Server errors are ignored, so the progress bar keeps its size and the pager stays empty.
	 */
	@Override
	public void onInternalServerError(String taskId, String message) {
	
	}

	@Override
	public void onAPIResponse(AppData data, String taskId) {
		if (data != null) {
			if (data.isSucceeded() && data.getData() != null) {
				switch (taskId) {
				case "GET_THEME_COLORLIST":
					HashMap<Integer, Theme> themeList = (HashMap<Integer, Theme>) data.getData();
					// An empty list is neither shown nor cached, so the next open asks the server
					// again.
					if (themeList != null && themeList.size() > 0) {
						hideProgressBar();
						QuavodorApplication.getInstance().setTheme_list(themeList);
						// Caching here lets loadTheme take the cached branch next time.
						SharedPrefUtils.writeProfileColorList(themeList,
								QuavodorApplication.getInstance()
										.getApplicationContext());
						setThemeColorToAdapter();
					}
					break;
				
				default:
					break;
				}
			}
		}
	}

	@Override
	public void onAPIParsingException(JSONException ex, String taskId) {
	}

}
