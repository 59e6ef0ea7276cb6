/*
 * Pages through the solutions for one textbook page inside TextBookSolutionActivity, one question
 * per position of a non-swipeable pager, with back and forward buttons. The activity owns the
 * question list, the page spinner and the pager refresh. This fragment reads them on every click
 * and, at either end of the list, moves the spinner to the neighbouring textbook page and asks the
 * activity to rebuild the pager. setSolution sets up the WebView for a position and loads its
 * HTML. If the question has videos not yet fetched, it starts a request, and onAPIResponse writes
 * the video URLs into the HTML and reloads the current item. Button state is worked out again in
 * buttonDissable after each click and each settled scroll.
 */
package com.quavodor.school.modules.content.controller.fragments;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.AnalyticsHelper;
import com.quavodor.school.application.analytics.GAAnalytics;
import com.quavodor.school.application.analytics.GAEvent;
import com.quavodor.school.application.constants.CommonConstants;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.common.FeatureTabViewCallbackHandler;
import com.quavodor.school.common.MLog;
import com.quavodor.school.common.SubjectDesignConstants;
import com.quavodor.school.common.WebAppInterface;
import com.quavodor.school.modules.account.model.data.TextbookData;
import com.quavodor.school.modules.content.controller.activities.NcertSolutionActivity;
import com.quavodor.school.modules.content.controller.activities.TextBookSolutionActivity;
import com.quavodor.school.modules.content.model.data.ChapterNcertSolution;
import com.quavodor.school.modules.content.model.data.NcertQuestion;
import com.quavodor.school.modules.content.model.data.NcertQuestionPage;
import com.quavodor.school.modules.content.model.data.VideoObj;
import com.quavodor.school.modules.content.model.manager.StudyModuleManager;
import com.quavodor.school.modules.content.model.parser.StudyModuleParser;
import com.quavodor.school.modules.content.widgets.NonSwipeableViewPager;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.FileUtils;
import com.quavodor.school.utils.SharedPrefUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * The casts of getActivity() to TextBookSolutionActivity throughout assume this fragment is hosted
 * by that activity, and onAttach also requires a FragmentLesson.FragmentCallBackHandler.
 */
