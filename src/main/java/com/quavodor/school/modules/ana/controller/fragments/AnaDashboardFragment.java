/*
 * The dashboard's ask-and-answer tab: a ViewPager of four list fragments with a question search
 * laid over it. Typing at least two characters asks for instant suggestions, and submitting runs a
 * full search. Both use one AskAnswerManager, and each new request cancels both search tags first
 * so only the latest reply arrives. showSearch switches between the tabs and the search list. A
 * reply that arrives after the search is closed or the fragment is detached is dropped. The search
 * list ends with an "ask it as a question" row, which calls onAskItAsQuestion to open
 * AnAPostActivity prefilled with the query.
 */
package com.quavodor.school.modules.ana.controller.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.quavodor.school.R;
import com.quavodor.school.application.constants.CommonConstants;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.modules.ana.controller.activities.AnAPostActivity;
import com.quavodor.school.modules.ana.controller.adapters.AnAInstantSearchAdapter;
import com.quavodor.school.modules.ana.controller.adapters.AnASearchAdapter;
import com.quavodor.school.modules.ana.model.AnaSource;
import com.quavodor.school.modules.askandanswer.model.data.AskAnswerInstantSearch;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerExpertQuestionList;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerInitData;
import com.quavodor.school.modules.askandanswer.model.manager.AskAnswerManager;
import com.quavodor.school.modules.askandanswer.model.parser.AskAnswerParser;
import com.quavodor.school.modules.askandanswer.utils.SearchUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * The ask-and-answer tab of the dashboard: the Latest, Recommended, My Q&A and Expert Answers
 * lists, a question search (suggestions while typing, results on submit) and the button to ask.
 * The host must be a BaseActivity.
 */
public class AnaDashboardFragment extends Fragment implements OnAPIResponseListener, AnASearchAdapter.AskQuestionCallBack {

	/**
	 * The order matches the position handed to each tab fragment, and the array length sets the
	 * number of pages.
	 */
	private static final String[] TAB_TITLES = {"Latest", "Recommended", "My Q&A", "Expert Answers"};

	/**
	 * One manager serves both search tags, so cancelling by tag stops whichever search is in
	 * flight.
	 */
	private AskAnswerManager searchManager;
	private View tabsLayout;
	private RecyclerView rvSearch;
	private TextView tvSearchEmpty;
	private ProgressBar searchProgress;
	/**
	 * The last text searched, used both in the empty message and to prefill the ask screen.
	 */
	private String query = "";

	public static AnaDashboardFragment newInstance() {
		return new AnaDashboardFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_ana_dashboard, container, false);
		// Created again with each view, so each view has its own manager.
		searchManager = new AskAnswerManager(new AskAnswerParser(), this);
		tabsLayout = view.findViewById(R.id.llAnaTabs);
		rvSearch = (RecyclerView) view.findViewById(R.id.rvAnaSearch);
		rvSearch.setLayoutManager(new LinearLayoutManager(getActivity()));
		tvSearchEmpty = (TextView) view.findViewById(R.id.tvAnaSearchEmpty);
		searchProgress = (ProgressBar) view.findViewById(R.id.pbAnaSearch);

		// With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible tab is resumed.
		ViewPager viewPager = (ViewPager) view.findViewById(R.id.vpAnaTabs);
		// The tab types are the positions: 0 latest, 1 recommended, 2 my Q&A, 3 expert answers.
		viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager(),
				FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
			@Override
			public Fragment getItem(int position) {
				// The position is passed as the tab's type.
				return AnaDashboardTabFragment.newInstance(position);
			}

