/*
 * Shows a chapter's NCERT questions one at a time in a non-swipeable pager, and lets the user flip
 * each page between its question and its solution HTML in a WebView. Page views are found by tag
 * ("mainview", "view" and "text" plus the pager position), so the host's adapter must tag them
 * that way before setQuestion or setSolution run. The solution button starts a two-stage flip:
 * animation1 shrinks the page, its end callback loads the question or the solution according to
 * isflipanimationON, and then animation2 expands the page and inverts that flag. The forward and
 * back arrows move within the current question page. At either end they move the activity's
 * spinner to the next or previous page and rebuild the pager. A solution with videos triggers a
 * fetch whose response replaces placeholders and reloads the solution.
 */
package com.quavodor.school.modules.content.controller.fragments;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.AnalyticsHelper;
import com.quavodor.school.application.analytics.GAAnalytics;
import com.quavodor.school.application.analytics.GAEvent;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.analytics.mnAnalytics.data.TrackingData;
import com.quavodor.school.application.constants.CommonConstants;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.common.FeatureTabViewCallbackHandler;
import com.quavodor.school.common.MLog;
import com.quavodor.school.common.SubjectDesignConstants;
import com.quavodor.school.common.WebAppInterface;
import com.quavodor.school.modules.content.controller.activities.NcertSolutionActivity;
import com.quavodor.school.modules.content.model.data.ChapterNcertSolution;
import com.quavodor.school.modules.content.model.data.NcertQuestion;
import com.quavodor.school.modules.content.model.data.NcertQuestionPage;
import com.quavodor.school.modules.content.model.data.VideoObj;
import com.quavodor.school.modules.content.model.manager.StudyModuleManager;
import com.quavodor.school.modules.content.model.parser.StudyModuleParser;
import com.quavodor.school.modules.content.widgets.NonSwipeableViewPager;
import com.quavodor.school.modules.mnOffline.utils.OfflineUtils;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.FileUtils;
import com.quavodor.school.utils.SharedPrefUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Works only inside NcertSolutionActivity, which the methods cast getActivity() to. onAttach also
 * requires the host to implement FragmentLesson.FragmentCallBackHandler. The fragment is its own
 * click, page-change, animation and API-response listener.
 */
