/*
 * Shows one lesson of a chapter's study material in a web view inside StudyMaterialActivity and
 * moves through the lessons in order. Choosing a lesson sets currentLessonPosition. If the lesson
 * lists video ids, the video links are fetched first, then the topic test. onAPIResponse chains
 * these calls by tag and ends in updateFragView, which writes the lesson HTML into the web view.
 * When the page finishes, pageLoaded sets the next-lesson and test buttons and hides the host's
 * progress bar. Time spent and progress go to the server through StudyModuleManager, gated by the
 * status LessonProgressDao returns for the lesson.
 */
package com.quavodor.school.modules.content.controller.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.AnalyticsHelper;
import com.quavodor.school.application.analytics.GAAnalytics;
import com.quavodor.school.application.analytics.GAEvent;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.analytics.mnAnalytics.data.TrackingData;
import com.quavodor.school.application.constants.CommonConstants;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.common.FeatureTabViewCallbackHandler;
import com.quavodor.school.common.MLog;
import com.quavodor.school.common.OnPageLoaded;
import com.quavodor.school.common.SubjectDesignConstants;
import com.quavodor.school.common.WebAppInterface;
import com.quavodor.school.db.LessonProgressDao;
import com.quavodor.school.modules.account.model.data.SubjectData;
import com.quavodor.school.modules.account.model.data.TextbookData;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.content.controller.activities.StudyMaterialActivity;
import com.quavodor.school.modules.content.controller.activities.TopicTestActivity;
import com.quavodor.school.modules.content.model.data.ChapterStudyMaterial;
import com.quavodor.school.modules.content.model.data.Lesson;
import com.quavodor.school.modules.content.model.data.McQuestion;
import com.quavodor.school.modules.content.model.data.VideoObj;
import com.quavodor.school.modules.content.model.manager.StudyModuleManager;
import com.quavodor.school.modules.content.model.parser.StudyModuleParser;
import com.quavodor.school.modules.mnOffline.utils.OfflineUtils;
import com.quavodor.school.modules.user.util.HelpWebView;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.SharedPrefUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * The host has to be a StudyMaterialActivity, because many methods cast getActivity() to it to
 * reach its progress bar, drawer and ids. The fragment is also the listener for every
 * StudyModuleManager call it starts.
 */
public class FragmentLesson extends Fragment implements FeatureTabViewCallbackHandler, OnPageLoaded, OnAPIResponseListener {

    /**
     * Implemented by the host activity and bound in onAttach; within this class only
     * sendBackReturnIntent is called on it.
     */
    public interface FragmentCallBackHandler {
        int getSubjectId();
        SubjectData getCurrSubject();
        TextbookData getCurrentBook();
        List<String> getLessonNameList();
        void slideContent(int position);
        void sendBackReturnIntent();
    }

    private String TAG = "LessonFragment";
    private View rootContainerView;
    private Dialog contentLoaderWaitDialog;
    private FragmentCallBackHandler callBackHandler;
    private LinearLayout lLStudyContentFooter;
    private RelativeLayout mTopicTestContainerRl;
    private TextView mTopicTestMsgTv;
    private RelativeLayout mNextTopicRl;
    /**
     * These three ids come from the fragment arguments, default 0, and are used for time-spent
     * reports, offline records and status lookups in the click and stop paths.
     */
    private int mSubjectId;
    private int mChapterId;
    private int mTextbookId;
    private HelpWebView mLessonWebView;
    /**
     * Read from argument "passedSloId": it is taken as a lesson id when mIsPassedFromSearch is
     * true, and as a list position otherwise.
     */
    private int mPos;
    private boolean mIsPassedFromSearch;
    private OnPageLoaded pageLoadedListener;
    private LinearLayout studyMaterialParent;
    /**
     * Static, so every instance of this fragment shares it; updateFragView sets it and the
     * time-spent reports subtract it from the current time.
     */
    private static long mStartTime;
    /**
     * Set to null in onDestroyView; onAPIResponse ignores responses while it is null.
     */
    private ChapterStudyMaterial studyMaterial;
    /**
     * Index into studyMaterial.getLessons(); each fetch, render, offline record and time report
     * works on the lesson at this index.
     */
    private int currentLessonPosition;
    /**
     * Read by the delayed progress runnable when it runs, so it reports the lesson current at that
     * moment, not the one current when it was posted.
     */
    private int currentLessonId;
    /**
     * Posted with a 90000 ms delay when a rendered lesson has no test questions. It is removed on
     * each render and in onDestroyView.
     */
    private Runnable runnableToSendLpStatusWhenNoTest;
    /**
     * Built with the looper of the thread that constructs the fragment; it runs the delayed
     * progress runnable.
     */
    Handler mhander = new Handler();

