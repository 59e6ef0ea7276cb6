/*
 * Shows a user's gold, silver and bronze badge totals and a grid of badges, all read from a
 * RewardsAndBadges object in the fragment arguments. Taps on a badge go to the host activity
 * through BadgesCallBacks.openBadgeDetail with the grid position. The fragment must be built with
 * newInstance so the "badges_data" argument exists.
 */
package com.quavodor.school.modules.user.controller;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quavodor.school.R;
import com.quavodor.school.modules.user.model.data.RewardsAndBadges;

public class ProfileUserBadgesFragment extends Fragment {

	private GridView gridView;
	private BadgesCallBacks badgesCallBacksHandler;
	private ProfileUserBadgesAdapter profileUserBadgesAdapter;

	public static ProfileUserBadgesFragment newInstance(
			RewardsAndBadges badgesDetail) {
		ProfileUserBadgesFragment fragment = new ProfileUserBadgesFragment();
		Bundle args = new Bundle();
		// The key must match the one read back in onCreateView.
		args.putSerializable("badges_data", badgesDetail);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@SuppressWarnings("deprecation")
	@Override
	public void onAttach(Activity activity) {
		// The host activity must implement BadgesCallBacks; otherwise this cast throws
		// ClassCastException on attach.
		badgesCallBacksHandler = (BadgesCallBacks) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.s_profile_badges, container,
				false);

		// getArguments is null when the fragment was not built with newInstance, and this line
		// then throws.
		RewardsAndBadges rewardsAndBadges = (RewardsAndBadges) this
				.getArguments().getSerializable("badges_data");

		TextView goldtv = (TextView) view.findViewById(R.id.tv_gold_count);
		TextView silvertv = (TextView) view.findViewById(R.id.tv_silver_count);
		TextView bronzetv = (TextView) view.findViewById(R.id.tv_bronze_count);

		// Each total is joined to its label, so a gold count of 3 shows "3 Gold".
		goldtv.setText(rewardsAndBadges.getDetailedBadges().getTotalGold()
				+ " Gold");
		silvertv.setText(rewardsAndBadges.getDetailedBadges().getTotalSilver()
				+ " Silver");
		bronzetv.setText(rewardsAndBadges.getDetailedBadges().getTotalBronze()
				+ " Bronze");

		gridView = (GridView) view.findViewById(R.id.user_badges_gridView);
		profileUserBadgesAdapter = new ProfileUserBadgesAdapter(getActivity(),
				rewardsAndBadges);
		gridView.setAdapter(profileUserBadgesAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The raw grid position is passed on, so the host must index badges in the same
				// order as the adapter.
				badgesCallBacksHandler.openBadgeDetail(position);
			}
		});

		return view;
	}
}