			@Override
			public int getCount() {
				return TAB_TITLES.length;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return TAB_TITLES[position];
			}
		});
		((TabLayout) view.findViewById(R.id.tlAnaTabs)).setupWithViewPager(viewPager);

		view.findViewById(R.id.fabAskQuestion).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null question opens the ask screen with an empty box.
				openAskScreen(null, AnaSource.ASK);
			}
		});
		((SearchView) view.findViewById(R.id.svAnaSearch)).setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String text) {
				// Returning true marks the submit as handled.
				search(text.trim());
				return true;
			}

			@Override
			public boolean onQueryTextChange(String text) {
				// Suggestions start at two characters; clearing the box brings the lists back.
				if (text.trim().length() > 1) {
					instantSearch(text.trim());
				} else if (text.trim().isEmpty()) {
					showSearch(false);
				}
				return true;
			}
		});
		return view;
	}

	/**
	 * Hiding the search also cancels both requests. Any reply that still arrives is ignored by
	 * onAPIResponse.
	 */
	private void showSearch(boolean show) {
		rvSearch.setVisibility(show ? View.VISIBLE : View.GONE);
		tabsLayout.setVisibility(show ? View.GONE : View.VISIBLE);
		tvSearchEmpty.setVisibility(View.GONE);
		if (!show) {
			searchManager.cancelRequestByTag("ASKANSWER_INSTANT_SEARCH_TAG");
			searchManager.cancelRequestByTag("ASKANSWER_SEARCH_TAG");
			searchProgress.setVisibility(View.GONE);
		}
	}

	private void instantSearch(String text) {
		query = text;
		showSearch(true);
		// Cancelling both tags keeps a slower earlier reply, such as one for "pho" while typing
		// "phot", from replacing newer results.
		searchManager.cancelRequestByTag("ASKANSWER_INSTANT_SEARCH_TAG");
		searchManager.cancelRequestByTag("ASKANSWER_SEARCH_TAG");
		searchProgress.setVisibility(View.VISIBLE);
		// Asks for the first 10 suggestions, starting at 0.
		searchManager.instantSearchAskAnswer("ASKANSWER_INSTANT_SEARCH_TAG", 0, 10, text);
	}

	private void search(String text) {
		// A blank submit is ignored and the current view stays.
		if (text.isEmpty()) {
			return;
		}
		query = text;
		showSearch(true);
		searchManager.cancelRequestByTag("ASKANSWER_INSTANT_SEARCH_TAG");
		searchManager.cancelRequestByTag("ASKANSWER_SEARCH_TAG");
		// The search parse groups results by five with these shared counters, from a first page.
		SearchUtils.isLoadMore = false;
		CommonConstants.isFirst = false;
		CommonConstants.start = false;
		CommonConstants.questionsToCloseGroup = 0;
		CommonConstants.size = 0;
		CommonConstants.counter = 0;
		searchProgress.setVisibility(View.VISIBLE);
		// Asks for the first page of 10, tagged with AnaSource.SEARCH as its source.
		searchManager.searchAskAnswer("ASKANSWER_SEARCH_TAG", 0, 10, text, null, AnaSource.SEARCH);
		Utils.trackWebEngageEvent("Searched Question");
	}

	private void openAskScreen(String question, String referer) {
		Bundle bundle = new Bundle();
		bundle.putString("Askquestion", question);
		bundle.putString("referer", referer);
		((BaseActivity) getActivity()).openActivity(AnAPostActivity.class, bundle);
	}

	@Override
	public void onAskItAsQuestion() {
		// The ask screen opens prefilled with the last query and marked as coming from a search.
		openAskScreen(query, AnaSource.SEARCH);
	}

	@Override
	public void onAPIResponse(AppData appData, String tag) {
		Activity activity = getActivity();
		// Replies are dropped after the fragment detaches or after the search list has been
		// hidden.
		if (activity == null || rvSearch.getVisibility() != View.VISIBLE) {
			return;
		}
		searchProgress.setVisibility(View.GONE);
		if ("ASKANSWER_INSTANT_SEARCH_TAG".equals(tag)) {
			// A reply of any other type becomes an empty list, which shows the empty message.
			List<AskAnswerInstantSearch> hits = appData instanceof AskAnswerInstantSearch
					? ((AskAnswerInstantSearch) appData).getHtmlList() : new ArrayList<AskAnswerInstantSearch>();
			rvSearch.setAdapter(new AnAInstantSearchAdapter(activity, hits));
			showEmpty(hits.isEmpty());
		} else if ("ASKANSWER_SEARCH_TAG".equals(tag)) {
			List<AskandAnswerExpertQuestionList> results = new ArrayList<AskandAnswerExpertQuestionList>();
			if (appData instanceof AskandAnswerInitData) {
				results.addAll(((AskandAnswerInitData) appData).getQuestionList());
			}
			// A null entry is the "ask it as a question" row; the list always ends with one.
			if (results.isEmpty() || results.get(results.size() - 1) != null) {
				results.add(null);
			}
			rvSearch.setAdapter(new AnASearchAdapter(activity, results, this));
			// A size of 1 means only the ask row is present. For example, zero results give
			// [null], so the empty text shows above the ask row.
			showEmpty(results.size() == 1);
		}
	}

	private void showEmpty(boolean empty) {
		tvSearchEmpty.setVisibility(empty ? View.VISIBLE : View.GONE);
		// The text is set even when hidden, so it always names the current query.
		tvSearchEmpty.setText("No questions found for \"" + query + "\"");
	}

	@Override
	public void onInternalServerError(String message, String tag) {
		// The spinner is hidden either way. The toast needs an attached activity.
		searchProgress.setVisibility(View.GONE);
		if (getActivity() != null) {
			((BaseActivity) getActivity()).showLongToast(message);
		}
	}

	@Override
	public void onAPIParsingException(JSONException e, String tag) {
		// Parse failures are handled the same way, showing the exception's message.
		searchProgress.setVisibility(View.GONE);
		if (getActivity() != null) {
			((BaseActivity) getActivity()).showLongToast(e.getMessage());
		}
	}
}