public class FragmentNcertQuestion extends  Fragment implements View.OnClickListener,
        ViewPager.OnPageChangeListener, FeatureTabViewCallbackHandler, Animation.AnimationListener, OnAPIResponseListener {
	private View rootView;

	private LinearLayout lineDiv;
	/**
	 * Assigned in onAttach. onCreateView reads the subject id from it, so attachment must come
	 * before the view is built.
	 */
	FragmentLesson.FragmentCallBackHandler callBackHandler;

	/**
	 * Picks what onAnimationEnd loads at the middle of a flip: true loads the question, false the
	 * solution. It is inverted when the second half finishes, and forced to false before any
	 * navigation so that the next flip on the new page shows the solution.
	 */
	private boolean isflipanimationON;

	private Animation animation1;

	private Animation animation2;

	public NonSwipeableViewPager mPager;

	/**
	 * Position saved by flipAnimation so that onAnimationEnd can find and reload the same page
	 * view once the first half ends.
	 */
	private int currentposition;

	/**
	 * Position from onPageSelected, and the page the solution button flips. nextPageSetter resets
	 * it to 0, and previousPageSetter sets it to the pager's item after the reload.
	 */
	private int currentPage;

	private boolean changed = false;

	/**
	 * Last position seen in onPageScrolled or after a spinner page change. It is only written and
	 * logged here.
	 */
	public int updatedpage;

	// this is default flat occures first question selected
	public boolean isQuestion = true;

	// this is default flat occures first solution has not come so checkedSolution is false
	public boolean checkedSolution = false;

	public Button mSolution;

	private ImageButton mBack, mForward;

	public LinearLayout ncertparent;

	private String TAG = "NcertQuestionFragment";

	@Override
	public void updateFragmentView() {
		// Delegates straight to the handler captured in onAttach.
		callBackHandler.sendBackReturnIntent();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.f_ncertquestion, container, false);
		// Both halves of the flip report to this fragment, and onAnimationEnd tells them apart by
		// object identity.
		animation1 = AnimationUtils.loadAnimation(getActivity()
				.getApplicationContext(), R.anim.to_middle);
		animation1.setAnimationListener(this);
		animation2 = AnimationUtils.loadAnimation(getActivity()
				.getApplicationContext(), R.anim.from_middle);
		animation2.setAnimationListener(this);
		/**
		 * ncert parent contains ncert page & icon
		 */
		ncertparent = (LinearLayout) rootView.findViewById(R.id.f_ncertpage_parent);
		// Stores the view the field was just given, so that getNcertParent returns it.
		setUpNcertparent(ncertparent);
		lineDiv = (LinearLayout) rootView.findViewById(R.id.f_ncertpage_div_line);

		// A subject missing from the colour map falls back to the entry under key 0. That entry
		// must exist, or unboxing the null from get() throws.
		if(SubjectDesignConstants.SUBJECT_ID_COLOR_MAP.containsKey(callBackHandler.getSubjectId())){
			int color = SubjectDesignConstants.SUBJECT_ID_COLOR_MAP.get(callBackHandler.getSubjectId());
			lineDiv.setBackgroundColor(getResources().getColor(color));
		}else{
			int color = SubjectDesignConstants.SUBJECT_ID_COLOR_MAP.get(0);
			lineDiv.setBackgroundColor(getResources().getColor(color));
		}

		// importing Custom viewpager
		mPager = (NonSwipeableViewPager) rootView.findViewById(R.id.f_ncert_page_view_pager);
		// Disable swiping
		mPager.setPagingEnabled(false);
		// find View By Id Solution button
		mSolution = (Button) rootView.findViewById(R.id.f_ncertpage_view_solution_btn);
		// find View By Id Back button
		mBack = (ImageButton) rootView.findViewById(R.id.f_ncertpage_back_btn);
		// find View By Id Forward button
		mForward = (ImageButton) rootView
				.findViewById(R.id.f_ncertpage_forward_btn);
		CommonConstants.CURRENT_PAGE_CATEGORY currentPageType = SharedPrefUtils
				.getCurrentPageType();
		AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent(
				currentPageType.toString(), "Content_Page", "View_question"),
				getActivity());

		mSolution.setOnClickListener(this);
		mForward.setOnClickListener(this);
		mBack.setOnClickListener(this);
		// Listeners are wired before the activity builds its spinner, pager and drawer, so
		// page-change callbacks raised during that setup reach this fragment.
		mPager.setOnPageChangeListener(this);
		((NcertSolutionActivity) getActivity()).setUpIcsSpinner();
		((NcertSolutionActivity) getActivity()).updatePager();
		((NcertSolutionActivity) getActivity()).setUpDrawer();
		super.onCreateView(inflater, container, savedInstanceState);
		return rootView;

	}

	/**
	 * Starts the first half of the flip on the view tagged "mainview"+position and saves the
	 * position for onAnimationEnd. If no view has that tag, an error toast is shown and the
	 * activity closes.
	 */
	private void flipAnimation(int position) {

		View view = mPager.findViewWithTag("mainview" + position);
		MLog.e("DEBUG123-"+TAG, "flip animation position "+position);
		MLog.e("DEBUG123-"+TAG, "flip animation "+view);
		if (view != null) {
			// Drops any flip still running on this view before the new one starts.
			view.clearAnimation();

			view.setAnimation(animation1);
			view.startAnimation(animation1);
			this.currentposition = position;
		}else{
			Toast.makeText(getActivity(), "Sorry! Something went wrong. Please try again later.", Toast.LENGTH_LONG).show();
			getActivity().finish();
		}
	}

	@Override
	public void onResume() {
		
		MLog.e("DEBUG123-"+TAG, "set onresume ");
		super.onResume();
		
	}
	
	@Override
	public void onDestroyView() {
		
	
		MLog.e("DEBUG123-"+TAG, "set onresume ");
		super.onDestroyView();
	}

	/**
	 * Handles the three buttons. Every branch runs inside one try, so any failure, including a
	 * null from the activity's list or views, shows an error toast and finishes the activity.
	 */
	@Override
	public void onClick(View v) {
		try {			
			// With an empty question list, all three buttons do nothing.
			if (((NcertSolutionActivity) getActivity()).getList().size() == 0) {
				return;
			}
			if (v.equals(mSolution)) {

				// isQuestion true means the question is showing. This branch switches to the
				// solution and relabels the button to offer the question back.
				if (isQuestion) {
					mSolution.setText(getActivity().getResources().getString(
							R.string.question_text));
					// new Handler() binds to the main looper here, so the flip starts after this
					// click returns. setSolution loads the content at once while animation1 runs,
					// and onAnimationEnd loads it again at the midpoint.
					new Handler().post(new Runnable() {
						
						@Override
						public void run() {
							CommonConstants.CURRENT_PAGE_CATEGORY currentPageType = SharedPrefUtils
									.getCurrentPageType();
							AnalyticsHelper.trackGAEvent(new GAAnalytics(),
									new GAEvent(currentPageType.toString(), "Content_Page",
											"View_solution"), getActivity());
							flipAnimation(currentPage);
							setSolution(currentPage);
							
						}
					});
					// The flags change right away, before the posted flip runs, so a second tap
					// before then already takes the other branch.
					checkedSolution = true;
					isQuestion = false;
					MLog.e("DEBUG123-"+TAG, "set currenttitem" +mPager.getCurrentItem());
				} else {
					// The solution is showing: relabel the button and flip back to the question.
					mSolution.setText(getActivity().getResources().getString(
							R.string.solution_text));
					
					new Handler().post(new Runnable() {
						
						@Override
						public void run() {
							CommonConstants.CURRENT_PAGE_CATEGORY currentPageType = SharedPrefUtils
									.getCurrentPageType();
							AnalyticsHelper.trackGAEvent(new GAAnalytics(),
									new GAEvent(currentPageType.toString(), "Content_Page",
											"View_question"), getActivity());
							flipAnimation(currentPage);
							setQuestion(currentPage);
							
						}
					});
				
					
					checkedSolution = false;
					isQuestion = true;
				}
			} else if (v.equals(mForward)) {
				// Any arrow tap relabels the button to Solution, because the page it lands on
				// starts on its question.
				mSolution.setText(getActivity().getResources().getString(R.string.solution_text));
				// Not at the last item of this question page: restore the question on the item
				// being left, then scroll one item forward.
				if (mPager.getCurrentItem() != ((NcertSolutionActivity) getActivity()).getList().size()- 1) {
					isQuestion = true;
					CommonConstants.CURRENT_PAGE_CATEGORY currentPageType = SharedPrefUtils
							.getCurrentPageType();
					AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent(currentPageType.toString(), "Content_Page",
							"Arrow_Right"), getActivity());
					setQuestion(mPager.getCurrentItem());
					// Cleared so that a later flip on the new item loads the solution at its
					// midpoint.
					isflipanimationON = false;
					mPager.setCurrentItem(mPager.getCurrentItem() + 1, true);
					buttonDissable();
				} else if (mPager.getCurrentItem() + 1 == ((NcertSolutionActivity) getActivity()).getList().size()) {
					isflipanimationON = false;
					nextPageSetter();
					mBack.setEnabled(true);
					buttonDissable();
				}
			} else if (v.equals(mBack)) {
				mSolution.setText(getActivity().getResources().getString(R.string.solution_text));
				// Not on the first item: step back within the current page.
				if (mPager.getCurrentItem() != 0) {
					buttonDissable();
					isflipanimationON = false;
					isQuestion = true;

					// If the solution is showing, put the question back on the current item before
					// leaving it, so that it shows the question when revisited.
					if (checkedSolution) {
						int position = mPager.getCurrentItem();
						setQuestion(mPager.getCurrentItem());
						mPager.setCurrentItem(position - 1, true);
						mSolution.setTextColor(getResources().getColor(android.R.color.black));
						checkedSolution = false;
					} else {
						mPager.setCurrentItem(mPager.getCurrentItem() - 1, true);
					}
					CommonConstants.CURRENT_PAGE_CATEGORY currentPageType = SharedPrefUtils
							.getCurrentPageType();
					AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent(currentPageType.toString(), "Content_Page",
							"Arrow_Left"), getActivity());
				} else {
					// On the first item, move the spinner to the previous question page instead.
					isflipanimationON = false;
					previousPageSetter();
					buttonDissable();
				}

			}
		}
		catch(NullPointerException ne){
			Toast.makeText(getActivity(), "Sorry! Something went wrong. Please try again later.", Toast.LENGTH_LONG).show();
			getActivity().finish();
		}
		catch(Exception ex) {
			Toast.makeText(getActivity(), "Sorry! Something went wrong. Please try again later.", Toast.LENGTH_LONG).show();
			getActivity().finish();
		}
	}

	/**
	 * Moves the activity's spinner one entry forward unless its selected page number already
	 * equals the last page's number. It then has the activity rebuild the pager and restarts from
	 * the first question. Page numbers are compared as parsed integers, so a non-numeric page
	 * number throws NumberFormatException, which onClick catches.
	 */
	private void nextPageSetter() {
		List<NcertQuestionPage> page;
		ChapterNcertSolution Chaptersol = (ChapterNcertSolution) QuavodorApplication
				.getInstance().getContent();
		// Takes the page list from the application-wide content when the offline flag is set or
		// that content exists. Otherwise it uses the activity's solution object. The same choice
		// is repeated in previousPageSetter, isLastQuestion and isFirstquestion.
		if (OfflineUtils.isValidOfflineUser  || Chaptersol !=null) {
			page = Chaptersol.getQuestionPageList();

		}else{
			page = ((NcertSolutionActivity)getActivity()).getNcertSolutionObj().getQuestionPageList();
		}
		
		int spinnerselectedvalue = Integer.parseInt(((NcertQuestionPage) ((NcertSolutionActivity) getActivity()).mIcsSpinner
						.getSelectedItem()).getPageNo());
				int lastIndexauto = Integer.parseInt(page.get(page.size() - 1).getPageNo());

				// Equal means the last page is already selected, so nothing changes.
				if (spinnerselectedvalue == lastIndexauto) {

				} else {
					((NcertSolutionActivity) getActivity()).mIcsSpinner
							.setSelection(((NcertSolutionActivity) getActivity()).mIcsSpinner
									.getSelectedItemPosition() + 1, true);
					((NcertSolutionActivity) getActivity()).updatePager();
					updatedpage = mPager.getCurrentItem();
					// The new page is shown from its first item, so the solution button must
					// target position 0.
					currentPage = 0;
					// this is to start from first Question every time
					if (!isQuestion) {
						isQuestion = true;
						checkedSolution = false;
						mSolution.setTextColor(getResources().getColor(android.R.color.black));
					}
				}

	}

	/**
	 * Mirror of nextPageSetter, moving one spinner entry back. It stops when the first page's
	 * number is selected and rebuilds through updatePreviousPager.
	 */
	private void previousPageSetter() {
		List<NcertQuestionPage> page;
		ChapterNcertSolution Chaptersol = (ChapterNcertSolution) QuavodorApplication
				.getInstance().getContent();
		if (OfflineUtils.isValidOfflineUser  || Chaptersol !=null) {
			page = Chaptersol.getQuestionPageList();

		}else{
			page = ((NcertSolutionActivity)getActivity()).getNcertSolutionObj().getQuestionPageList();
		}
				int spinnerselectedvalue = Integer.parseInt(((NcertQuestionPage) ((NcertSolutionActivity) getActivity()).mIcsSpinner
						.getSelectedItem()).getPageNo());
				int firstIndexauto = Integer.parseInt(page.get(0).getPageNo());

				if (spinnerselectedvalue == firstIndexauto) {

				} else {

					MLog.e("DEBUG123-"+TAG, "list current item selected"+((NcertQuestionPage) ((NcertSolutionActivity) getActivity()).mIcsSpinner
							.getSelectedItem()).getPageNo());
					
					((NcertSolutionActivity) getActivity()).mIcsSpinner
							.setSelection(((NcertSolutionActivity) getActivity()).mIcsSpinner
									.getSelectedItemPosition() - 1, true);

					((NcertSolutionActivity) getActivity()).updatePreviousPager();
					MLog.e("DEBUG123-"+TAG, "back page selected current item"+mPager.getCurrentItem());
					updatedpage = mPager.getCurrentItem();
					// Unlike nextPageSetter, the flip target is whatever item the activity left
					// selected, not 0.
					currentPage = updatedpage;
					// this is to make isquestion true every time
					if (!isQuestion) {
						isQuestion = true;
						checkedSolution = false;
						mSolution.setTextColor(getResources().getColor(android.R.color.black));

					}
				}

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// If the host does not implement the callback interface, a ClassCastException is
			// rethrown with the activity's description in the message, so attaching fails at once.
			callBackHandler = (FragmentLesson.FragmentCallBackHandler) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement ChapterFragmentDataHandler");
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {

		// animation1 ends with the page shrunk to the middle, so the content is swapped while
		// hidden and animation2 starts on the same view. When animation2 ends, only the flag is
		// inverted. Trace from false: tap Solution, the midpoint loads the solution, and the flag
		// becomes true; tap Question, the midpoint loads the question, and the flag becomes false.
		if (animation == animation1) {

			if (isflipanimationON) {
				// To show Questions
				setQuestion(currentposition);

			} else {
				// To show Solution
				setSolution(currentposition);
			}
			View view = mPager.findViewWithTag("mainview"
					+ currentposition);
			// If no view carries the tag any more, the null pointer is caught, a toast is shown
			// and the activity ends.
			try {
				view.clearAnimation();

				view.setAnimation(animation2);
				view.startAnimation(animation2);
			}catch (NullPointerException ne) {
				Toast.makeText(getActivity(), "Sorry,Something technically wrong please try again",Toast.LENGTH_LONG).show();
				getActivity().finish();

			}

		} else {
			isflipanimationON = !isflipanimationON;
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

		MLog.e("DEBUG123-"+TAG, "selltelinge"+state);
		// When a drag starts, the item being left is reset to its question and the flip flag is
		// cleared.
		if (state == ViewPager.SCROLL_STATE_DRAGGING) {
			MLog.e("DEBUG123-"+TAG, "updatedpage"+updatedpage);
			isflipanimationON = false;
			setQuestion(mPager.getCurrentItem());
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		
		// This callback fires repeatedly while a scroll is in progress, and a Slide analytics
		// event is sent from each call.
		updatedpage = position;
		CommonConstants.CURRENT_PAGE_CATEGORY currentPageType = SharedPrefUtils
				.getCurrentPageType();
		AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent(
				currentPageType.toString(), "Content_Page", "Slide"),
				getActivity());
		// A zero offset means the pager has settled on position. The arrow states are refreshed,
		// and if a solution was showing, that item switches back to its question.
		if (positionOffset==0) {
			buttonDissable();
			if (checkedSolution) {
				mSolution.setTextColor(getResources().getColor(
						android.R.color.black));
				isQuestion = true;
				setQuestion(position);
				checkedSolution = false;
			}
		}
	}

	@Override
	public void onPageSelected(int position) {
		
		MLog.e("DEBUG123-"+TAG, "current pageselected"+position);
		currentPage = position;

	}

	/**
	 * Loads the solution HTML of item position into the WebView tagged "view"+position and
	 * relabels the TextView tagged "text"+position. A null from a missing view or list item
	 * finishes the activity, and any other exception closes it without a message.
	 */
	public void setSolution(int position) {
		try {

			List<NcertQuestion> list = ((NcertSolutionActivity) getActivity()).getList();
			WebView mSolView = (WebView) mPager.findViewWithTag("view" + position);
			TextView mSolslno = (TextView) mPager.findViewWithTag("text" + position);
			mSolslno.setTextSize(TypedValue.COMPLEX_UNIT_PX,getActivity().getResources().getDimension(R.dimen.webview_content_text_size));
			CommonUtils.setWebViewContentFontSize(mSolView.getSettings(),getActivity());
			mSolslno.setText("Solution" + ":");
			mSolView.getSettings().setJavaScriptEnabled(true);
			mSolView.getSettings().getLoadsImagesAutomatically();
			mSolView.getSettings().setDefaultTextEncodingName("utf-8");
			mSolView.getSettings().setUseWideViewPort(false);
			mSolView.getSettings().setLoadWithOverviewMode(true);
			mSolView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
			mSolView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			mSolView.getSettings().setEnableSmoothTransition(true);
			// Page scripts can call WebAppInterface through the global JavaScript object named
			// Android.
			mSolView.addJavascriptInterface(new WebAppInterface(getActivity()),"Android");

			// Math markup or a video flag sends the HTML through CommonUtils.getHashedHtml and
			// prefixes the MathJax file before loading. Plain HTML is loaded as is. For example,
			// "<p>x</p><math>…" takes the first branch even without a video.
			if ((list.get(position).getSolutionsHtml())
					.contains("<math")
					|| list.get(position).getHasVideo() == 1) {
				String sol = CommonUtils.getHashedHtml(true, list
						.get(position).getSolutionsHtml());
				sol = FileUtils.getMathJaxFile(getActivity()) + sol;
				mSolView.loadDataWithBaseURL(null, sol, "text/html","UTF-8",null);
			} else {
				String solHtml = list.get(position).getSolutionsHtml();
				mSolView.loadDataWithBaseURL(null, solHtml, "text/html", "UTF-8", null);
			}
			// A video solution first shows with its placeholders. If its videos were never
			// fetched, a progress dialog opens and a request tagged "get_videos" is sent.
			// onAPIResponse then reloads this solution with real URLs.
			NcertQuestion ncertQuestion = list.get(position);
			if (ncertQuestion.getHasVideo() == 1) {
				if (!ncertQuestion.isVideoFetched()) {
					((BaseActivity) getActivity())
							.showProgressDialog(getActivity());
					StudyModuleManager mStudyModuleManager = new StudyModuleManager(
							new StudyModuleParser(), this);
					mStudyModuleManager.fetchStudyContentVideos(
							ncertQuestion.getVideoIds(), "get_videos");
				}
			}
		}catch(NullPointerException npe){
			getActivity().finish();
			Toast.makeText(getActivity(), "Sorry,Something technically wrong please try again",Toast.LENGTH_LONG).show();
		}
		catch(Exception e){
			
			getActivity().finish();
		}
	}

	@Override
	public void onAPIResponse(AppData response, String tag) {
		// Ignored once the fragment is detached, because every step below needs the activity.
		if (getActivity() == null) {
			return;
		}
		((BaseActivity) getActivity()).hideProgressDialog();
		if (response != null && response.isSucceeded()) {
			// Dispatches on the tag's hash and then confirms with equals, so only the exact
			// "get_videos" tag reaches the video handling.
			switch (tag.hashCode()) {
			case 1264000097:// get_videos
				if (tag.equals("get_videos")
						&& response.getData() != null) {
					List<NcertQuestion> list = ((NcertSolutionActivity) getActivity())
							.getList();
					// The update applies to the pager's current item, not to the position that
					// started the request. It is skipped if the list is not longer than that
					// position.
					if (list != null && list.size() > mPager.getCurrentItem()) {
						Map<String, VideoObj> videosMap = (HashMap<String, VideoObj>) response
								.getData();
						String tempVideoId;
						NcertQuestion ncertQuestion = list
								.get(mPager.getCurrentItem());
						// replace each video placeholder in the solution with its url
						for (Map.Entry<String, VideoObj> entry : videosMap
								.entrySet()) {
							// For example, key 42 gives the placeholder [[VIDEO:42]], and every
							// occurrence is replaced by that video's URL. Keys with no placeholder
							// in the solution are ignored.
							tempVideoId = "[[VIDEO:" + entry.getKey() + "]]";
							if (ncertQuestion.getSolutionsHtml().contains(
									tempVideoId)) {
								ncertQuestion
										.setSolutionsHtml(ncertQuestion
												.getSolutionsHtml()
												.replace(
														tempVideoId,
														entry.getValue().getmVideoUrl()));
							}
						}
						// Marked before the reload, so the setSolution call does not request the
						// videos again and loop.
						ncertQuestion.setVideoFetched(true);
						setSolution(mPager.getCurrentItem());
					}
				}
				break;
			}
		}
	}

	@Override
	public void onInternalServerError(String errorMessage, String tag) {
		// On an error only the dialog is dismissed. The question keeps its placeholders with
		// videoFetched false, so the next setSolution on it fetches again.
		if (getActivity() == null) {
			return;
		}
		((BaseActivity) getActivity()).hideProgressDialog();
	}

	@Override
	public void onAPIParsingException(JSONException e, String tag) {
		// Same as a server error: the dialog closes and the question stays unfetched.
		if (getActivity() == null) {
			return;
		}
		((BaseActivity) getActivity()).hideProgressDialog();
	}

	/**
	 * Loads the question HTML of item position into its WebView, labels it "Q<number>:", and sends
	 * one VIEW_NCERT_SOLUTION internal tracking event. Every call sends one, including the resets
	 * done while navigating and scrolling.
	 */
	private void setQuestion(int position) {
		
		try{
			List<NcertQuestion> list = ((NcertSolutionActivity) getActivity())
					.getList();
			WebView mSolView = (WebView) mPager.findViewWithTag("view" + position);
			TextView mSolslno = (TextView) mPager.findViewWithTag("text" + position);
			mSolView.getSettings().setJavaScriptEnabled(true);
			mSolView.getSettings().setDefaultTextEncodingName("utf-8");
			mSolView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
			mSolView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			mSolView.getSettings().setEnableSmoothTransition(true);
			mSolslno.setText("Q" + list.get(position).getQuesNo() + ":");
			mSolslno.setTextSize(TypedValue.COMPLEX_UNIT_PX,getActivity().getResources().getDimension(R.dimen.webview_content_text_size));
			CommonUtils.setWebViewContentFontSize(mSolView.getSettings(),getActivity());
			if (list.get(position).getQuesHtml().contains("<math")) {
				try {
					String wolfram_query = URLEncoder.encode(list.get(position).getQuesHtml(),"utf-8");
					wolfram_query = wolfram_query.replaceAll("\\+", " ");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// A math question is wrapped: the activity's MathJax prefix goes before it, and
				// closing div, body and html tags go after it, so the prefix must open that div.
				mSolView.loadDataWithBaseURL(null, ((NcertSolutionActivity) getActivity()).getMathJx()
								+list.get(position).getQuesHtml()
								+ "</div></body></html>", "text/html", "UTF-8", null);
			} else {
				mSolView.loadDataWithBaseURL(null, list.get(position).getQuesHtml(), "text/html", "UTF-8", null);
			}


			TrackingData trackingData = InternalTrackingManager.getInstance()
					.getOTypeSpecificTrackingInstance(
							"VIEW_NCERT_SOLUTION");

		// Subject, textbook, chapter and page number are added only when the host is an
		// NcertSolutionActivity. The question id and number are always set.
		if (getActivity() != null
				&& getActivity() instanceof NcertSolutionActivity) {
			NcertSolutionActivity activity = ((NcertSolutionActivity) getActivity());
			trackingData.setSubjectId(activity.getSubjectId())
					.setTextBookId(activity.getmTextbookId())
					.setChapterId(activity.getmChapterId());
			trackingData.setQuestionPageNumber(activity.getPageNo());

		}
		NcertQuestion ncertQuestion = list.get(position);

		trackingData.setQuestionId(ncertQuestion.getQuesId());
		trackingData.setQuestionNumber(ncertQuestion.getQuesNo());
		InternalTrackingManager.getInstance().sendInternalTracking(
				trackingData);
		}catch(NullPointerException npe){
			Toast.makeText(getActivity(), "Sorry,Something technically wrong please try again",Toast.LENGTH_LONG).show();
			getActivity().finish();
			npe.printStackTrace();
		}
	}

	/**
	 * Check if it is last pager in textbook
	 * @return
	 */
	private boolean isLastQuestion(){
		// True only when the spinner shows the chapter's last page and the pager is on that page's
		// last item. If reading the page numbers throws, both values stay 0 and compare equal, so
		// the pager position alone decides.
		List<NcertQuestionPage> page;
		int spinnerSelectedPagevalue=0;
		int lastIndexPage=0;
		try{
			MLog.e("DEBUG123-"+TAG, "get list Activity in start"+((NcertSolutionActivity) getActivity()).getList());
			ChapterNcertSolution Chaptersol = (ChapterNcertSolution) QuavodorApplication
					.getInstance().getContent();
			if (OfflineUtils.isValidOfflineUser  || Chaptersol !=null) {
				page = Chaptersol.getQuestionPageList();

			}else{
				page = ((NcertSolutionActivity)getActivity()).getNcertSolutionObj().getQuestionPageList();
			}
			spinnerSelectedPagevalue = Integer.parseInt(
					(((NcertQuestionPage) ((NcertSolutionActivity) getActivity()).mIcsSpinner
							.getSelectedItem()).getPageNo()));
			lastIndexPage = Integer.parseInt(page.get(page.size() - 1).getPageNo());
		}
		catch(NullPointerException npe){
			Toast.makeText(getActivity(), "Sorry,Something technically wrong please try again",Toast.LENGTH_LONG).show();
			getActivity().finish();
		}
		catch(Exception e){
		}
		if (spinnerSelectedPagevalue != lastIndexPage)
			return false;
		else {MLog.e("DEBUG123-"+TAG, "get list Activity"+((NcertSolutionActivity) getActivity()).getList());
			return mPager.getCurrentItem() == ((NcertSolutionActivity) getActivity()).getList().size() - 1;
		}
	
	}
	/**
	 * Check if it is first pager in textbook
	 * @return
	 */
	private boolean isFirstquestion() {
		// Counterpart of isLastQuestion: true only when the first page is selected and the pager
		// is on item 0, with the same fallback to 0 on failure.
		List<NcertQuestionPage> page;
		int spinnerSelectedPagevalue1=0;
		int firstIndexPage=0;
		try{
			ChapterNcertSolution Chaptersol = (ChapterNcertSolution) QuavodorApplication
					.getInstance().getContent();
			if (OfflineUtils.isValidOfflineUser  || Chaptersol !=null) {
				page = Chaptersol.getQuestionPageList();

			}else{
				page = ((NcertSolutionActivity)getActivity()).getNcertSolutionObj().getQuestionPageList();
			}
			spinnerSelectedPagevalue1 = Integer.parseInt(
					(((NcertQuestionPage) ((NcertSolutionActivity) getActivity()).mIcsSpinner
							.getSelectedItem()).getPageNo()));
			firstIndexPage = Integer.parseInt(page.get(0).getPageNo());
		}
		catch(NullPointerException ne){
			Toast.makeText(getActivity(), "Sorry,Something technically wrong please try again",Toast.LENGTH_LONG).show();
			getActivity().finish();
		}
		catch(Exception e){
		}
		if (spinnerSelectedPagevalue1 != firstIndexPage)
			return false;
		else {
			return mPager.getCurrentItem() == 0;
		}

	}
	/**
	 * Enable or disable the navigation buttons
	 */
	public void buttonDissable() {

			// View.setAlpha needs API 11, so below Honeycomb the arrows are never updated here.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
               
				// The four checks cover each first/last combination, and each one re-reads the
				// spinner and page list. For example, a single page holding one question makes
				// both checks true, so both arrows are dimmed to 0.3 and disabled.
				if (isLastQuestion() && isFirstquestion()) {
					mForward.setAlpha(0.3f);
					mForward.setEnabled(false);
					mBack.setAlpha(0.3f);
					mBack.setEnabled(false);
				}
				if (isFirstquestion() && !isLastQuestion()) {
					mBack.setAlpha(0.3f);
					mBack.setEnabled(false);
					mForward.setEnabled(true);
					mForward.setAlpha(1.0f);
				}

				if (!isFirstquestion() && isLastQuestion()) {
					mBack.setAlpha(1.0f);
					mBack.setEnabled(true);
					mForward.setEnabled(false);
					mForward.setAlpha(0.3f);
				}
				if ((!isFirstquestion()) && (!isLastQuestion())) {
					mBack.setAlpha(1.0f);
					mBack.setEnabled(true);
					mForward.setEnabled(true);
					mForward.setAlpha(1.0f);
				}
            }
}

	/* Resets the question/solution flags, the solution button colour
	 * and the navigation buttons
	 */
	public void drawerReset() {
	
		// Puts the fragment into the same state as after arrow navigation: the next flip shows the
		// solution, and the arrows are recomputed.
		checkedSolution = false;
		isflipanimationON = false;
		isQuestion = true;
		mSolution.setTextColor(getResources().getColor(
				android.R.color.black));
		buttonDissable();

	}

	public void setUpNcertparent(LinearLayout view) {
		// Keeps the parent layout of the page and icon. onCreateView passes in the view it just
		// looked up.
		ncertparent = view;
	}

	public LinearLayout getNcertParent() {
		return ncertparent;
	}

}
