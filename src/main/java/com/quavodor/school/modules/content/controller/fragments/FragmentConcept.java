/*
 * Shows one lesson from the application-wide lesson list in a web view and reports the user's
 * progress on it. onCreateView reads the lesson index and the subject, textbook and chapter ids
 * from the arguments, records offline data and registers two JavaScript bridges. It then posts the
 * lesson HTML, with a MathJax header in front, into the web view, and once the page finishes the
 * client shows or hides the topic test and next-chapter buttons through page script. While the
 * page is visible, a 90-second timer runs, and when it expires a studied mark is sent to the
 * server; hiding or destroying the fragment cancels it. Page script can open the topic test screen
 * through the "TopicTest" bridge.
 */
package com.quavodor.school.modules.content.controller.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.analytics.mnAnalytics.data.TrackingData;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.common.SubjectDesignConstants;
import com.quavodor.school.common.WebAppInterface;
import com.quavodor.school.modules.content.controller.activities.TopicTestActivity;
import com.quavodor.school.modules.content.model.data.Lesson;
import com.quavodor.school.modules.content.model.manager.StudyModuleManager;
import com.quavodor.school.modules.content.model.parser.StudyModuleParser;
import com.quavodor.school.modules.mnOffline.utils.OfflineUtils;
import com.quavodor.school.modules.user.util.HelpWebView;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.FileUtils;

import java.util.ArrayList;

import org.json.JSONException;

public class FragmentConcept extends Fragment {

    /**
     * Lesson id of the current lesson, set in onCreateView before setWebViewSettings hands it to
     * WebAppInterface; it stays 0 when the lesson list is empty.
     */
    public int sloId;
    public int mSubjectId;
    public int mTextBookId;
    public int mChapterId;
    /**
     * Shared list from QuavodorApplication, re-read in onCreateView and setUserVisibleHint; index
     * is this fragment's position in it.
     */
    ArrayList<Lesson> lessonArrayList;
    int index;
    HelpWebView mChapterContentWv;
    Activity context;
    /**
     * Only onFinish acts, after 90000 ms; ticks every 1000 ms are ignored. setUserVisibleHint
     * starts it and cancels it, and onDestroy cancels it.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(90000, 1000) { // 1:30min

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {

            markAsStudiedForProgress();
        }
    };
    private ProgressBar progressBar;

    /**
     * Keys written here ("index", "subjectId", "textbookId", "chapterId") must match the ones read
     * in onCreateView and setUserVisibleHint, so the fragment must be built through this method.
     */
    public static FragmentConcept init(int val, int subjectId, int textBookId, int chapId) {
        FragmentConcept fragmentConcept = new FragmentConcept();

        // Supply val input as an argument.
        Bundle args = new Bundle();
        args.putInt("index", val);
        args.putInt("subjectId", subjectId);
        args.putInt("textbookId", textBookId);
        args.putInt("chapterId", chapId);
        fragmentConcept.setArguments(args);
        return fragmentConcept;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an Activity or this cast throws; startTopicTest further assumes it is a
        // BaseActivity.
        this.context = (Activity) context;

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.concepts_adapter_layout, container, false);

        lessonArrayList = QuavodorApplication.getInstance().getLessonArrayList();
        index = getArguments().getInt("index");
        mSubjectId = getArguments().getInt("subjectId");
        mTextBookId = getArguments().getInt("textbookId");
        mChapterId = getArguments().getInt("chapterId");