    /**
     * Feature tab callback: it sends the result back through the host and then closes the
     * activity.
     */
    @Override
    public void updateFragmentView() {
        callBackHandler.sendBackReturnIntent();
        getActivity().finish();
    }

    @Override
    public void pageLoaded(boolean flag, View view) {

    }

    /**
     * Forwards page completion to the load listener, which initializeUi sets to this fragment, so
     * pageLoaded(true) sets up the footer once the lesson HTML has loaded.
     */
    class MyWebClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (getLoadListener() != null) {
                getLoadListener().pageLoaded(true);
            }
        }
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // Opens the topic test for the current lesson. The lesson object goes in as a
                // serializable under "passedSubject", and the ids are read from the host
                // activity's fields, not from this fragment's arguments.
                case R.id.f_lesson_topic_test_container:
                    Intent intent = new Intent(getActivity(), TopicTestActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("passedSubject", studyMaterial.getLessons()
                            .get(currentLessonPosition));
                    bundle.putInt("chapter1d", ((StudyMaterialActivity) getActivity()).mChapterId);
                    bundle.putInt("textbookID", ((StudyMaterialActivity) getActivity()).mTextBookId);
                    bundle.putInt("subjectId", ((StudyMaterialActivity) getActivity()).mSubjectId);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;

                case R.id.f_lesson_next_text_container:
                    // Time on the lesson being left: rendered at 1,000,000 ms and tapped at
                    // 1,045,000 ms gives 45000. It is sent only when the stored status for that
                    // lesson isn't 1.
                    long spentTime = System.currentTimeMillis() - mStartTime;
                    int slo1D = studyMaterial.getLessons().get(currentLessonPosition).getLessonId();

                    LessonProgressDao dao = new LessonProgressDao();
                    int state = dao.getLessonStatus(mChapterId, mSubjectId, mTextbookId,
                            slo1D);
                    if (state != 1) {
                        sendSloTimeSpent(slo1D, spentTime);
                    }

                    CommonConstants.CURRENT_PAGE_CATEGORY currentPage = SharedPrefUtils.getCurrentPageType();
                    GAEvent event = new GAEvent(currentPage.toString(),
                            "Content_Page", "Next Lesson");
                    AnalyticsHelper.trackGAEvent(new GAAnalytics(), event, getActivity());

                    MLog.e("DEBUG123-" + TAG, "current page index" + studyMaterial.getLessons().size());
                    MLog.e("DEBUG123-" + TAG, "current page" + currentLessonPosition + "");

                    // The position advances before loading, so the offline record, the fetches and
                    // the render that follow all use the new lesson.
                    currentLessonPosition++;
                    if(OfflineUtils.isValidOfflineUser) {
                        putOfflineData();
                    }
                    // With 5 lessons, leaving position 3 gives 4, which is valid. A lesson with
                    // video ids fetches its links first; otherwise the topic test is fetched
                    // directly and the render follows its response.
                    if (isValidIndex(currentLessonPosition, studyMaterial
                                    .getLessons()) && !TextUtils.isEmpty(studyMaterial
                            .getLessons().get(currentLessonPosition).getCommaSepVideoIds())){//lesson has videos to be fetched first
                        fetchStudyHtmlVideosAndSetInHtml();
                    }else{ //normal flow
                        getTopicTestOfCurrentSlo();//call to fetch topic test and set on ui the content after that
                    }
                    break;
            }

        }
    };

    @Override
    public void onAPIResponse(AppData response, String tag) {
        // Responses that arrive after onDestroyView has cleared the material are dropped here.
        if (studyMaterial == null) {
            return;
        }
        if(response != null) {
            if (response.getData() != null && response.isSucceeded()) {
                // The tag picks the action: "get_videos" gives 0 and "topic_test" gives 1. Any
                // other tag leaves -1, and no case runs.
                int action = -1;
                switch (tag) {
                    case "topic_test":
                        action = 1;
                        break;
                    case "get_videos":
                        action = 0;
                        break;
                }
                switch (action) {
                    case 0:
                        // With the hide flag on, this list starts with every id of the lesson and
                        // loses each id that gets resolved; the ids left over are the placeholders
                        // to strip.
                        List<String> intendedVideosIds = new ArrayList<>();
                        if(CommonConstants.MNOFFLINE_HIDE_UNAVAILABLE_VIDEOS) {
                            intendedVideosIds.addAll(Arrays.asList(studyMaterial
                                    .getLessons().get(currentLessonPosition).getCommaSepVideoIds().split(",")));
                        }
                        HashMap<String,VideoObj> videoResponseObj = (HashMap<String,VideoObj>)response.getData();
                        String slohtmlBefore = studyMaterial.getLessons().get(currentLessonPosition).getLessonHtml();
                        // Each returned video replaces its [[VIDEO:id]] placeholder with its URL.
                        // For ids "12,15" with only 12 returned, [[VIDEO:12]] becomes the URL, and
                        // with the flag on [[VIDEO:15]] is then replaced by an empty string.
                        for (Map.Entry<String, VideoObj> entry : videoResponseObj.entrySet()) {
                            String videoToReplace = "[[VIDEO:" + entry.getKey() + "]]";
                            if(slohtmlBefore.contains(videoToReplace)) {
                                slohtmlBefore = slohtmlBefore.replace(videoToReplace, entry.getValue().getmVideoUrl());
                                if(CommonConstants.MNOFFLINE_HIDE_UNAVAILABLE_VIDEOS)
                                    intendedVideosIds.remove(entry.getKey());
                            }
                        }
                        if(CommonConstants.MNOFFLINE_HIDE_UNAVAILABLE_VIDEOS){
                            Iterator itr = intendedVideosIds.iterator();
                            while(itr.hasNext()){//remove  rest of the tag
                                String videoToReplace = "[[VIDEO:" + itr.next() + "]]";
                                slohtmlBefore = slohtmlBefore.replace(videoToReplace,"");
                            }
                        }
                        // The replaced HTML is written back to the lesson object, so later renders
                        // of this lesson use the links without fetching again.
                        studyMaterial.getLessons().get(currentLessonPosition).setLessonHtml(
                                slohtmlBefore);

                        // The topic test fetch comes after the video step, so a lesson with videos
                        // is rendered only after both responses.
                        getTopicTestOfCurrentSlo();//call to fetch topic test and set on ui the content after that
                        break;

                    case 1:
                        // Stores the questions on the lesson; updateFragView, pageLoaded and
                        // sendSloStatusToServer read their count to set the footer, the test
                        // button and the delayed progress send.
                        ArrayList<McQuestion> questions = (ArrayList<McQuestion>) response.getData();
                        studyMaterial.getLessons().get(currentLessonPosition).setFlashTestQuestions(
                                questions);
                        hideProgressDialog();
                        updateFragView();
                        break;

                    default:
                }
            } else {
                // A failed response is logged and the progress bar is hidden. Only valid offline
                // users still get the lesson rendered, without a topic test.
                handleErrors(response);
                hideProgressDialog();
                if(OfflineUtils.isValidOfflineUser) {
                    updateFragView();//show on UI without topic test
                }
            }
        }else{
            // On a null response, only a "get_videos" call with the hide flag on goes further. It
            // strips every placeholder of the lesson and moves on to the topic test. In all other
            // cases nothing more runs here.
            if(tag.equalsIgnoreCase("get_videos")){
                if(CommonConstants.MNOFFLINE_HIDE_UNAVAILABLE_VIDEOS) {
                    List<String> intendedVideosIds = new ArrayList<>();
                    String slohtmlBefore = studyMaterial.getLessons().get(currentLessonPosition).getLessonHtml();
                    intendedVideosIds.addAll(Arrays.asList(studyMaterial
                            .getLessons().get(currentLessonPosition).getCommaSepVideoIds().split(",")));
                    Iterator itr = intendedVideosIds.iterator();
                    while (itr.hasNext()) {//remove  rest of the tag
                        String videoToReplace = "[[VIDEO:" + itr.next() + "]]";
                        slohtmlBefore = slohtmlBefore.replace(videoToReplace, "");
                    }
                    studyMaterial.getLessons().get(currentLessonPosition).setLessonHtml(
                            slohtmlBefore);
                    getTopicTestOfCurrentSlo();
                }
            }
        }
    }

    /**
     * Records offline data for the current lesson, then requests its topic test under tag
     * "topic_test"; the result comes back through onAPIResponse.
     */
    private void getTopicTestOfCurrentSlo(){
        putOfflineData();
        new StudyModuleManager(new StudyModuleParser(), this).
                fetchTopicTest(studyMaterial.getLessons().get(currentLessonPosition)
                        .getLessonId(), "topic_test");
    }

    /**
     * Only logs the error message; the caller decides whether to render.
     */
    private void handleErrors(AppData response) {

        String errorDescription = response.getErrorMessage();
        MLog.e(TAG, errorDescription);
    }

    /**
     * Uses the host activity's progress bar as the loading indicator.
     */
    private void showProgressDialog() {
        ((StudyMaterialActivity) getActivity()).getProgressBar().setVisibility(View.VISIBLE);
    }

    /**
     * Hides the progress bar. A valid offline user whose material is still present gets the lesson
     * rendered without a topic test, for either tag.
     */
    @Override
    public void onInternalServerError(String message, String tag) {
        hideProgressDialog();
        if(OfflineUtils.isValidOfflineUser && studyMaterial != null) {
            if (tag.equalsIgnoreCase("get_videos") || tag.equalsIgnoreCase("topic_test")) {
                updateFragView();//show on UI without topic test
            }
        }
        MLog.e(TAG, message);
    }

    /**
     * Handles a JSON parsing failure the same way as onInternalServerError, then logs the
     * exception message.
     */
    @Override
    public void onAPIParsingException(JSONException jsonException , String tag) {
        hideProgressDialog();
        if(OfflineUtils.isValidOfflineUser && studyMaterial != null) {
            if (tag.equalsIgnoreCase("get_videos") || tag.equalsIgnoreCase("topic_test")) {
                updateFragView();//show on UI without topic test
            }
        }
        MLog.e(TAG, jsonException.getMessage());
    }

    /**
     * Shows the progress bar and requests the video links for the lesson's comma-separated ids
     * under tag "get_videos".
     */
    private void fetchStudyHtmlVideosAndSetInHtml() {
        showProgressDialog();
        new StudyModuleManager(new StudyModuleParser(),this).
                fetchStudyContentVideos(studyMaterial.getLessons().get(currentLessonPosition)
                        .getCommaSepVideoIds(), "get_videos");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The material comes from the host activity only when the field is empty. onDestroyView
        // clears it, and onCreateView fetches it again when only the view is rebuilt.
        if (studyMaterial == null) {
            studyMaterial = ((StudyMaterialActivity)getActivity()).getChapterStudyMaterialObj();
            MLog.e("DEBUG123-" + TAG, "calling lession fragment" + studyMaterial);
        }
    }

    /**
     * The arguments fill the ids and mPos. Without arguments, the fields keep their current
     * values, which are 0 on a fresh instance.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, final Bundle savedInstanceState) {
        Bundle bundle = getArguments();

        if (bundle != null) {
            mPos = bundle.getInt("passedSloId", 0);
            mIsPassedFromSearch = bundle.getBoolean(
                    "passed_from_search", false);

            mSubjectId = bundle.getInt("subjectId", 0);
            mTextbookId = bundle.getInt("textbookID", 0);
            mChapterId = bundle.getInt("chapter1d", 0);
        }

        if (studyMaterial == null) {
            studyMaterial = ((StudyMaterialActivity)getActivity()).getChapterStudyMaterialObj();
        }

        // The views have to exist before a lesson loads, because the load path ends by writing to
        // the web view and the footer views.
        initializeUi(inflater, container);

        // An empty or null lesson list, or missing study material, closes the host activity
        // instead of loading a lesson.
        if ((studyMaterial != null) && (studyMaterial.getLessons() != null && studyMaterial.getLessons().size() != 0)) {
            // A search passes a lesson id, which slideLessonHtmlForSearch maps to a position.
            // Otherwise mPos is used directly as the position, with isValid false so that no time
            // is reported for a previous lesson.
            if (mIsPassedFromSearch) {
                slideLessonHtmlForSearch(mPos);
            } else {
                slideLessonHtml(mPos, false);
            }
        } else {
            getActivity().finish();
        }

        // Sends progress 1 for currentLessonId, with the ids from the activity's intent and the
        // lesson count. sendSloStatusToServer posts this runnable for lessons without questions.
        runnableToSendLpStatusWhenNoTest = new Runnable() {
            @Override
            public void run() {
                MLog.e("DEBUG123-" + TAG, "getActivity()" + getActivity());
                ((StudyMaterialActivity) getActivity()).setIsToLoadFragmentVal(true);
                new StudyModuleManager(new StudyModuleParser(), FragmentLesson.this).sendLessonProgressDataToServer(getActivity(),
                        getActivity().getIntent().getIntExtra("subjectId", 0),
                        getActivity().getIntent().getIntExtra("textbookID", 0),
                        getActivity().getIntent().getIntExtra("chapter1d", 0),
                        currentLessonId, 1, studyMaterial.getLessons().size());

            }
        };

        return rootContainerView;
    }

    /**
     * Only the last lesson reports its time here, because in this class the other lessons report
     * it when the user leaves them through next or slideLessonHtml. With 5 lessons, only position
     * 4 sends on stop.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (studyMaterial != null && currentLessonPosition == studyMaterial.getLessons().size() - 1) {
            long spentTime = System.currentTimeMillis() - mStartTime;
            int sloId = studyMaterial.getLessons().get(currentLessonPosition)
                    .getLessonId();
            LessonProgressDao dao = new LessonProgressDao();
            int state = dao.getLessonStatus(mChapterId, mSubjectId, mTextbookId,
                    sloId);
            if (state != 1) {
                sendSloTimeSpent(sloId, spentTime);
            }
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the material makes later API callbacks return early. Removing the runnable
        // keeps the delayed progress send from running after the view is gone.
        studyMaterial = null;
        mhander.removeCallbacks(runnableToSendLpStatusWhenNoTest);
        contentLoaderWaitDialog = null;
        // Unbinds drawables under the study material container, then requests garbage collection.
        CommonUtils.unbindDrawables(getStudyMaterialParent());
        System.gc();
    }

    private void setWebViewSettings(HelpWebView wv) {
        // MyWebClient passes the page-finished event on to the load listener.
        wv.setWebViewClient(new MyWebClient());
        WebSettings webSettings = wv.getSettings();
        CommonUtils.setWebViewContentFontSize(webSettings, getActivity());

        wv.freeMemory();
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.getLoadsImagesAutomatically();
        // Scripts are enabled, and WebAppInterface is exposed to page scripts as the object named
        // "Android".
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // LOAD_NO_CACHE makes the web view load resources from the network instead of its cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        wv.addJavascriptInterface(new WebAppInterface(getActivity()), "Android");
        // Each touch calls pageLoaded(true) again, which refreshes the footer and test buttons.
        // Returning false lets the web view still handle the touch.
        wv.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                getLoadListener().pageLoaded(true);

                return false;
            }
        });
        // This uses the field, not the parameter, so mLessonWebView must be assigned before this
        // method runs. Returning true consumes long presses, so the web view's default long-press
        // handling doesn't run.
        mLessonWebView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    /**
     * Order matters here. The web view and load listener are set before setWebViewSettings, and
     * the footer views are found before initLessonList attaches listeners and sets their
     * visibility.
     */
    private void initializeUi(LayoutInflater inflater, ViewGroup container) {
        rootContainerView = inflater.inflate(R.layout.f_lesson, container, false);
        setStudymaterialparent((LinearLayout) rootContainerView
                .findViewById(R.id.studyMateria_parent));
        ((StudyMaterialActivity) getActivity()).setUpDrawer();
        mLessonWebView = (HelpWebView) rootContainerView
                .findViewById(R.id.lessonHtmlWebView);
        pageLoadedListener = this;
        setLoadListener(pageLoadedListener);
        setWebViewSettings(mLessonWebView);

        lLStudyContentFooter = (LinearLayout) rootContainerView
                .findViewById(R.id.lLStudyContentFooter);
        mNextTopicRl = (RelativeLayout) rootContainerView
                .findViewById(R.id.f_lesson_next_text_container);
        mTopicTestContainerRl = (RelativeLayout) rootContainerView
                .findViewById(R.id.f_lesson_topic_test_container);
        mTopicTestMsgTv = (TextView) rootContainerView
                .findViewById(R.id.textview_topictest);
        initLessonList();
        initDialog();
    }

    /**
     * Maps the lesson id to a position, 0 when it isn't found, then loads that lesson the way
     * slideLessonHtml does, without reporting time for a previous lesson.
     */
    private void slideLessonHtmlForSearch(int sloId) {
        currentLessonPosition = getSloIndex(sloId);
        currentLessonId = studyMaterial.getLessons().get(currentLessonPosition).getLessonId();
        if(OfflineUtils.isValidOfflineUser) {
            putOfflineData();
        }
        if (!TextUtils.isEmpty(studyMaterial.getLessons().get(currentLessonPosition).
                getCommaSepVideoIds())){//lesson has videos to be fetched first
            fetchStudyHtmlVideosAndSetInHtml();
        }else{ //normal flow
            getTopicTestOfCurrentSlo();//call to fetch topic test and set on ui the content after that
        }
    }

    private void initDialog() {
        // A loader dialog that can't be cancelled by the back key.
        contentLoaderWaitDialog = new Dialog(getActivity(), R.style.CustomDialogTheme);
        contentLoaderWaitDialog.setContentView(R.layout.dialog_loader);
        contentLoaderWaitDialog.setCancelable(false);
    }

    private void initLessonList() {
        mTopicTestContainerRl.setOnClickListener(mClickListener);
        mNextTopicRl.setOnClickListener(mClickListener);
        if (studyMaterial == null) {
            Toast toast = Toast.makeText(getActivity(),
                    "Optimizing Application as your device is running low on memory",
                    Toast.LENGTH_LONG);
            toast.show();
        } else {
            // With 5 lessons, positions 0 to 3 show the footer and position 4 hides it.
            // updateFragView and pageLoaded set it again later.
            if (currentLessonPosition < studyMaterial.getLessons().size() - 1) {
                lLStudyContentFooter.setVisibility(View.VISIBLE);
            } else {
                lLStudyContentFooter.setVisibility(View.GONE);
            }

        }
    }

    /**
     * True only for a non-null, non-empty list with 0 <= index < size; index 5 in a list of 5
     * gives false.
     */
    private boolean isValidIndex(int index, List<Lesson> list) {
        if (list != null && list.size() != 0 && index >= 0 && index < list.size()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sends the time in milliseconds as a string, with the ids from the fragment arguments.
     */
    private void sendSloTimeSpent(int slo1D, long spentTime) {

        new StudyModuleManager(new StudyModuleParser(), this)
                .sendTimeSpentOnSlo(mSubjectId, mTextbookId, mChapterId,
                slo1D, "" + spentTime);
    }

    /**
     * Renders the current lesson. It runs after the topic test response, or after a failure for a
     * valid offline user, so any questions are already stored on the lesson.
     */
    public void updateFragView() {
        // The start time is reset here, so time spent counts from this render request.
        mStartTime = System.currentTimeMillis();

        showProgressDialog();
        // With 5 lessons, position 4 with 3 questions shows the footer. Position 4 with no
        // questions, or any earlier position, hides it until pageLoaded sets it.
        if (currentLessonPosition == studyMaterial.getLessons().size() - 1) {
            if (studyMaterial.getLessons().get(currentLessonPosition).
                    getFlashTestQuestions().size() > 0) {
                lLStudyContentFooter.setVisibility(View.VISIBLE);
            } else {
                lLStudyContentFooter.setVisibility(View.GONE);
            }
        } else {
            lLStudyContentFooter.setVisibility(View.GONE);
        }

        CommonConstants.CURRENT_PAGE_CATEGORY currentPage = SharedPrefUtils.getCurrentPageType();
        GAEvent event = new GAEvent(currentPage.toString(),
                "Content_Page", "Next Lesson");
        AnalyticsHelper.trackGAEvent(new GAAnalytics(), event,
                getActivity().getApplicationContext());

        // Cancels a progress send still pending from the previous lesson; sendSloStatusToServer
        // may then post a new one.
        mhander.removeCallbacks(runnableToSendLpStatusWhenNoTest);
        MLog.e("DEBUG123-" + TAG, "updateFragmentView");

        List<Lesson> tempLessons = new ArrayList<>();

        tempLessons.add(studyMaterial.getLessons().get(currentLessonPosition));


        try {
            sendSloStatusToServer();

            // The lesson title, as a bold line at 130% size, is placed before the lesson body in
            // one HTML string.
            final String htmlSloTitle="<html><body><p style=\"font-size:130%;\"><b>"
                    + studyMaterial.getLessons().get(currentLessonPosition).getLessonTitle() + "</b></p> </body> </html>";
            // The load is posted to the web view and runs on the UI thread; it reads
            // currentLessonPosition when it runs.
            mLessonWebView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // MathJax is left out only for the accountancy subject id.
                        boolean withMathJax = mSubjectId != SubjectDesignConstants.ACCOUNTANCY_ID;
                        String htmlData = htmlSloTitle + studyMaterial
                                .getLessons().get(currentLessonPosition)
                                .getHashedLessonHtml(withMathJax);
                        mLessonWebView.loadDataWithBaseURL(null, htmlData, "text/html", "UTF-8", null);
                    } catch (Exception ex) {
                        MLog.d(TAG, ex.getMessage());
                    }
                }

            });

            // A "VIEW_LESSON" tracking record gets the host's ids. Its lesson id is the activity's
            // passed id when nonzero, else the current lesson's id: passed 0 with current lesson
            // 812 gives 812.
            TrackingData trackingData = InternalTrackingManager.getInstance().getOTypeSpecificTrackingInstance("VIEW_LESSON");
            if (getActivity()!=null && getActivity() instanceof StudyMaterialActivity){
                StudyMaterialActivity activity = ((StudyMaterialActivity)getActivity());
                trackingData.setSubjectId(activity.getSubjId()).setTextBookId(activity.getTextBookId())
                        .setChapterId(activity.getChapterId());
                trackingData.setSloId(activity.getPassedSloId() == 0 ?
                        studyMaterial.getLessons().get(currentLessonPosition).getLessonId() :
                        activity.getPassedSloId());// handle search normal flow
            }
            // The record is sent even when the host isn't a StudyMaterialActivity, and then it
            // carries none of these ids.
            InternalTrackingManager.getInstance().sendInternalTracking(trackingData);

        } catch (Exception ex) {
            MLog.e("DEBUG123-" + TAG, ex.getMessage());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Puts the current material into the saved state under "passedContent".
        outState.putSerializable("passedContent", studyMaterial);
    }

    /**
     * The host must implement FragmentCallBackHandler; otherwise a ClassCastException is thrown
     * with a message naming the host.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            callBackHandler = (FragmentCallBackHandler) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement ChapterFragmentDataHandler");
        }
    }

    /**
     * Moves to the lesson at position. When isValid is true and the position changes, the time on
     * the lesson being left is sent unless its status is 1. The new lesson then loads through the
     * video and topic test chain.
     */
    public void slideLessonHtml(int position, boolean isValid) {
        if (isValid) {
            if (position != currentLessonPosition) {
                long spentTime = System.currentTimeMillis() - mStartTime;

                int sloId = studyMaterial.getLessons()
                        .get(currentLessonPosition)
                        .getLessonId();

                LessonProgressDao dao = new LessonProgressDao();
                int state = dao.getLessonStatus(mChapterId, mSubjectId,
                        mTextbookId, sloId);
                if (state != 1) {
                    sendSloTimeSpent(sloId, spentTime);
                }

            }
        }
        currentLessonPosition = position;
        if(OfflineUtils.isValidOfflineUser) {
            putOfflineData();
        }
        if (! TextUtils.isEmpty(studyMaterial.getLessons().get(currentLessonPosition).
                getCommaSepVideoIds())){//lesson has videos to be fetched first
            fetchStudyHtmlVideosAndSetInHtml();
        }else{ //normal flow
            getTopicTestOfCurrentSlo();//call to fetch topic test and set on ui the content after that
        }
    }

    private void putOfflineData() {
        // Records the subject, textbook and chapter ids, the grade and board ids from the current
        // profile, and the current lesson id through OfflineUtils.
        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        OfflineUtils.putOfflineData(mSubjectId, mTextbookId, mChapterId, newProfileData.getGradeId(),
                newProfileData.getBoardId(), "",
                studyMaterial.getLessons().get(currentLessonPosition).getLessonId(), -1);
    }

    /**
     * Returns early when the fragment is detached, because the intent extras and the host are then
     * out of reach.
     */
    @Override
    public void pageLoaded(boolean flag) {

        if (getActivity() == null) {
            return;
        }
        int progress = 0;
        LessonProgressDao lpDao = new LessonProgressDao();
        // Status of the current lesson, looked up with the ids from the activity's intent. A value
        // of 1 labels the test button "Retake Test".
        progress = lpDao.getLessonStatus(getActivity().getIntent()
                        .getIntExtra("chapter1d", 0),
                getActivity().getIntent().getIntExtra("subjectId", 0),
                getActivity().getIntent().getIntExtra("textbookID", 0),
                studyMaterial.getLessons().get(currentLessonPosition).getLessonId());

        MLog.e("DEBUG123-" + TAG, "state" + progress);
        List<McQuestion> questions = new ArrayList<McQuestion>();
        questions = studyMaterial.getLessons().get(currentLessonPosition).
                getFlashTestQuestions();

        // With 5 lessons at position 1 with 2 questions, the next button, footer and test button
        // are all shown, labelled "Retake Test" when the status is 1.
        if (studyMaterial != null && currentLessonPosition < studyMaterial.getLessons().size() - 1) {
            mNextTopicRl.setVisibility(View.VISIBLE);
            lLStudyContentFooter.setVisibility(View.VISIBLE);
            if (questions.size() > 0) {
                mTopicTestContainerRl.setVisibility(View.VISIBLE);
                if(progress == 1) {
                    mTopicTestMsgTv.setText("Retake Test");
                }else{
                    mTopicTestMsgTv.setText("Start Test");
                }
            } else {
                mTopicTestContainerRl.setVisibility(View.GONE);
            }

        } else {
            mNextTopicRl.setVisibility(View.GONE);
        }
        // On the last lesson with questions, only the test button remains in the footer. With no
        // questions nothing changes here, so the footer keeps what updateFragView set.
        if (studyMaterial != null && currentLessonPosition == studyMaterial.getLessons().size() - 1) {
            if (questions.size() > 0) {
                mNextTopicRl.setVisibility(View.GONE);
                lLStudyContentFooter.setVisibility(View.VISIBLE);
                mTopicTestContainerRl.setVisibility(View.VISIBLE);
                if(progress == 1) {
                    mTopicTestMsgTv.setText("Retake Test");
                }else{
                    mTopicTestMsgTv.setText("Start Test");
                }
            }
        }

        hideProgressDialog();
        // A false flag closes the activity; the web client and the touch listener both pass true.
        if (!flag) {
            getActivity().finish();
        }
    }

    private void hideProgressDialog() {
        ((StudyMaterialActivity) getActivity()).getProgressBar().setVisibility(View.GONE);
    }

    /**
     * Linear search that returns the first matching index. It returns 0 when nothing matches or
     * the material is null; id 40 in ids [10, 40, 55] gives 1.
     */
    private int getSloIndex(int passedSloId) {
        if (studyMaterial != null) {
            for (int i = 0; i < studyMaterial.getLessons().size(); i++) {
                if (studyMaterial.getLessons().get(i).getLessonId() == passedSloId) {
                    return i;
                }
            }
        }
        return 0;
    }

    public LinearLayout getStudyMaterialParent() {
        return studyMaterialParent;
    }

    public void setStudymaterialparent(LinearLayout studyMaterialParent) {
        this.studyMaterialParent = studyMaterialParent;
    }

    /**
     * Called from updateFragView. A status of 1 sends nothing. A status of 2 sends progress 0 on a
     * background thread. For any status other than 1, a lesson without questions gets the
     * progress-1 runnable posted with a 90000 ms delay, which the next render or onDestroyView
     * cancels.
     */
    private void sendSloStatusToServer() {
        List<McQuestion> questions = new ArrayList<McQuestion>();
        questions = studyMaterial.getLessons().get(currentLessonPosition).
                getFlashTestQuestions();

        if (studyMaterial != null && studyMaterial.getLessons() != null && studyMaterial.getLessons().size() > 0) {
            try {
                LessonProgressDao lpDao = new LessonProgressDao();
                int status = lpDao.getLessonStatus(getActivity().getIntent()
                                .getIntExtra("chapter1d", 0),
                        getActivity().getIntent().getIntExtra("subjectId", 0),
                        getActivity().getIntent().getIntExtra("textbookID", 0),
                        studyMaterial.getLessons().get(currentLessonPosition).getLessonId());

                MLog.e("DEBUG123-" + TAG, "current page status5555" + status);
                if (status != 1) {

                    if (status == 2) {
                        // The values are copied into finals before the thread starts, so the
                        // thread doesn't read fragment fields that may change by the time it runs.
                        final Activity activity = getActivity();
                        final int subjectId = activity.getIntent().getIntExtra("subjectId", 0);
                        final int textbookId = activity.getIntent().getIntExtra("textbookID", 0);
                        final int chapterId = activity.getIntent().getIntExtra("chapter1d", 0);
                        final int lessonId = studyMaterial.getLessons().get(currentLessonPosition).getLessonId();
                        final int lessonCount = studyMaterial.getLessons().size();

                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                MLog.e("DEBUG123-" + TAG, "current page status calling for 0");

                                ((StudyMaterialActivity) activity).setIsToLoadFragmentVal(true);
                                new StudyModuleManager(new StudyModuleParser(), FragmentLesson.this).sendLessonProgressDataToServer(activity,
                                        subjectId,
                                        textbookId,
                                        chapterId,
                                        lessonId,
                                        0, lessonCount);

                            }
                        }).start();

                    }

                    if (questions == null || questions.size() == 0) {
                        mhander.postDelayed(runnableToSendLpStatusWhenNoTest, 90000);
                    }

                }
                // currentLessonId is set both on success and in the catch, so the delayed runnable
                // reports this lesson either way.
                currentLessonId = studyMaterial.getLessons().get(currentLessonPosition).getLessonId();

            } catch (Exception ex) {
                MLog.e("DEBUG123-" + TAG, ex.getMessage());
                currentLessonId = studyMaterial.getLessons().get(currentLessonPosition).getLessonId();
            }
        }
    }

    /**
     * Returns this fragment once initializeUi has set it; the web client and the touch listener
     * call through it.
     */
    public OnPageLoaded getLoadListener() {
        return pageLoadedListener;
    }


    public void setLoadListener(OnPageLoaded loadListener) {
        this.pageLoadedListener = loadListener;
    }

}
