/*
 * Drives one question list screen that switches between expert answers, open questions, the user's
 * own questions and answers, recommended questions and a filtered view, all shown in one
 * LoadMoreListView. The int position picks the screen: setFragment records it, sends analytics,
 * drops any filter and calls setScreenSelection, which resets paging and starts the first request.
 * Expert and recommended pages are requested here through AskAnswerManager and come back to
 * onAPIResponse, which routes them by tag to setList or setRecommededQuestionList; open questions,
 * my Q&A and filtering are handed to helper objects. Paging state (offset, totalQuestions and the
 * static first-call flags in CommonConstants) is shared by the load-more listener and the response
 * handlers, so a screen must be reset before its first page is requested.
 */
package com.quavodor.school.modules.askandanswer.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.costum.android.widget.LoadMoreListView;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.AnalyticsHelper;
import com.quavodor.school.application.analytics.GAAnalytics;
import com.quavodor.school.application.analytics.GAConstants;
import com.quavodor.school.application.analytics.GAEvent;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.analytics.mnAnalytics.data.TrackingData;
import com.quavodor.school.application.constants.CommonConstants;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.ana.model.data.AnAFilterData;
import com.quavodor.school.modules.askandanswer.controller.ExpertAnswerAdapter;
import com.quavodor.school.modules.askandanswer.controller.FilterActivity;
import com.quavodor.school.modules.askandanswer.controller.FilterParentAdapter;
import com.quavodor.school.modules.askandanswer.controller.OpenQuestionListAdapter;
import com.quavodor.school.modules.askandanswer.controller.SearchActivity;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerExpertQuestionList;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerInitData;
import com.quavodor.school.modules.askandanswer.model.manager.AskAnswerManager;
import com.quavodor.school.modules.askandanswer.model.parser.AskAnswerParser;
import com.quavodor.school.modules.dashboard.controller.activities.BottomTabParentActivity;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.NetworkUtils;
import com.webengage.sdk.android.WebEngage;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;

/**
 * Acts as its own listener for API results, filter button clicks, list data and search start, so
 * the manager and the views call back into this instance.
 */