        progressBar = view.findViewById(R.id.progressBar);
        mChapterContentWv = view.findViewById(R.id.wvChapterContent);
        CommonUtils.setProgressBarColor(getActivity(), progressBar);
        // Lesson data is read only for a non-empty list, and index must then be within range or
        // get throws.
        if (lessonArrayList != null && lessonArrayList.size() > 0) {
            // Offline Data
            putOfflineData(lessonArrayList.get(index).getLessonId());
            sloId = lessonArrayList.get(index).getLessonId();
        }
        // The JavaScript interfaces are built here, after sloId is assigned from the current
        // lesson above.
        setWebViewSettings(mChapterContentWv, view);
        showProgress(true);
        // Content is posted to the web view and loads after this method returns. The spinner shown
        // above is hidden in MyWebClient.onPageFinished, or when building the content fails.
        loadDataOnWebView(index, mChapterContentWv);
        return view;
    }

    private void showProgress(final boolean show) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (show) {
                        progressBar.setVisibility(View.VISIBLE);
                    } else {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Builds the HTML on the view's queue, but sends the VIEW_LESSON tracking event at once,
     * without waiting for the page; a tracking failure is only printed.
     */
    private void loadDataOnWebView(final int position, final HelpWebView mChapterContentWv) {

        // Any exception while building the HTML is logged. In that case the page never loads and
        // the progress bar is hidden.
        mChapterContentWv.post(new Runnable() {
            @Override
            public void run() {

                try {
                    // Accountancy lessons get their HTML without formulas; every other subject
                    // gets them.
                    boolean provideFormulaToLesson = true;
                    if (mSubjectId == SubjectDesignConstants.ACCOUNTANCY_ID) {
                        provideFormulaToLesson = false;
                    }

                    String html = lessonArrayList.get(position).getHashedLessonHtml(provideFormulaToLesson);
                    String header = FileUtils.getMathJaxFile(context);
                    // The MathJax file content is placed before the lesson HTML in one string,
                    // with no base URL.
                    mChapterContentWv.loadDataWithBaseURL(null, header + html, "text/html", "UTF-8", null);

                } catch (Exception e) {
                    e.printStackTrace();
                    showProgress(false);
                }
            }
        });

        try {


            TrackingData trackingData = InternalTrackingManager.getInstance().getOTypeSpecificTrackingInstance("VIEW_LESSON");
            trackingData.setSubjectId(mSubjectId).setTextBookId(mTextBookId).setChapterId(mChapterId);
            trackingData.setSloId(lessonArrayList.get(position).getLessonId());
            InternalTrackingManager.getInstance().sendInternalTracking(trackingData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls the page function setVisibility. The topic test button shows when getTopicTestsFetched
     * is above 0, and next-chapter shows unless this is the last lesson: with 5 lessons, position
     * 3 gives "block" and position 4 gives "none".
     */
    private void setTopicTestViewHTML(final HelpWebView webView, final int position) {
        // A null entry in the list means the lesson is not available yet, so nothing is toggled.
        final Lesson lesson = lessonArrayList.get(position);
        if (lesson == null) {
            return;
        }


        webView.post(new Runnable() {
            @Override
            public void run() {
                if (lesson.getTopicTestsFetched() > 0) {
                    webView.loadUrl("javascript:setVisibility('topicTestButton','block')");
                } else {
                    webView.loadUrl("javascript:setVisibility('topicTestButton','none')");
                }
                if (position < lessonArrayList.size() - 1) {
                    webView.loadUrl("javascript:setVisibility('nextChapter','block')");
                } else {
                    webView.loadUrl("javascript:setVisibility('nextChapter','none')");
                }
            }
        });

    }

    private void setWebViewSettings(HelpWebView webView, final View view) {
        webView.setWebViewClient(new MyWebClient(index, webView));
        final WebSettings webSettings = webView.getSettings();
        CommonUtils.setWebViewContentFontSize(webSettings, context);
        // JavaScript must stay enabled, because both the bridges and the button toggling rely on
        // page script.
        webView.freeMemory();
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.getLoadsImagesAutomatically();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // sloId is passed by value, so WebAppInterface keeps the lesson id it had at this moment.
        // The object is exposed to page script as "Android".
        webView.addJavascriptInterface(new WebAppInterface(context, mSubjectId, mTextBookId, mChapterId,this.sloId), "Android");
        webView.addJavascriptInterface(new WebAppInterfaceTopicTest(context), "TopicTest");


    }

    private void startTopicTest(int position) {
        // Opens the topic test for the lesson at the position the page sent. The key spellings,
        // including "chapter1d" and "textbookID", are part of what the receiving screen reads.
        Intent intent = new Intent(context, TopicTestActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("passedSubject", lessonArrayList.get(position));
        bundle.putInt("chapter1d", mChapterId);
        bundle.putInt("textbookID", mTextBookId);
        bundle.putInt("subjectId", mSubjectId);
        intent.putExtras(bundle);
        ((BaseActivity) context).openActivity(intent);
    }

    private void putOfflineData(int sloId){
        // Grade and board come from the stored profile, and an empty string and -1 fill the two
        // remaining parameters.
        OfflineUtils.putOfflineData(mSubjectId, mTextBookId, mChapterId, QuavodorApplication.getInstance().getNewProfileData().getGradeId(), QuavodorApplication.getInstance().getNewProfileData().getBoardId(), "", sloId, -1);
    }


    /**
     * method to mark Lesson as studied for progress
     */
    public void markAsStudiedForProgress() {
        // Runs from the timer's onFinish and uses index as it is at that time. The listener below
        // ignores every response, so a failed send goes unnoticed.
        Lesson currentLesson = lessonArrayList.get(index);
        if (currentLesson == null) {
            // current lesson is not available yet.
            return;
        }
        int sloId = currentLesson.getLessonId();
        int totalLessons = lessonArrayList.size();
        StudyModuleManager studyModuleManager = null;
        studyModuleManager = new StudyModuleManager(new StudyModuleParser(), new OnAPIResponseListener() {
            @Override
            public void onAPIResponse(AppData response, String message) {
            }

            @Override
            public void onAPIParsingException(JSONException ex, String message) {
            }

            @Override
            public void onInternalServerError(String title, String message) {
            }
        });
        // Reports this lesson with the value 1, together with the total lesson count of the list.
        studyModuleManager.sendLessonProgressDataToServer(getActivity(), mSubjectId, mTextBookId,
                mChapterId, sloId, 1, totalLessons);
    }

    /**
     * true starts the countdown and false cancels it.
     */
    private void startTimerForLessonProgress(boolean isVisible) {
        if (countDownTimer != null) {
            if (isVisible) {
                countDownTimer.start();
            } else {
                countDownTimer.cancel();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling here keeps the timer from marking the lesson after the fragment is gone.
        startTimerForLessonProgress(false);
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can be called before onCreateView, so it reads index and the list itself instead of
        // relying on fields set there.
        index = getArguments().getInt("index");
        lessonArrayList = QuavodorApplication.getInstance().getLessonArrayList();
        if (isVisibleToUser) {
            final Lesson currentLesson = lessonArrayList.get(index);
            if (currentLesson == null) {
                // current lesson is not available yet.
                return;
            }

            // Starting Timer for calling LessonMarkAsStudied Api
            if (currentLesson.getTopicTestsFetched() != 1) {
                startTimerForLessonProgress(true);
            }
        } else {
            startTimerForLessonProgress(false);
        }
    }

    //WebViewClient for handling loaded URL's
    class MyWebClient extends WebViewClient {

        /**
         * Fixed when the client is built, so the button toggling always targets the lesson that
         * was current in setWebViewSettings.
         */
        int position;
        HelpWebView helpWebView;

        MyWebClient(int position, HelpWebView wv) {
            this.position = position;
            this.helpWebView = wv;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hides the spinner shown in onCreateView, then toggles the buttons for the loaded
            // page.
            showProgress(false);
            setTopicTestViewHTML(helpWebView, position);
        }
    }

    class WebAppInterfaceTopicTest {
        private Context context;

        /**
         * Instantiate the interface and set the context
         */
        public WebAppInterfaceTopicTest(Context c) {
            context = c;
        }

        @JavascriptInterface
        public void startTopicTest(final int position) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {

                    FragmentConcept.this.startTopicTest(position);

                }
            });
        }
    }
}