public class FragmentTextBookSolution extends Fragment implements View.OnClickListener, ViewPager.OnPageChangeListener,
        FeatureTabViewCallbackHandler, OnAPIResponseListener {

    private View rootView;
    /**
     * Last pager position seen by onPageScrolled, also refreshed after each switch of textbook
     * page.
     */
    public int updatedpage;
    private boolean changed = false;
    private String TAG = "NcertQuestionFragment";
    FragmentLesson.FragmentCallBackHandler fragmentCallBackHandler;
    public Button mSolution;
    private ImageButton mBack;
    private ImageButton mForward;
    public NonSwipeableViewPager mPager;
    public LinearLayout ncertparent;
    private int currentposition;
    private RelativeLayout lineDiv;
    private TextView bookName;
    /**
     * Pager position from onPageSelected; reset to 0 after moving forward a page and set to the
     * pager's item after moving back.
     */
    private int currentPage;

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.f_textbooksolution, container, false);
        ncertparent = (LinearLayout) rootView.findViewById(R.id.f_textbookpage_parent);

        lineDiv = (RelativeLayout) rootView.findViewById(R.id.f_textbookpage_div_line);
        // The divider takes the colour mapped to the activity's subject id; ids missing from the
        // map use the colour stored under key 0.
        if (SubjectDesignConstants.SUBJECT_ID_COLOR_MAP.containsKey(((TextBookSolutionActivity) getActivity()).mSubjectId)) {
            lineDiv.setBackgroundColor(getResources().getColor(SubjectDesignConstants.SUBJECT_ID_COLOR_MAP.get(((TextBookSolutionActivity) getActivity()).mSubjectId)));
        } else
            lineDiv.setBackgroundColor(getResources().getColor(SubjectDesignConstants.SUBJECT_ID_COLOR_MAP.get(0)));

        bookName = (TextView) rootView.findViewById(R.id.f_textbookpage_name);
        // getExtras() is dereferenced directly, so the launching intent must carry extras; the
        // book name is only set when the textbook and its name are present.
        TextbookData textbookData = (TextbookData) getActivity().getIntent().getExtras().getSerializable("passedTextbook");
        if (textbookData != null && textbookData.getName() != null)
            bookName.setText(textbookData.getName());


        mPager = (NonSwipeableViewPager) rootView.findViewById(R.id.f_textbook_page_view_pager);
        // Paging is switched off on the pager; question changes are driven by setCurrentItem calls
        // in onClick.
        mPager.setPagingEnabled(false);
        mSolution = (Button) rootView.findViewById(R.id.f_textbookpage_view_solution_btn);
        mBack = (ImageButton) rootView.findViewById(R.id.f_textbookpage_back_btn);
        mForward = (ImageButton) rootView.findViewById(R.id.f_textbookpage_forward_btn);


        // Logs a view event whose category is the page type currently held in shared preferences.
        CommonConstants.CURRENT_PAGE_CATEGORY curPage = SharedPrefUtils.getCurrentPageType();
        AnalyticsHelper
                .trackGAEvent(new GAAnalytics(),
                        new GAEvent(curPage
                                .toString(),
                                "Content_Page",
                                "View_question"),
                        getActivity());

        mSolution.setOnClickListener(this);
        mForward.setOnClickListener(this);
        mBack.setOnClickListener(this);
        // These views and the public fields are assigned before the activity's spinner, pager and
        // drawer setup below runs, so the activity can use them.
        mPager.setOnPageChangeListener(this);
        ((TextBookSolutionActivity) getActivity()).setUpSpinner();
        ((TextBookSolutionActivity) getActivity()).updatePager();
        ((TextBookSolutionActivity) getActivity()).setUpDrawer();
        super.onCreateView(inflater, container, savedInstanceState);

        return rootView;
    }

    public void onResume() {
        MLog.e("DEBUG123-" + TAG, "set onresume ");
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        MLog.e("DEBUG123-" + TAG, "set onresume ");
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {

        try {
            // An empty question list makes every button a no-op; any exception in the handling
            // shows a toast and closes the activity.
            if (((TextBookSolutionActivity) getActivity()).getList().size() != 0) {
                if (v.equals(mSolution)) {
                    getActivity().finish();
                } else if (v.equals(mForward)) {

                    // Forward moves one item within the current page; on the last item it moves to
                    // the next textbook page instead.
                    if (mPager.getCurrentItem() != ((TextBookSolutionActivity) getActivity()).getList().size() - 1) {
                        mPager.setCurrentItem(mPager.getCurrentItem() + 1, true);
                        buttonDissable();
                    } else {
                        // Reached only when the current item is the last one, so this holds: with
                        // 5 questions, item 4 gives 4 + 1 == 5.
                        if (mPager.getCurrentItem() + 1 == ((TextBookSolutionActivity) getActivity()).getList().size()) {
                            nextPageSetter();
                            // Back is enabled before buttonDissable works out both buttons again
                            // for the new page.
                            mBack.setEnabled(true);
                            buttonDissable();
                        }
                    }
                } else if (v.equals(mBack)) {
                    if (mPager.getCurrentItem() != 0) {
                        // Buttons are also worked out again by onPageScrolled once the scroll
                        // settles at offset 0.
                        buttonDissable();
                        mPager.setCurrentItem(mPager.getCurrentItem() - 1, true);
                    } else {
                        // On item 0 the previous textbook page is loaded, if there is one.
                        previousPageSetter();
                        buttonDissable();
                    }
                }
            }
        } catch (NullPointerException e) {
            Toast.makeText(getActivity(), "Sorry! Something went wrong. Please try again later.", Toast.LENGTH_LONG).show();
            getActivity().finish();
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Sorry! Something went wrong. Please try again later.", Toast.LENGTH_LONG).show();
            getActivity().finish();
        }

    }

    /**
     * page setter for the showing the next page Show the data of next page data
     */
    private void nextPageSetter() {
        // The application's stored content is preferred; the activity's solution object is used
        // only when that is null.
        ChapterNcertSolution tempchapterNcertSolution = (ChapterNcertSolution) QuavodorApplication.getInstance().getContent();
        if (tempchapterNcertSolution == null) {
            tempchapterNcertSolution = ((TextBookSolutionActivity) getActivity()).getNcertSolutionObj();
        }

        List<NcertQuestionPage> questionPageList = tempchapterNcertSolution.getQuestionPageList();

        // Pages are matched by page number, ignoring case. On the last page nothing happens;
        // otherwise the spinner moves one position forward and the activity refills the pager. For
        // example, with pages "12", "13", "14" and "13" selected, the spinner moves to "14".
        if (!((NcertQuestionPage) ((TextBookSolutionActivity)
                getActivity()).mIcsSpinner.getSelectedItem()).getPageNo().equalsIgnoreCase(questionPageList.get(questionPageList.size() - 1).getPageNo())) {
            ((TextBookSolutionActivity) getActivity()).mIcsSpinner.setSelection(((TextBookSolutionActivity)
                    getActivity()).mIcsSpinner.getSelectedItemPosition() + 1, true);
            ((TextBookSolutionActivity) getActivity()).updatePager();
            // Read after updatePager so it reflects the pager as the activity rebuilt it.
            updatedpage = mPager.getCurrentItem();
            currentPage = 0;

        }
    }

    /**
     * this method is used for getting the previous page Show the data of privious page data
     */
    private void previousPageSetter() {

        // Mirror of nextPageSetter: the same content fallback, but it stops at the first page and
        // uses updatePreviousPager.
        ChapterNcertSolution tempchapterNcertSolution = (ChapterNcertSolution) QuavodorApplication.getInstance().getContent();
        if (tempchapterNcertSolution == null) {
            tempchapterNcertSolution = ((TextBookSolutionActivity) getActivity()).getNcertSolutionObj();
        }

        List<NcertQuestionPage> questionPageList = tempchapterNcertSolution.getQuestionPageList();

        if (!((NcertQuestionPage) ((TextBookSolutionActivity)
                getActivity()).mIcsSpinner.getSelectedItem()).getPageNo().equalsIgnoreCase(questionPageList.get(0).getPageNo())) {
            MLog.e("DEBUG123-" + TAG, "list current item selected" + ((NcertQuestionPage) ((TextBookSolutionActivity)
                    getActivity()).mIcsSpinner.getSelectedItem()).getPageNo());
            ((TextBookSolutionActivity) getActivity()).mIcsSpinner.setSelection(((TextBookSolutionActivity)
                    getActivity()).mIcsSpinner.getSelectedItemPosition() - 1, true);
            ((TextBookSolutionActivity) getActivity()).updatePreviousPager();
            MLog.e("DEBUG123-" + TAG, "back page selected current item" + mPager.getCurrentItem());
            updatedpage = mPager.getCurrentItem();
            // Unlike the forward case, currentPage follows the pager item the activity chose after
            // loading the earlier page.
            currentPage = updatedpage;

        }
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Kept for updateFragmentView; an activity without
            // FragmentLesson.FragmentCallBackHandler makes attach fail with ClassCastException.
            fragmentCallBackHandler = (FragmentLesson.FragmentCallBackHandler) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement ChapterFragmentDataHandler");
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        MLog.e("DEBUG123-" + TAG, "selltelinge" + state);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Records the position on every scroll callback; offset 0 means the pager has settled, so
        // the buttons are worked out again.
        updatedpage = position;
        SharedPrefUtils.getCurrentPageType();
        if (positionOffset == 0) {
            buttonDissable();
        }
    }

    @Override
    public void onPageSelected(int pageNumber) {
        MLog.e("DEBUG123-" + TAG, "current pageselected" + pageNumber);
        currentPage = pageNumber;

    }

    @Override
    public void updateFragmentView() {
        // Forwards to the hosting activity, which sends its return intent.
        fragmentCallBackHandler.sendBackReturnIntent();

    }

    public void setSolution(int i) {
        try {
            // The views for position i are found by the tags "view" + i and "text" + i inside the
            // pager. If that page's views aren't built, a lookup returns null and the
            // NullPointerException branch closes the activity.
            List<NcertQuestion> mList = ((TextBookSolutionActivity) getActivity()).getList();
            WebView vp = (WebView) mPager.findViewWithTag("view" + i);
            vp.clearCache(true);
            // JavaScript is enabled and the "Android" interface exposes WebAppInterface to the
            // loaded page; caching is off so each load uses the current HTML.
            vp.getSettings().setJavaScriptEnabled(true);
            vp.getSettings().setDefaultTextEncodingName("utf-8");
            vp.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            vp.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            vp.getSettings().getLoadsImagesAutomatically();
            vp.getSettings().setUseWideViewPort(false);
            vp.getSettings().setLoadWithOverviewMode(true);
            vp.addJavascriptInterface(new WebAppInterface(getActivity()), "Android");
            TextView tv = (TextView) mPager.findViewWithTag("text" + i);

            tv.setText("Solution:");

            // HTML containing "<math", or any question with videos, is passed through
            // getHashedHtml and prefixed with the MathJax file content. Other HTML loads as it is;
            // for example "<p>x = 2</p>" takes the plain branch.
            if (mList.get(i).getSolutionsHtml().contains("<math") || mList.get(i).getHasVideo() == 1) {

                String content = mList.get(i).getSolutionsHtml();
                String updatedHTML = CommonUtils.getHashedHtml(true, content);
                vp.loadDataWithBaseURL(null, FileUtils.getMathJaxFile(getActivity()) + updatedHTML, "text/html", "UTF-8", null);
            } else {
                vp.loadDataWithBaseURL(null, mList.get(i).getSolutionsHtml(), "text/html", "UTF-8", null);
            }
            vp.invalidate();

            NcertQuestion question = mList.get(i);
            // Videos are fetched only once per question. The fetched flag is set in onAPIResponse
            // on every successful response, even one that matches no placeholder.
            if (question.getHasVideo() == 1 && !question.isVideoFetched()) {
                ((BaseActivity) getActivity()).showProgressDialog(getActivity());
                // This fragment is the listener, and the "get_videos" tag routes the reply to
                // onAPIResponse. The progress dialog is hidden by each of the three callbacks.
                StudyModuleManager studyModuleManager = new StudyModuleManager(new StudyModuleParser(), this);
                studyModuleManager.fetchStudyContentVideos(question.getVideoIds(), "get_videos");
            }
        } catch (NullPointerException e) {
            // A NullPointerException closes the activity and shows a toast; any other exception
            // closes it silently.
            getActivity().finish();
            Toast.makeText(getActivity(), "Sorry! Something went wrong. Please try again later.", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            getActivity().finish();
        }
    }

    @Override
    public void onAPIResponse(AppData data, String requestTag) {
        // Replies arriving after detach are dropped, since the activity is needed for the dialog
        // and the list.
        if (getActivity() == null)
            return;
        ((BaseActivity) getActivity()).hideProgressDialog();
        boolean status = false;
        // Failed or null replies only hide the dialog, so the video flag stays unset and the next
        // setSolution for that question asks again.
        if (data != null && data.isSucceeded()) {
            status = true;
        }
        if (status) {
            switch (requestTag) {
                case "get_videos": {
                    if (data.getData() == null)
                        return;

                    List<NcertQuestion> mNcertQuestionList = ((TextBookSolutionActivity) getActivity()).getList();
                    // Guards the list lookup: with 3 questions and current item 3, the reply is
                    // ignored.
                    if (mNcertQuestionList == null || mNcertQuestionList.size() <= mPager.getCurrentItem()) {
                        return;
                    }

                    // Unchecked cast: the parser must return video ids mapped to VideoObj. The
                    // URLs go into the question at the pager's current item when the reply
                    // arrives.
                    HashMap<String, VideoObj> videos = (HashMap<String, VideoObj>) data.getData();
                    NcertQuestion question = mNcertQuestionList.get(mPager.getCurrentItem());
                    // replace each video placeholder in the solution with its fetched URL
                    for (Map.Entry<String, VideoObj> entry : videos.entrySet()) {
                        // For example, key "42" builds "[[VIDEO:42]]", and every occurrence is
                        // replaced by that video's URL.
                        String mKey = "[[VIDEO:" + entry.getKey() + "]]";
                        if (question.getSolutionsHtml().contains(mKey)) {
                            question.setSolutionsHtml(question.getSolutionsHtml().replace(mKey, entry.getValue().getmVideoUrl()));
                        }
                    }
                    question.setVideoFetched(true);
                    // Reloads the current item with the new HTML; the flag set just above keeps
                    // setSolution from starting another fetch.
                    setSolution(mPager.getCurrentItem());
                    break;
                }
            }
        }
    }

    @Override
    public void onInternalServerError(String msg, String requestTag) {
        // Only the dialog is hidden; the fetched flag stays unset, so the videos are requested
        // again on the next load.
        if (getActivity() == null)
            return;
        ((BaseActivity) getActivity()).hideProgressDialog();
    }

    @Override
    public void onAPIParsingException(JSONException e, String requestTag) {
        if (getActivity() == null)
            return;
        ((BaseActivity) getActivity()).hideProgressDialog();
    }

    /**
     * checks whether the user is on the last question of the last page
     *
     * @return boolean true of false
     */
    private boolean isLastQuestion() {
        // True only when the spinner shows the last textbook page and the pager is on the last
        // question of the list. The defaults give the comparison values even if the lookup throws,
        // after which the activity is already closing.
        String lastPageNo = "";
        String currentPageNo = "";
        try {
            ChapterNcertSolution tempchapterNcertSolution = (ChapterNcertSolution) QuavodorApplication.getInstance().getContent();
            if (tempchapterNcertSolution == null) {
                tempchapterNcertSolution = ((TextBookSolutionActivity) getActivity()).getNcertSolutionObj();
            }
            List<NcertQuestionPage> questionPageList = tempchapterNcertSolution.getQuestionPageList();
            currentPageNo = ((NcertQuestionPage) ((TextBookSolutionActivity) getActivity()).mIcsSpinner.getSelectedItem()).getPageNo();
            lastPageNo = questionPageList.get(questionPageList.size() - 1).getPageNo();
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Sorry! Something went wrong. Please try again later.", Toast.LENGTH_LONG).show();
            getActivity().finish();
        }
        if (currentPageNo.equalsIgnoreCase(lastPageNo)) {
            MLog.e("DEBUG123-" + TAG, "get list Activity" + ((TextBookSolutionActivity) getActivity()).getList());
            return (mPager.getCurrentItem() == ((TextBookSolutionActivity) getActivity()).getList().size() - 1) ? true : false;
        }
        return false;
    }

    /**
     * checks whether the user is on the first question of the first page
     *
     * @return boolean true of false
     */
    private boolean isFirstquestion() {
        // Only NullPointerException is caught here; other exceptions reach the caller, and onClick
        // turns them into a toast and finish.
        String firstPageNo = "";
        String currentPageNo = "";
        try {
            ChapterNcertSolution tempchapterNcertSolution = (ChapterNcertSolution) QuavodorApplication.getInstance().getContent();
            if (tempchapterNcertSolution == null) {
                tempchapterNcertSolution = ((TextBookSolutionActivity) getActivity()).getNcertSolutionObj();
            }
            List<NcertQuestionPage> questionPageList = tempchapterNcertSolution.getQuestionPageList();
            currentPageNo = ((NcertQuestionPage) ((TextBookSolutionActivity) getActivity()).mIcsSpinner.getSelectedItem()).getPageNo();
            firstPageNo = questionPageList.get(0).getPageNo();
        } catch (NullPointerException e) {
            Toast.makeText(getActivity(), "Sorry! Something went wrong. Please try again later.", Toast.LENGTH_LONG).show();
            getActivity().finish();
        }
        if (currentPageNo.equalsIgnoreCase(firstPageNo)) {
            // True only on the first textbook page with the pager at item 0.
            return (mPager.getCurrentItem() == 0) ? true : false;
        }
        return false;
    }

    /**
     * dims and disables the back/forward buttons at the first and last question
     */
    public void buttonDissable() {
        // setAlpha needs API 11. The four checks below cover every combination of first and last,
        // so exactly one branch applies. A dimmed button has alpha 0.3 and is disabled. For
        // example, item 0 of 3 on the first page disables back and enables forward, while a single
        // question on the only page disables both.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            if (isLastQuestion() && isFirstquestion()) {
                mForward.setAlpha(.3f);
                mForward.setEnabled(false);
                mBack.setAlpha(.3f);
                mBack.setEnabled(false);
            }
            if (isFirstquestion() && !isLastQuestion()) {
                mBack.setAlpha(.3f);
                mBack.setEnabled(false);
                mForward.setEnabled(true);
                mForward.setAlpha(1f);
            }
            if (!isFirstquestion() && isLastQuestion()) {
                mBack.setAlpha(1f);
                mBack.setEnabled(true);
                mForward.setEnabled(false);
                mForward.setAlpha(.3f);
            }
            if (!isFirstquestion() && !isLastQuestion()) {
                mBack.setAlpha(1f);
                mBack.setEnabled(true);
                mForward.setEnabled(true);
                mForward.setAlpha(1f);
            }
        }
    }

    public void drawerReset() {
        // Public way to work out the button state again; it simply calls buttonDissable.
        buttonDissable();
    }

}