public class AskandAnswerUtils implements SetListDataListener,
		StartSearchListener, View.OnClickListener, OnAPIResponseListener {
	/**
	 * Shared by every screen; setListLoadMoreListener and the response handlers cast it to
	 * LoadMoreListView, so the layout must supply that type under expertanswerlist.
	 */
	private ListView expertAnswerList;
	/**
	 * Holds "expertAnawers", "openQuestions", "myqanda" or "recommendedQuestions" as spelled here;
	 * setFilteredOpenQuestions checks it and setFilterData hands it to AnAUtils.setFilterData.
	 */
	private String moduleStatus;
	public static boolean isss = false;
	/**
	 * Screen index: 0 open questions, 1 recommended, 2 my questions and answers, 3 expert answers,
	 * 4 filtered list; setScreenSelection and the load-more listener branch on it.
	 */
	private int position;
	/**
	 * Page offset for the expert and recommended requests, which add 10 before each call; starting
	 * at -10 makes the first request ask for offset 0, then 10, 20 and so on.
	 */
	private int offset = -10;
	/**
	 * Total reported by the first response page; -1 means not yet known, and while it is -1
	 * load-more never stops on count.
	 */
	private int totalQuestions = -1;
	private ProgressBar progressBar;
	private Context context;
	private View aQueryActionView;
	private SlidiHeaderUtils slidiHeaderUtils;
	private MyQandAUtils myQandAUtils;
	private AQuery aQuery;
	private OpenQuestionUtils openQuestionUtils;
	/**
	 * Data of the first page of the expert or recommended list; later pages are appended into its
	 * question list and users map.
	 */
	private AskandAnswerInitData askandAnswerInitData;
	private LinearLayout questionCustomListView;
	/**
	 * Adapter that was on the list when filtering started; kept across setFilterData calls until
	 * nullIfyListAdapter clears it.
	 */
	private FilterParentAdapter filterParentAdapter;
	/**
	 * Created by setFilterData and null until then, which removeFilter checks before using it.
	 */
	private FilterUtils filterUtils;
	private String modeValue;
	private String query = "";
	/**
	 * Intent whose board, grade, subject and chapter values are passed on when the filter button
	 * is tapped; setFragment clears it so the filter screen opens without them.
	 */
	private Intent intent;

	/**
	 * Binds the list and progress bar, then reads the launching activity's extras to pick the
	 * first screen; context must be an Activity.
	 */
	public AskandAnswerUtils(Context context, AQuery aQuery,
			View aQueryActionView, int currentScreen) {
		this.aQueryActionView = aQueryActionView;
		this.context = context;
		expertAnswerList = aQuery.id(R.id.expertanswerlist)
				.getListView();
		progressBar = aQuery.id(R.id.progressBar).getProgressBar();
		this.aQuery = aQuery;

		// Without extras construction stops here, leaving the helper objects, the filter click and
		// the load-more listener unset, so later calls on this instance expect extras to have been
		// present.
		Bundle bundle = ((Activity) context).getIntent().getExtras();
		if (bundle == null) {
			return;
		}
		String Strdata = bundle.getString("ask");

		if (Strdata != null) {
			if (Strdata.equalsIgnoreCase("askvalue")) {
			}
		} else {
			modeValue = ((Activity) context).getIntent().getExtras()
					.getString("questionId");
		}

		// modeValue is "0" from here on, and that is the value handed to
		// AnAUtils.setViewVisibility below.
		modeValue = "0";

		slidiHeaderUtils = new SlidiHeaderUtils(context, aQuery, currentScreen);
		// Inside BottomTabParentActivity the toolbar layout is looked up in the activity;
		// otherwise in the action view passed in.
		if (context instanceof BottomTabParentActivity) {
			myQandAUtils = new MyQandAUtils(context, aQuery, null,
					(RelativeLayout) ((Activity) context)
							.findViewById(R.id.toolBalActionLl));
		} else {
			myQandAUtils = new MyQandAUtils(context, aQuery, null,
					(RelativeLayout) aQueryActionView
							.findViewById(R.id.toolBalActionLl));
		}
		openQuestionUtils = new OpenQuestionUtils(context, aQuery, null,
				slidiHeaderUtils);
		// Only the filter view is wired to onClick, so filterViewId is the only id handled there.
		aQuery.id(R.id.filterViewId).clicked(this);
		// Registered once; the listener reads position on every load-more, so it follows whatever
		// screen is set later.
		setListLoadMoreListener();
		Integer.parseInt(modeValue);
		AnAUtils.setViewVisibility(aQuery, Integer.parseInt(modeValue));
		// Runs while position is still 0, so both toolbar views are hidden.
		setActionBarRightViewVisibility();
		// An "ask" extra of "askvalue" opens the filtered open questions; with no "ask" extra but
		// a gradeId extra, the intent is kept for the filter button and the filter is applied with
		// status "search". getExtras is non-null here because of the early return above.
		if (Strdata != null) {
			if (Strdata.equalsIgnoreCase("askvalue")) {
				setFilteredOpenQuestions(((Activity) context).getIntent(),
						Strdata, null);
			}
		} else if (((Activity) context).getIntent().getExtras()
				.getString("gradeId") != null) {
			intent = ((Activity) context).getIntent();
			setFilteredOpenQuestions(((Activity) context).getIntent(), Strdata,
					"search");
		}
	}

	/**
	 * Asks AnAUtils to drop flagged entries from the list; any exception is printed and swallowed
	 * so the screen keeps running.
	 */
	public void notifyAdapter() {
		try {
			AnAUtils.removeFlagedObject(expertAnswerList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public MyQandAUtils getMyQandAUtilsObject() {
		return myQandAUtils;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * Both toolbar views end up hidden on every screen; for positions other than 0, 1 and 3 the
	 * image resource is set as well.
	 */
	private void setActionBarRightViewVisibility() {
		Activity activity = (Activity) context;
		TextView toolbarActionTv = (TextView) activity
				.findViewById(R.id.toolbarActionTv);
		ImageView toolbarActionIv = (ImageView) activity
				.findViewById(R.id.toolbarActionIv);
		int currentScreen = position;
		// expert answers, recommended and open questions
		if (currentScreen == 3
				|| currentScreen == 1
				|| currentScreen == 0) {
			toolbarActionTv.setVisibility(View.GONE);
			toolbarActionIv.setVisibility(View.GONE);
		} else {
			toolbarActionTv.setVisibility(View.GONE);
			toolbarActionIv.setVisibility(View.GONE);
			toolbarActionIv
					.setImageResource(R.drawable.ic_sentiment_satisfied_black_24dp);
		}
	}

	/**
	 * The intent is not read; a new intent always switches to the recommended screen, position 1.
	 */
	public void onNewIntentCall(Intent intent) {
		setFragment(1);
	}

	/**
	 * Order matters: the screen is recorded and tracked, the captured parent adapter and filter
	 * intent are dropped, the filter footer is taken off the list, and only then is the new
	 * screen's first page requested.
	 */
	public void setFragment(int position) {
		this.position = position;
		trackGaEvent(position);
		nullIfyListAdapter();
		intent = null;
		removeFilter();
		setScreenSelection();
	}

	/**
	 * Sends a WebEngage screen event and a GAAnalytics event for each screen; position 4 and any
	 * other value send nothing.
	 */
	public void trackGaEvent(int position) {
		if (position == 3) {
			WebEngage.get().analytics()
					.screenNavigated("AnA_Expert_Answer");
			AnalyticsHelper.trackGAEvent(
					new GAAnalytics(),
					new GAEvent(GAConstants.CATEGORY_ANA_TOP_HEADER,
							GAConstants.ACTION_ANA_VIEW_CHANGER, GAConstants.LABEL_ANA_EXPERT_ANSWERS), context);
		} else if (position == 0) {
			WebEngage.get().analytics().screenNavigated("AnA_Latest");
			AnalyticsHelper.trackGAEvent(
					new GAAnalytics(),
					new GAEvent(GAConstants.CATEGORY_ANA_TOP_HEADER,
							GAConstants.ACTION_ANA_VIEW_CHANGER,
							GAConstants.LABEL_ANA_OPEN_QUESTIONS), context);
		} else if (position == 2) {
			WebEngage.get().analytics().screenNavigated("AnA_MyQnA");
			AnalyticsHelper.trackGAEvent(
					new GAAnalytics(),
					new GAEvent(GAConstants.CATEGORY_ANA_TOP_HEADER,
							GAConstants.ACTION_ANA_VIEW_CHANGER, GAConstants.LABEL_ANA_MY_QNA), context);
		} else if (position == 1) {
			WebEngage.get().analytics().screenNavigated("AnA_Recommended");
			AnalyticsHelper.trackGAEvent(
					new GAAnalytics(),
					new GAEvent(GAConstants.CATEGORY_ANA_TOP_HEADER,
							GAConstants.ACTION_ANA_VIEW_CHANGER,
							GAConstants.LABEL_ANA_RECOMMEDED_QUESTIONS), context);
		}
	}

	public void nullIfyListAdapter() {
		filterParentAdapter = null;
	}

	/**
	 * Resets the chosen screen to its first page. For 3 and 1, totalQuestions returns to -1, the
	 * matching first-call flag is raised so the response builds a new adapter, and offset returns
	 * to -10 so the request starts at 0. Expert and recommended share the offset field, so
	 * switching between them always restarts paging.
	 */
	public void setScreenSelection() {
		if (position == 3) {
			totalQuestions = -1;
			aQuery.id(R.id.qaLayoutId).gone();
			aQuery.id(R.id.filterViewId).visible();
			AnAUtils.setViewVisibility(aQuery,
					CommonConstants.ID_EXPERT_ANSWERS);
			moduleStatus = "expertAnawers";
			CommonConstants.IS_EXPERT_FIRST_CALL = true;
			offset = -10;
			getExpertAnswerApiResponse(false);
		} else if (position == 0) {
			aQuery.id(R.id.qaLayoutId).gone();
			aQuery.id(R.id.filterViewId).visible();
			loadOpenQuestionsData();
		} else if (position == 2) {
			loadMyQandA();
		} else if (position == 1) {
			totalQuestions = -1;
			aQuery.id(R.id.qaLayoutId).gone();
			aQuery.id(R.id.filterViewId).visible();
			AnAUtils.setViewVisibility(aQuery,
					CommonConstants.ID_EXPERT_ANSWERS);
			moduleStatus = "recommendedQuestions";
			CommonConstants.IS_RECOMMENDED_FIRST_CALL = true;
			offset = -10;
			getRecommendedQuestionList(false);
		}
	}

	/**
	 * Only a live filter is removed, and the footer it left is taken off the list it returns; the
	 * filter icon is reset in every case.
	 */
	public void removeFilter() {
		if (filterUtils != null && filterUtils.isFiltered()) {
			ListView view = filterUtils.removeFilter();
			AnAUtils.removeListFooterView(view);
		}
		aQuery.id(R.id.filterViewId).getImageView()
				.setImageResource(R.drawable.filter);
	}

	/**
	 * The result intent is not read; the list adapter is told that an answer was added.
	 */
	public void setCommentData(Intent data) {
		AnAUtils.notify_List_Adapter_On_Add_Answer(expertAnswerList);
	}

	/**
	 * Open question paging is held by openQuestionUtils; it gets the same -1 total and -10 offset
	 * reset before its first request.
	 */
	public void loadOpenQuestionsData() {
		openQuestionUtils.setTotalQuestions(-1);
		AnAUtils.setViewVisibility(aQuery, CommonConstants.ID_OPEN_QUESTIONS);
		moduleStatus = "openQuestions";
		CommonConstants.IS_OPEN_Q_FIRST_CALL = true;
		openQuestionUtils.setOffset(-10);
		progressBar.setVisibility(View.VISIBLE);
		openQuestionUtils.getOpenQuestionApiResponse(false);
	}

	/**
	 * Unlike the other screens, the my questions and answers offsets start at 0, and load-more
	 * adds 10 before each later request.
	 */
	public void loadMyQandA() {
		moduleStatus = "myqanda";
		aQuery.id(R.id.qaLayoutId).visible();
		aQuery.id(R.id.filterViewId).gone();
		AnAUtils.setViewVisibility(aQuery, CommonConstants.ID_MY_QA);
		CommonConstants.IS_MY_QA_FIRST_CALL = true;
		myQandAUtils.setOffset_answers(0);
		myQandAUtils.setOffset_questions(0);
		progressBar.setVisibility(View.VISIBLE);
		myQandAUtils.getQuestionApiResponse(false,
				myQandAUtils.getOffset_questions());
	}

	/**
	 * Installs the load-more callback for the shared list. For the current position it compares
	 * the known total with the rows actually loaded (getCount minus header and footer views) and
	 * stops once all are in. For example, a total of 25 with getCount 27, one header and one
	 * footer gives 25 rows, and 25 <= 25 ends paging. Otherwise it asks that screen's source for
	 * the next page.
	 */
	public void setListLoadMoreListener() {
		((LoadMoreListView) expertAnswerList)
				.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

					@Override
					public void onLoadMore() {
						// Offline, the spinner is stopped and no offset is advanced, so the next
						// load-more with network asks for the same page.
						if (NetworkUtils.isConnected(context
								.getApplicationContext())) {
							if (position == 3) {
								if (totalQuestions != -1
										&& totalQuestions <= (expertAnswerList
												.getCount()
												- expertAnswerList
														.getHeaderViewsCount() - expertAnswerList
												.getFooterViewsCount())) {
									AnAUtils.listLoadMoreComplete(expertAnswerList);
									return;
								}
								getExpertAnswerApiResponse(true);
							} else if (position == 0) {
								if (openQuestionUtils.getTotalQuestions() != -1
										&& openQuestionUtils
												.getTotalQuestions() <= (expertAnswerList
												.getCount()
												- expertAnswerList
														.getHeaderViewsCount() - expertAnswerList
												.getFooterViewsCount())) {
									AnAUtils.listLoadMoreComplete(expertAnswerList);
									return;
								}
								openQuestionUtils.getOpenQuestionApiResponse(true);
							} else if (position == 2) {
								if (myQandAUtils.getTotalQuestions() != -1
										&& myQandAUtils.getTotalQuestions() <= (expertAnswerList
												.getCount()
												- expertAnswerList
														.getHeaderViewsCount() - expertAnswerList
												.getFooterViewsCount())) {
									AnAUtils.listLoadMoreComplete(expertAnswerList);
									return;
								}
								// This local value shadows the field. Only one of the two my Q&A
								// offsets is advanced, chosen by getQuestionStatus: "myQuestion"
								// pages questions, and any other status pages answers.
								int offset = 0;
								if (myQandAUtils.getQuestionStatus()
										.equalsIgnoreCase("myQuestion")) {
									myQandAUtils
											.setOffset_questions(myQandAUtils
													.getOffset_questions() + 10);
									offset = myQandAUtils.getOffset_questions();
								} else {
									myQandAUtils.setOffset_answers(myQandAUtils
											.getOffset_answers() + 10);
									offset = myQandAUtils.getOffset_answers();
								}

								myQandAUtils.getQuestionApiResponse(true,
										offset);
							} else if (position == 4) {
								// filtered list
								if (filterUtils.getTotalQuestionFetched() != -1
										&& filterUtils
												.getTotalQuestionFetched() <= (expertAnswerList
												.getCount()
												- expertAnswerList
														.getHeaderViewsCount() - expertAnswerList
												.getFooterViewsCount())) {
									AnAUtils.listLoadMoreComplete(expertAnswerList);
									return;
								}
								// Paging of the filtered list is left to filterUtils, which tracks
								// its own fetched total.
								filterUtils.getFilterApiResponse(true);
							} else if (position == 1) {
								if (totalQuestions != -1
										&& totalQuestions <= (expertAnswerList
												.getCount()
												- expertAnswerList
														.getHeaderViewsCount() - expertAnswerList
												.getFooterViewsCount())) {
									AnAUtils.listLoadMoreComplete(expertAnswerList);
									return;
								}
								// Recommended paging uses the same totalQuestions field as the
								// expert branch, refilled by its own first page.
								getRecommendedQuestionList(true);
							}
						} else {
							AnAUtils.listLoadMoreComplete(expertAnswerList);
							return;
						}

					}
				});
	}

	/* GET DATA FROM SERVER AND SHOW ON SCREEN */
	public void getExpertAnswerApiResponse(boolean isMoreData) {
		// Requests one page of 10 expert answers for the profile's grade and board; the reply
		// reaches onAPIResponse under "ASK_AND_ANSWER_TAG" and is handled by setList. Offline,
		// only a first-page request clears the list and shows a toast, and offset is left
		// unchanged.
		if (NetworkUtils.isConnected(context.getApplicationContext())) {
			if (!isMoreData) {
				progressBar.setVisibility(View.VISIBLE);
			}
			// Advanced before the request: after a reset to -10 the first call sends 0, the next
			// one 10.
			offset += 10;
			AskAnswerManager askAnswerManager = new AskAnswerManager(
					new AskAnswerParser(), this);
			final Bundle extras = new Bundle();
			// The grade id is mapped through CommonUtils.getAppGradeId with the current board id
			// rather than sent as the raw profile value.
			extras.putString(
					"gradeId",
					String.valueOf(CommonUtils.getAppGradeId(
							CommonUtils.getAppBoardId(),
							QuavodorApplication.getInstance()
									.getNewProfileData().getGradeId())));
			extras.putString("curriculumId",
					String.valueOf(CommonUtils.getAppBoardId()));
			extras.putString("limit", String.valueOf(10));
			extras.putString("offset",
					String.valueOf(offset));
			askAnswerManager.AskandAnswerQuestionList(
					"ASK_AND_ANSWER_TAG", extras, new AnAFilterData());
		} else {
			if (!isMoreData) {
				final ListView list = aQuery
						.id(R.id.expertanswerlist).getListView();
				list.setAdapter(null);
				CommonUtils
						.showToast(
								context,
								"No Internet Access! Please check your network settings and try again.");
			}
		}
	}

	/**
	 * Same request shape as the expert list but sent with "ASK_AND_ANSWER_RECOMMENDED_TAG", so
	 * setRecommededQuestionList handles the reply; it advances the same offset field.
	 */
	public void getRecommendedQuestionList(boolean isMoreData) {
		if (NetworkUtils.isConnected(context.getApplicationContext())) {
			if (!isMoreData) {
				progressBar.setVisibility(View.VISIBLE);
			}
			offset += 10;
			AskAnswerManager askAnswerManager = new AskAnswerManager(
					new AskAnswerParser(), this);
			final Bundle extras = new Bundle();
			extras.putString(
					"gradeId",
					String.valueOf(CommonUtils.getAppGradeId(
							CommonUtils.getAppBoardId(),
							QuavodorApplication.getInstance()
									.getNewProfileData().getGradeId())));
			extras.putString("curriculumId",
					String.valueOf(CommonUtils.getAppBoardId()));
			extras.putString("limit", String.valueOf(10));
			extras.putString("offset",
					String.valueOf(offset));
			askAnswerManager.AsknAnswerRecommendedList(
					"ASK_AND_ANSWER_RECOMMENDED_TAG", extras, new AnAFilterData());

		} else {
			if (!isMoreData) {
				final ListView list = aQuery
						.id(R.id.expertanswerlist).getListView();
				list.setAdapter(null);
				CommonUtils
						.showToast(
								context,
								"No Internet Access! Please check your network settings and try again.");
			}
		}
	}

	/**
	 * Handles an expert answers page. A null page clears the list only on the first call, then
	 * shows a no-result toast. Otherwise the first page fixes totalQuestions and builds a new
	 * ExpertAnswerAdapter, and later pages are appended into the stored data before the adapter is
	 * notified.
	 */
	public void setList(AskandAnswerInitData data) {
		// Stops the load-more spinner first so it ends on every path, including the early return.
		AnAUtils.listLoadMoreComplete(expertAnswerList);
		if (data == null) {
			if (CommonConstants.IS_EXPERT_FIRST_CALL) {
				CommonConstants.IS_EXPERT_FIRST_CALL = false;
				expertAnswerList.setAdapter(null);
			}
			progressBar.setVisibility(View.GONE);
			CommonUtils.showToast(context,
					context.getResources().getString(R.string.NO_RESULT_FOUND));
			return;
		} else {
			// Sorts by the natural order of AskandAnswerExpertQuestionList; the cast needs the
			// question list to be an ArrayList.
			Collections.sort((ArrayList<AskandAnswerExpertQuestionList>) data
					.getQuestionList());
			CommonUtils.setAdapterView(aQuery);
			// A non-null page with no questions changes nothing and leaves IS_EXPERT_FIRST_CALL
			// set, so the next page is still treated as the first.
			if (data != null && data.getQuestionList().size() > 0) {
				aQuery.id(R.id.filter_layoutId).gone();
				trackExpertAnsScreenEvent();
				AnalyticsHelper
						.trackGAEvent(
								new GAAnalytics(),
								new GAEvent(
										GAConstants.CATEGORY_ANA_EXPERT_ANSWERS,
										GAConstants.ACTION_ANA_FEED, GAConstants.LABEL_ANA_EXPERT_ANSWER), context);
				AnAUtils.setViewVisibility(aQuery,
						CommonConstants.ID_EXPERT_ANSWERS);
				if (CommonConstants.IS_EXPERT_FIRST_CALL) {
					// Integer.parseInt throws NumberFormatException if the reported total is not
					// numeric.
					totalQuestions = Integer.parseInt(data.getTOTALQUESTIONS());
					CommonConstants.IS_EXPERT_FIRST_CALL = false;
					askandAnswerInitData = data;
					ExpertAnswerAdapter adapter = new ExpertAnswerAdapter(
							context, R.layout.askandanswer_rowitem, data,
							expertAnswerList);
					expertAnswerList.setAdapter(adapter);
				} else {
					// With header or footer views a ListView wraps its adapter in a
					// HeaderViewListAdapter, so the real adapter is unwrapped before
					// notifyDataSetChanged; a failure here is printed, and the spinner is still
					// stopped below.
					try {
						askandAnswerInitData.getQuestionList().addAll(
								data.getQuestionList());
						askandAnswerInitData.getUsersMap().putAll(
								data.getUsersMap());
						((ArrayAdapter<AskandAnswerExpertQuestionList>) ((HeaderViewListAdapter) expertAnswerList
								.getAdapter()).getWrappedAdapter())
								.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
					((LoadMoreListView) expertAnswerList).onLoadMoreComplete();
				}
			}
			progressBar.setVisibility(View.GONE);

		}
	}

	/**
	 * Sends an internal page view for "expert_answer" with subject and chapter ids from the
	 * activity's launch extras, passing 0 as the fallback for each; getExtras must be non-null
	 * here.
	 */
	private void trackExpertAnsScreenEvent() {
		int subjectId = 0;
		int chapterId = 0;
		subjectId = Utils.parseInt(((Activity) context).getIntent().getExtras()
				.getString("subjectId"), 0);
		chapterId = Utils.parseInt(((Activity) context).getIntent().getExtras()
				.getString("chapterId"), 0);
		TrackingData trackData = InternalTrackingManager.getInstance()
				.getPageViewTrackingInstance("expert_answer")
				.setSubjectId(subjectId).setChapterId(chapterId);
		InternalTrackingManager.getInstance().sendInternalTracking(trackData);
	}

	/**
	 * Hides the progress dialog and ends the load-more spinner without touching the paging state.
	 */
	public void cancelListData() {
		CommonUtils.showProgress(context, false);
		((LoadMoreListView) expertAnswerList).onLoadMoreComplete();
	}

	/* START SEARCH ACTIVITY */
	public void startSearch(String query) {
		// The query is handed to SearchActivity through CommonUtils.openActivity.
		CommonUtils.openActivity(context, query, SearchActivity.class, false,
				null, 1);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.filterViewId: {
			AnalyticsHelper.trackGAEvent(new GAAnalytics(),new GAEvent(GAConstants.CATEGORY_ANA_SECONDARY_HEADER,GAConstants.ACTION_ANA_FILTER,GAConstants.LABEL_ANA_CLICK), context);

			if (intent != null) {
				Bundle bundle = new Bundle();
				// A string gradeId marks an intent that carries the ids as strings, which are
				// parsed to ints; Integer.parseInt throws if any of the four is missing or not
				// numeric. Otherwise the ids are read as int extras, defaulting to 0.
				if (intent.getExtras().getString("gradeId") != null) {
					MLog.e("DEBUG123-",
							"Filter is removed or not intent "
									+ intent.getExtras().getString("gradeId"));
					MLog.e("DEBUG123-",
							"Filter is removed or not intent "
									+ intent.getExtras().getString("boardId"));
					MLog.e("DEBUG123-",
							"Filter is removed or not intent "
									+ intent.getExtras().getString("subjectId"));
					MLog.e("DEBUG123-",
							"Filter is removed or not intent "
									+ intent.getExtras().getString("chapterId"));
					bundle.putInt("boardId",
							Integer.parseInt(intent.getExtras().getString(
									"boardId")));
					bundle.putInt("gradeId",
							Integer.parseInt(intent.getExtras().getString(
									"gradeId")));
					bundle.putInt("subjectId",
							Integer.parseInt(intent.getExtras().getString(
									"subjectId")));
					bundle.putInt("chapterId",
							Integer.parseInt(intent.getExtras().getString(
									"chapterId")));
					bundle.putBoolean(
							"AnAFilter", true);
				} else {
					MLog.e("DEBUG123-",
							"Filter is removed or not intent "
									+ intent.getIntExtra("boardId", 0));
					MLog.e("DEBUG123-",
							"Filter is removed or not intent "
									+ intent.getIntExtra("gradeId", 0));
					MLog.e("DEBUG123-",
							"Filter is removed or not intent "
									+ intent.getIntExtra("subjectId", 0));
					MLog.e("DEBUG123-",
							"Filter is removed or not intent "
									+ intent.getIntExtra("chapterId", 0));
					bundle.putInt("boardId",
							intent.getIntExtra("boardId", 0));
					bundle.putInt("gradeId",
							intent.getIntExtra("gradeId", 0));
					bundle.putInt("subjectId",
							intent.getIntExtra("subjectId", 0));
					bundle.putInt("chapterId",
							intent.getIntExtra("chapterId", 0));
					bundle.putBoolean(
							"AnAFilter", true);
				}
				CommonUtils.openActivity(context, null, FilterActivity.class,
						true, bundle, 1);
			} else {
				Bundle bundle = new Bundle();
				bundle.putBoolean("AnAFilter",
						true);
				CommonUtils.openActivity(context, null, FilterActivity.class,
						true, bundle, 1);
			}

		}
			break;

		default:
			break;
		}
	}

	/**
	 * Resets to a default screen, then applies the filter from data. The reset is picked in order:
	 * an ExpertAnswerAdapter on the list, the "myqanda" module or an "askvalue" status all call
	 * openQuestionDefaultValues; otherwise expertAnswerDefaultValues runs only when data has
	 * extras. The filter is then applied with page index and count 0.
	 */
	public void setFilteredOpenQuestions(Intent data, String qaStatusText,
			String status) {
		ArrayAdapter<AskandAnswerExpertQuestionList> adapter = null;
		// The cast assumes the list's adapter is wrapped in a HeaderViewListAdapter.
		if (expertAnswerList.getAdapter() != null) {
			adapter = (ArrayAdapter<AskandAnswerExpertQuestionList>) ((HeaderViewListAdapter) expertAnswerList
					.getAdapter()).getWrappedAdapter();
		}
		if (adapter != null && adapter instanceof ExpertAnswerAdapter) {
			openQuestionDefaultValues();
		} else {
			if ((moduleStatus != null && moduleStatus.equalsIgnoreCase("myqanda"))) {
				openQuestionDefaultValues();
			} else {
				if (qaStatusText != null
						&& qaStatusText.equalsIgnoreCase("askvalue")) {
					openQuestionDefaultValues();
				} else {
					if (data.getExtras() != null) {
						expertAnswerDefaultValues();
					}
				}
			}
		}
		setFilterData(0, 0, data, status);
	}

	/**
	 * Sets the open question state and reloads through setFragment(1), then updates the toolbar
	 * for the new position.
	 */
	public void openQuestionDefaultValues() {
		moduleStatus = "openQuestions";
		position = 1;
		setFragment(1);
		setActionBarRightViewVisibility();
	}

	/**
	 * Reloads through setFragment(0), which sets position to 0 before
	 * setActionBarRightViewVisibility reads it.
	 */
	public void expertAnswerDefaultValues() {
		moduleStatus = "expertAnawers";
		position = 3;
		setFragment(0);
		setActionBarRightViewVisibility();
	}

	/**
	 * Switches the list to filtered mode: position 4 routes load-more to filterUtils, and intent
	 * is kept for the filter button. The adapter on screen is captured only while
	 * filterParentAdapter is null, and only an ExpertAnswerAdapter or OpenQuestionListAdapter is
	 * kept. The FilterUtils returned by AnAUtils replaces any earlier one and is marked filtered
	 * so removeFilter will undo it.
	 */
	public void setFilterData(int pageIndex, int pageCount, Intent data,
			String status) {
		position = 4;
		intent = data;
		if (filterParentAdapter == null) {
			if (expertAnswerList.getAdapter() != null) {
				ArrayAdapter<AskandAnswerExpertQuestionList> abstractData = (ArrayAdapter<AskandAnswerExpertQuestionList>) ((HeaderViewListAdapter) expertAnswerList
						.getAdapter()).getWrappedAdapter();
				if (abstractData instanceof ExpertAnswerAdapter) {
					filterParentAdapter = (ExpertAnswerAdapter) abstractData;
				} else if (abstractData instanceof OpenQuestionListAdapter) {
					filterParentAdapter = (OpenQuestionListAdapter) abstractData;
				}
			}
		}
		if (moduleStatus != null) {
			if (!moduleStatus.equalsIgnoreCase("null")) {
			}
		}
		filterUtils = AnAUtils.setFilterData(pageIndex, pageCount, data,
				context, aQuery, moduleStatus,
				R.id.filterViewId, null, R.id.expertanswerlist,
				filterParentAdapter, status);
		filterUtils.setFiltered(true);
	}

	@Override
	public void onAPIResponse(AppData appData, String tag) {
		if (tag.equals("SAERCH")) {
			AskandAnswerInitData askandAnswerInitData = (AskandAnswerInitData) appData;
			handleSearchData(askandAnswerInitData);
		}else if (tag.equals("ASK_AND_ANSWER_RECOMMENDED_TAG")) {
			AskandAnswerInitData initData = (AskandAnswerInitData) appData;
			setRecommededQuestionList(initData);
		} else {
			AskandAnswerInitData initData = (AskandAnswerInitData) appData;
			setList(initData);
		}
	}

	/**
	 * Handles a recommended page much like setList, but builds an OpenQuestionListAdapter and uses
	 * IS_RECOMMENDED_FIRST_CALL. Later pages are appended into the askandAnswerInitData field set
	 * by the first page.
	 */
	public void setRecommededQuestionList(AskandAnswerInitData askandAnswerInitData) {
		ListView list = aQuery.id(R.id.expertanswerlist)
				.getListView();
		AnAUtils.listLoadMoreComplete(list);
		if (askandAnswerInitData == null) {
			if (CommonConstants.IS_RECOMMENDED_FIRST_CALL) {
				CommonConstants.IS_RECOMMENDED_FIRST_CALL = false;
				list.setAdapter(null);
			}
			CommonUtils.showToast(context,
					context.getResources().getString(R.string.NO_RESULT_FOUND));
		} else {
			Collections.sort((ArrayList<AskandAnswerExpertQuestionList>) askandAnswerInitData
					.getQuestionList());
			CommonUtils.setAdapterView(aQuery);

			AnalyticsHelper
					.trackGAEvent(
							new GAAnalytics(),
							new GAEvent(
									GAConstants.CATEGORY_ANA_OPEN_QUESTIONS,
									GAConstants.ACTION_ANA_FEED,
									GAConstants.LABEL_ANA_QUESTION), context);
			if (CommonConstants.IS_RECOMMENDED_FIRST_CALL) {
				CommonConstants.IS_RECOMMENDED_FIRST_CALL = false;
				// Read only from the first page; throws NumberFormatException on a non-numeric
				// total.
				totalQuestions = Integer.parseInt(askandAnswerInitData.getTOTALQUESTIONS());
				AnAUtils.setViewVisibility(aQuery,
						CommonConstants.ID_OPEN_QUESTIONS);
				this.askandAnswerInitData = askandAnswerInitData;
				OpenQuestionListAdapter adapter = new OpenQuestionListAdapter(
						context, R.layout.askandanswer_rowitem,
						askandAnswerInitData, list);
				list.setAdapter(adapter);
			} else {
				this.askandAnswerInitData.getQuestionList().addAll(askandAnswerInitData.getQuestionList());
				this.askandAnswerInitData.getUsersMap().putAll(askandAnswerInitData.getUsersMap());
				((ArrayAdapter<AskandAnswerExpertQuestionList>) ((HeaderViewListAdapter) list
						.getAdapter()).getWrappedAdapter())
						.notifyDataSetChanged();
			}
			((LoadMoreListView) list).onLoadMoreComplete();
			progressBar.setVisibility(View.GONE);
		}

	}

	/**
	 * Adds one inflated row per returned question to questionCustomListView. Nothing is added when
	 * the result is null, carries an error message or reports a total of "0" after trimming.
	 */
	private void handleSearchData(AskandAnswerInitData askandAnswerInitData) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (askandAnswerInitData != null
				&& askandAnswerInitData.getErrorMessage() == null) {
			if (askandAnswerInitData.getTOTALQUESTIONS().trim().equals("0")) {
				return;
			}
			for (int i = 0; i < askandAnswerInitData.getQuestionList().size(); i++) {
				View newLayout = inflater.inflate(
						R.layout.e_autosearch_question_item, null);
				ViewHolderQuestions viewData = new ViewHolderQuestions(newLayout);
				AskandAnswerExpertQuestionList questionData = askandAnswerInitData.getQuestionList().get(i);

				// Each case-insensitive match of query is wrapped in <b> tags that Html.fromHtml
				// renders bold; query is used as a regular expression, so characters such as ? or
				// ( in it act as regex syntax.
				String strdata = "what is newtons law???".replaceAll("(?i)" + query, "<b>" + query
						+ "</b>");
				viewData.tvQuestionText.setText(Html.fromHtml(strdata));
				viewData.tvQuestionText
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						});
				questionCustomListView.addView(newLayout);
			}
		}
	}

	/**
	 * Holds the question TextView of one inflated search row.
	 */
	private class ViewHolderQuestions {
		public TextView tvQuestionText;

		public ViewHolderQuestions(View qView) {
			tvQuestionText = (TextView) qView
					.findViewById(R.id.tvQuestionText);
		}
	}

	@Override
	public void onInternalServerError(String errorMessage, String tag) {
		progressBar.setVisibility(View.GONE);
		AnAUtils.listLoadMoreComplete(expertAnswerList);
		Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onAPIParsingException(JSONException e, String tag) {
		progressBar.setVisibility(View.GONE);
		AnAUtils.listLoadMoreComplete(expertAnswerList);
		Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();

	}

	@Override
	public void setanswerList(AskandAnswerInitData askandAnswerInitData) {
		
	}
}
