/*
 * Loads one chapter's study material and shows each lesson as a page in a vertical pager. Loading
 * is a chain of callbacks into onAPIResponse, keyed by request tag. First the slo ids are
 * resolved, either from local account data for valid offline users or through "fetch_slos", and
 * joined into a comma list. Then "study_material_content_request" returns the lesson HTML,
 * setUpData appends a footer to each lesson, and "get_videos" swaps [[VIDEO:id]] placeholders for
 * URLs before the adapter gets the lesson list. For offline users, videos are fetched one lesson
 * at a time as videoHitCounter moves forward, while page changes report lesson progress.
 */
package com.quavodor.school.modules.content.controller.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.AnalyticsHelper;
import com.quavodor.school.application.analytics.GAAnalytics;
import com.quavodor.school.application.analytics.GAEvent;
import com.quavodor.school.application.constants.CommonConstants;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.common.MLog;
import com.quavodor.school.db.LessonProgressDao;
import com.quavodor.school.modules.account.model.manager.AccountManager;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.content.controller.activities.ChapterFeaturesActivity;
import com.quavodor.school.modules.content.controller.adapters.ConceptFragmentPagerAdapter;
import com.quavodor.school.modules.content.model.data.ChapterSlosData;
import com.quavodor.school.modules.content.model.data.ChapterStudyMaterial;
import com.quavodor.school.modules.content.model.data.DataBundle;
import com.quavodor.school.modules.content.model.data.Lesson;
import com.quavodor.school.modules.content.model.data.QuavodorContent;
import com.quavodor.school.modules.content.model.data.VideoObj;
import com.quavodor.school.modules.content.model.manager.StudyModuleManager;
import com.quavodor.school.modules.content.model.parser.StudyModuleParser;
import com.quavodor.school.modules.mnOffline.model.manager.FileManager;
import com.quavodor.school.modules.mnOffline.model.manager.OfflineManager;
import com.quavodor.school.modules.mnOffline.utils.OfflineUtils;
import com.quavodor.school.modules.onlinetution.model.data.SloDetailsData;
import com.quavodor.school.modules.quicklinks.model.data.QuickLinkData;
import com.quavodor.school.modules.quicklinks.model.manager.QuickLinkManager;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.SharedPrefUtils;
import com.webengage.sdk.android.WebEngage;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

/**
 * The arguments bundle built by newInstance is the only source of ids, kept both as Strings read
 * in onCreate and as int copies filled in markAsRecentStudied.
 */
public class FragmentChapterConcepts extends Fragment implements OnAPIResponseListener, FragmentTopicsBottomSheet.OnLessonSelectionListener {

    /**
     * Read from the arguments in onCreate with a default of "0". They go through Integer.parseInt
     * in many places, so a non-numeric value throws NumberFormatException there.
     */
    private String mSubjectId, mTextbookId, mChapterId, mGradeId, mBoardId;
    private ProgressBar mProgressBar;
    private ChapterFeaturesActivity mActivity;
    private ArrayList<ChapterSlosData> mSlosDataList;
    private List<SloDetailsData> mSloDetailsDataList;
    /**
     * Holds the joined slo ids sent with the study content request, such as "12,15,20".
     */
    private String mCommaSepSloIds = "";
    private static final String TAG = "Concept_Fragment";
    private VerticalViewPager mChapterContentViewPager;
    private ConceptFragmentPagerAdapter conceptFragmentPagerAdapter;
    private View fabButton;
    /**
     * Stops the page-0 progress report from being sent on every onPageScrolled call.
     * onPageSelected sets it back to true.
     */
    private boolean isConsumtionApiCall = true;
    /**
     * These int copies are set only in markAsRecentStudied, when the fragment becomes visible.
     * Until then they stay 0, yet progress calls and the topics bottom sheet still use them.
     */
    int subjectId;
    int textbookId;
    int chapterId;

    /**
     * Each key written here must match the key and spelling read in onCreate and
     * markAsRecentStudied. onlineTuitionCourseId is always stored as 0, and the subtitle is always
     * "Study Material".
     */
    public static FragmentChapterConcepts newInstance(DataBundle dataBundle) {
        FragmentChapterConcepts fragmentChapterConcepts = new FragmentChapterConcepts();
        Bundle bundle = new Bundle();
        bundle.putString("subjectId", dataBundle.getSubjectId());
        bundle.putString("textbookID", dataBundle.getTextbookId());
        bundle.putString("chapter1d", dataBundle.getChapterId());
        bundle.putString("gradeId", dataBundle.getGradeId());
        bundle.putString("boardId", dataBundle.getBoardId());
        bundle.putInt("hasChapterTest", dataBundle.getHasChapterTest());
        bundle.putInt("hasLp", dataBundle.getHasLp());
        bundle.putInt("hasRevisionNotes", dataBundle.getHasRevisionNotes());
        bundle.putInt("hasPopularQuestion", dataBundle.getHasPopularQuestion());
        bundle.putInt("hasOnlineTuition", dataBundle.getHasOnlineTuition());
        bundle.putInt("onlineTuitionCourseId", 0);
        bundle.putInt("hasPuzzle", dataBundle.getHasPuzzles());
        bundle.putString("title", dataBundle.getChapterName());
        bundle.putString("subTitle", "Study Material");
        bundle.putString("imageUrl", dataBundle.getImageUrl());
        bundle.putBoolean("passedFromSearch", dataBundle.isPassedFromSearch());
        fragmentChapterConcepts.setArguments(bundle);
        return fragmentChapterConcepts;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        // Assumes the fragment was created through newInstance. If getArguments returns null, the
        // getString calls throw NullPointerException.
        Bundle bundle = getArguments();
        mSubjectId = bundle.getString("subjectId","0");
        mTextbookId = bundle.getString("textbookID","0");
        mChapterId = bundle.getString("chapter1d","0");
        mGradeId = bundle.getString("gradeId","0");
        mBoardId = bundle.getString("boardId","0");
        super.onCreate(savedInstanceState);
    }

    /**
     * Each time the hint turns true, the chapter is recorded as a recent link and a screen view is
     * logged again. Nothing is done when the fragment is hidden.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Bundle bundle = getArguments();
        if(isVisibleToUser){
            markAsRecentStudied(bundle.getString("title","Chapter"),bundle.getString("subTitle","Study Material"),bundle.getString("imageUrl",null));
            WebEngage.get().analytics().screenNavigated("Chapter_Concept");
        }
    }

    /**
     * Caches the parsed ids into the int fields that later progress and bottom sheet calls rely
     * on. The recent quick link is skipped when the chapter was opened from search, but the
     * content view event is logged either way.
     */
    private void markAsRecentStudied(String title, String subtitle, String imageUrl){
        int subjectId,textbookId,chapterId;
        Bundle bundle = getArguments();
        subjectId = Integer.parseInt(bundle.getString("subjectId","0"));
        textbookId = Integer.parseInt(bundle.getString("textbookID","0"));
        chapterId = Integer.parseInt(bundle.getString("chapter1d","0"));
        this.subjectId = subjectId;
        this.textbookId = textbookId;
        this.chapterId = chapterId;
        if(!bundle.getBoolean("passedFromSearch")){
            int hasLp = bundle.getInt("hasLp");
            int hasChapterTest = bundle.getInt("hasChapterTest");
            int hasRevisionNotes = bundle.getInt("hasRevisionNotes");
            int hasPopularQuestion = bundle.getInt("hasPopularQuestion");
            int hasOnlineTuition = bundle.getInt("hasOnlineTuition");
            int onlineTuitionCourseId = bundle.getInt("onlineTuitionCourseId");
            QuickLinkManager quickLinkManager = new QuickLinkManager();
            quickLinkManager.addRecentQuickLinkData(QuickLinkData.getStudyMaterialLink(
                    QuickLinkData.getRecentTypeInstance(), title, subtitle, imageUrl,
                    title, hasLp, hasChapterTest, hasRevisionNotes, hasPopularQuestion, hasOnlineTuition, onlineTuitionCourseId, subjectId, textbookId, chapterId,bundle.getInt("hasPuzzle", 0)));
        }
        // Stays 0 when studyMaterial is still null or topicSelectionIndex is out of range, because
        // any exception from the lookup is caught and only printed.
        int lessonId = 0;
        try {
            lessonId = studyMaterial.getLessons().get(topicSelectionIndex).getLessonId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName(title).putContentType(subtitle).putContentId(lessonId + "").putCustomAttribute("SubjectId", subjectId).putCustomAttribute("TextbookId", textbookId).putCustomAttribute("ChapterId", chapterId));


    }
    /**
     * Sends progress for one lesson together with the chapter's lesson count. The listener below
     * leaves every callback empty, so success and failure both go unreported.
     */
    public void markAsStudiedForProgress(int lessonId, final int lessonCount) {
        OnAPIResponseListener responseListener = new OnAPIResponseListener() {
            @Override
            public void onAPIResponse(AppData data, String tag) {

            }

            @Override
            public void onInternalServerError(String message, String tag) {

            }

            @Override
            public void onAPIParsingException(JSONException e, String tag) {

            }
        };
        StudyModuleManager studyModuleManager = new StudyModuleManager(new StudyModuleParser(), responseListener);
        // The call is made only while the fragment is attached, since
        // sendLessonProgressDataToServer needs the activity as its context.
        if (getActivity() != null) {
            studyModuleManager.sendLessonProgressDataToServer(getActivity(), subjectId, textbookId, chapterId, lessonId, 0, lessonCount);
        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.chapter_concepts_fragment_layout, container, false);
        // initUi must run before setData, because the fetch uses mActivity and mProgressBar, which
        // initUi assigns.
        initUi(mView);
        setData();
        return mView;
    }

    private void setData(){
        fetchDataFromNetwork();

    }

    private void initUi(View mView){
        mChapterContentViewPager = (VerticalViewPager)mView.findViewById(R.id.chapter_content_view_pager);
        setPageChangeListener();
        mProgressBar = (ProgressBar) mView.findViewById(R.id.progressBar);
        CommonUtils.setProgressBarColor(getActivity(), mProgressBar);
        // The adapter starts with an empty lesson list. Pages appear only once updateLessonList is
        // called after the content and videos arrive.
        conceptFragmentPagerAdapter = new ConceptFragmentPagerAdapter(getChildFragmentManager(),
                new ArrayList<Lesson>(), Integer.parseInt(mSubjectId), Integer.parseInt(mTextbookId), Integer.parseInt(mChapterId));
        mChapterContentViewPager.setAdapter(conceptFragmentPagerAdapter);

        fabButton = mView.findViewById(R.id.fabButton);
        // The host must be a ChapterFeaturesActivity, or this cast throws ClassCastException. All
        // progress and error handling below goes through mActivity.
        mActivity = (ChapterFeaturesActivity)getActivity();
        fabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until setUpData has set studyMaterial. The lessons are copied
                // into a new list before being handed to the sheet.
                if (studyMaterial == null)
                    return;
                ArrayList<Lesson> lessons = new ArrayList<>(studyMaterial.getLessons());
                FragmentTopicsBottomSheet fragmentTopicsBottomSheet = FragmentTopicsBottomSheet.newInstance(topicSelectionIndex, lessons, subjectId, textbookId, chapterId);
                fragmentTopicsBottomSheet.show(getActivity().getSupportFragmentManager(), "Dialog");
                // Lesson picks from the sheet come back through onLessonSelection on this
                // fragment.
                fragmentTopicsBottomSheet.setOnLessonSelectionListener(FragmentChapterConcepts.this);
                AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent("L3", "Topics FAB", "FAB"), getActivity());
            }
        });
    }
    /**
     * Assigned in setUpData from the content held by the application, and used by every later
     * video, progress and topic-test step.
     */
    private ChapterStudyMaterial studyMaterial;
    /**
     * The current page index. The pager listener and onLessonSelection update it.
     */
    int topicSelectionIndex = 0;

    /**
     * onPageSelected reports progress only for positions above 0, so page 0 is reported from
     * onPageScrolled, once per selection. Example: scrolling on page 0 sends lesson 0 and clears
     * the flag; moving to page 1 sends lesson 1 and sets the flag; moving back to 0 sends nothing
     * until the next scroll callback at position 0.
     */
    private void setPageChangeListener() {
        mChapterContentViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                topicSelectionIndex = position;
                if (topicSelectionIndex == 0 && isConsumtionApiCall) {
                    sendLessonProgress(topicSelectionIndex);
                    isConsumtionApiCall = false;
                }
            }

            @Override
            public void onPageSelected(int position) {
                topicSelectionIndex = position;
                isConsumtionApiCall = true;
                if (topicSelectionIndex > 0)
                    sendLessonProgress(topicSelectionIndex);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Returns without a request when there are no lessons. position must be below the lesson
     * count. A stored status of 1 means the lesson was already studied, so nothing is sent for it.
     */
    private void sendLessonProgress(int position) {
        if (studyMaterial == null || studyMaterial.getLessons() == null || studyMaterial.getLessons().size() == 0)
            return;
        Lesson currentLesson = this.studyMaterial.getLessons().get(position);
        //Skip lessons already marked as studied.
        LessonProgressDao lessonProgressDao = new LessonProgressDao();
        int status = lessonProgressDao.getLessonStatus(chapterId, subjectId, textbookId, currentLesson.getLessonId());
        if (status != 1)
            markAsStudiedForProgress(currentLesson.getLessonId(), this.studyMaterial.getLessons().size());
    }

    /**
     * Only the lesson at position is checked, for having no flash questions and no fetched topic
     * tests. getTopicTestOfCurrentSlo then requests tests for the pager's current item.
     */
    private void updateLessonTestLists(int position) {
        if (studyMaterial == null || studyMaterial.getLessons() == null)
            return;
        Lesson currentLesson = this.studyMaterial.getLessons().get(position);
        if ((currentLesson.getFlashTestQuestions() == null || currentLesson.getFlashTestQuestions().size() == 0)
                && currentLesson.getTopicTestsFetched() == 0) {
            getTopicTestOfCurrentSlo();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * A valid offline user reads slo data stored locally for the chapter. If that list is empty,
     * the flow falls back to the network "fetch_slos" request, just as it does for every other
     * user.
     */
    private void fetchDataFromNetwork() {
        if(OfflineUtils.isValidOfflineUser ){
            mActivity.showProgressBar(mProgressBar);
            // Kept because setUpData reads each entry's question counts by lesson index when it
            // decides whether topic tests exist.
            mSloDetailsDataList = new AccountManager().getsloDataforChapter(Integer.parseInt(mChapterId));
            if(getActivity() instanceof ChapterFeaturesActivity){
                ((ChapterFeaturesActivity)getActivity()).setSloDetailsData(mSloDetailsDataList);
            }
            // The IDs are joined with commas and no trailing comma. For example, IDs 12, 15 and 20
            // give "12,15,20". mCommaSepSloIds is reset first, so ids of an earlier load are not
            // kept.
            if(mSloDetailsDataList.size()>0){
                mCommaSepSloIds = "";
                for(int i=0;i<mSloDetailsDataList.size();i++){
                    if(i!=mSloDetailsDataList.size()-1){
                        mCommaSepSloIds = mCommaSepSloIds + mSloDetailsDataList.get(i).getSloId() + ",";
                    } else {
                        mCommaSepSloIds = mCommaSepSloIds + mSloDetailsDataList.get(i).getSloId();
                    }
                }
                // This path does not assign mSlosDataList, so loadStudyHtmlData hands the parser
                // whatever that field already holds.
                loadStudyHtmlData(mCommaSepSloIds);
            }else{
                fetchSloIds();
            }
        }else{
            fetchSloIds();
        }
    }

    private void loadStudyHtmlData(String mCommaSepSloIds){
        // Stores the chapter context with a lesson value of -1, before any lesson is chosen. Grade
        // and board come from the arguments here, while putOfflineData takes them from the
        // profile.
        OfflineUtils.putOfflineData(Integer.parseInt(mSubjectId), Integer.parseInt(mTextbookId),
                Integer.parseInt(mChapterId), Integer.parseInt(mGradeId), Integer.parseInt(mBoardId),
                "", -1, -1);
        StudyModuleParser studyModuleParser = new StudyModuleParser(getActivity(),
                Integer.parseInt(mSubjectId),Integer.parseInt(mChapterId),
                Integer.parseInt(mTextbookId));
        studyModuleParser.setSloDataList(mSlosDataList);
        StudyModuleManager studyModuleManager = new StudyModuleManager(studyModuleParser, this);
        // The response comes back through onAPIResponse under the tag
        // "study_material_content_request".
        studyModuleManager.fetchStudyMaterialHtmlContent(mCommaSepSloIds,
                mChapterId, mTextbookId, "study_material_content_request");
    }

    /**
     * Index of the lesson whose videos are being fetched for offline users. It starts at 0 and
     * only ever goes up, and the get_videos handling also uses it to pick which ids may be hidden.
     */
    private int videoHitCounter = 0;

    /**
     * Shows progress and asks for the chapter's slo list. The result returns under "fetch_slos".
     */
    private void fetchSloIds(){
        mActivity.showProgressBar(mProgressBar);
        StudyModuleParser studyModuleParser = new StudyModuleParser(mActivity, Integer.parseInt(mSubjectId),
                Integer.parseInt(mChapterId), Integer.parseInt(mTextbookId));
        StudyModuleManager studyModuleManager = new StudyModuleManager(studyModuleParser, this);
        studyModuleManager.fetchSlosData(Integer.parseInt(mChapterId), "fetch_slos");
    }

    /**
     * Dispatches on requestTag. A successful response moves the load chain forward, a failed one
     * goes to common error handling and mostly closes the screen, a null response is handled only
     * for "get_videos", and anything else just hides the progress bar.
     */
    @Override
    public void onAPIResponse(AppData appData, String requestTag) {
        if(appData!=null && appData.isSucceeded()){
            switch (requestTag){
                case "fetch_slos":
                    if(appData.getData()!=null){
                        // If the response has no data, a list from an earlier load is kept, or an
                        // empty one is made, so the join below gives "" instead of failing.
                        mSlosDataList = (ArrayList<ChapterSlosData>) appData.getData();
                    } else if (mSlosDataList == null) {
                        mSlosDataList = new ArrayList<ChapterSlosData>();
                    }
                    // Sorting comes before the join, so the ids, and so the lesson pages, follow
                    // each slo's flow order.
                    sortSlosAsPerFlow();
                    mCommaSepSloIds = "";
                    for(int i=0;i<mSlosDataList.size();i++){
                        if(i!=mSlosDataList.size()-1){
                            mCommaSepSloIds = mCommaSepSloIds + mSlosDataList.get(i).getSloId() + ",";
                        } else {
                            mCommaSepSloIds = mCommaSepSloIds + mSlosDataList.get(i).getSloId();
                        }
                    }
                    loadStudyHtmlData(mCommaSepSloIds);
                    break;

                case "study_material_content_request":
                    mActivity.hideProgressBar(mProgressBar);
                    /*Set data of study material for fetching videos*/
                    QuavodorContent quavodorContent = (QuavodorContent)appData;
                    QuavodorApplication.getInstance().setContent(quavodorContent);
                    SharedPrefUtils.writeObject(quavodorContent,mActivity);
                    setUpData();
                    showHideFabButton();
                    break;
                case "get_videos":
                    ArrayList<String> videosTobehidden = new ArrayList<String>();
                    if(CommonConstants.MNOFFLINE_HIDE_UNAVAILABLE_VIDEOS){
                        // When hiding is on, the candidates are only the ids of the lesson at
                        // videoHitCounter, while the replacement loop below walks every lesson.
                        videosTobehidden.addAll(Arrays.asList(studyMaterial.getLessons().get(videoHitCounter).getCommaSepVideoIds().split(",")));
                    }
                    // A response without data only logs. It returns before the progress bar is
                    // hidden or the adapter is updated.
                    if (appData.getData() == null) {
                        MLog.e(TAG, appData.getErrorMessage());
                        return;
                    }
                    Map<String, VideoObj> urlsMap = (HashMap<String, VideoObj>) appData.getData();
                    for(int i=0; i<studyMaterial.getLessons().size(); i++){
                        String lessonHtml =studyMaterial.getLessons().get(i).getLessonHtml();
                        // Each single-id placeholder is swapped for its URL. For example, key "45"
                        // turns "[[VIDEO:45]]" into that video's URL, and a resolved id is taken
                        // off the hide list.
                        for (Map.Entry<String, VideoObj> entry : urlsMap.entrySet()) {
                            String sp = "[[VIDEO:" + entry.getKey() + "]]";
                            if (lessonHtml.contains(sp)) {
                                lessonHtml=lessonHtml.replace(sp, entry.getValue().getmVideoUrl());
                                if(CommonConstants.MNOFFLINE_HIDE_UNAVAILABLE_VIDEOS){
                                    videosTobehidden.remove(entry.getKey());
                                }
                            }
                        }
                        // Handles placeholders that hold exactly two ids. For "[[VIDEO:12,13]]",
                        // group(2) is "12,13", and the placeholder becomes the URL of 12 followed
                        // by the URL of 13. Ids missing from the map add nothing, so if neither is
                        // found the placeholder becomes an empty string.
                        Pattern p = Pattern.compile("(VIDEO:(\\d+,\\d+))");
                        Matcher matchr = p.matcher(lessonHtml);
                        while (matchr.find()) {
                            String str = matchr.group(2);
                            String[] arStrings = str.split(",");
                            String urlArray="";
                            for (String arStr : arStrings){
                             VideoObj videoObj = urlsMap.get(arStr);
                             if (videoObj != null)
                                 urlArray=urlArray+ videoObj.getmVideoUrl();
                            }
                            lessonHtml = lessonHtml.replace("[[VIDEO:"+matchr.group(2).toString()+"]]", urlArray);
                        }



                        // Any id still on the list had no URL in the response, so its placeholder
                        // is removed from the HTML.
                        if(CommonConstants.MNOFFLINE_HIDE_UNAVAILABLE_VIDEOS){
                            for(String unavailableVideo: videosTobehidden){
                                lessonHtml=lessonHtml.replace("[[VIDEO:"+unavailableVideo+"]]",  "" );
                            }
                        }
                        studyMaterial.getLessons().get(i).setLessonHtml(lessonHtml);
                    }

                    // Offline users go on to the next lesson's request until the last lesson is
                    // reached. Each request still carries the ids of every lesson from
                    // fetchVideoIdsFromAllSlos.
                    if (OfflineUtils.isValidOfflineUser) {
                        if (videoHitCounter < studyMaterial.getLessons().size()-1) {
                            videoHitCounter++;
                            putOfflineData(studyMaterial.getLessons().get(videoHitCounter).getLessonId());
                            fetchStudyHtmlVideosAndSetInHtml(fetchVideoIdsFromAllSlos());
                        }
                    }
                    mActivity.hideProgressBar(mProgressBar);
                    // The adapter is refreshed after every video response, so pages show the HTML
                    // resolved so far.
                    conceptFragmentPagerAdapter.updateLessonList((ArrayList<Lesson>) studyMaterial.getLessons());
                    // Re-attaches the adapter to the pager when validateUser is true.
                    if(OfflineUtils.validateUser())
                        mChapterContentViewPager.setAdapter(conceptFragmentPagerAdapter);
                    break;
                // Pushes the current lesson list back to the adapter once the topic test request
                // completes.
                case "topic_test":
                    mActivity.hideProgressBar(mProgressBar);
                    conceptFragmentPagerAdapter.updateLessonList((ArrayList<Lesson>) studyMaterial.getLessons());
                    break;
            }

        }else if(appData!=null && !appData.isSucceeded()){
            // Common error handling and hiding progress run first for every failed tag. The switch
            // then only decides whether the screen closes.
            mActivity.handleCommonErrors(appData);
            mActivity.hideProgressBar(mProgressBar);
            switch (requestTag){
                case "fetch_slos":
                    // The toast and the close happen only when there is an error message. With an
                    // empty message the screen stays open with its progress bar hidden.
                    if(!TextUtils.isEmpty(appData.getErrorMessage())){
                        final String msg = appData.getErrorMessage();
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mActivity,msg,Toast.LENGTH_SHORT).show();
                                mActivity.finish();
                            }
                        });
                    }
                    break;
                case "study_material_content_request":
                    QuavodorContent content= (QuavodorContent) appData;
                    // One specific error code closes the screen without the common error handling.
                    // Every other code goes through handleErrors first, and both paths finish the
                    // activity.
                    if (content.getErrorCode() == 11055) {
                        mActivity.finish();
                    } else {
                        handleErrors(content);
                       mActivity.finish();
                    }

                    break;
                case "topic_test":
                case "get_videos":
                    MLog.e(TAG, appData.getErrorMessage());
                    break;

            }
        }else if(appData==null && requestTag.equalsIgnoreCase("get_videos")){
            if(CommonConstants.MNOFFLINE_HIDE_UNAVAILABLE_VIDEOS) {
                ArrayList<String> videosTobehidden =new ArrayList<String>();
                String lessonHtml = studyMaterial.getLessons().get(videoHitCounter).getLessonHtml();
                videosTobehidden.addAll(Arrays.asList(studyMaterial.getLessons().get(videoHitCounter).getCommaSepVideoIds().split(",")));
                for(String unavailableVideo: videosTobehidden){
                    lessonHtml=lessonHtml.replace("[[VIDEO:"+unavailableVideo+"]]",  "" );
                }
                studyMaterial.getLessons().get(videoHitCounter).setLessonHtml(lessonHtml);
                mActivity.hideProgressBar(mProgressBar);
                conceptFragmentPagerAdapter.updateLessonList((ArrayList<Lesson>) studyMaterial.getLessons());
            }
            if (OfflineUtils.isValidOfflineUser) {
                if (videoHitCounter < studyMaterial.getLessons().size()-1) {
                    videoHitCounter++;
                    putOfflineData(studyMaterial.getLessons().get(videoHitCounter).getLessonId());
                    fetchStudyHtmlVideosAndSetInHtml(fetchVideoIdsFromAllSlos());
                }
            }
        } else {
            mActivity.hideProgressBar(mProgressBar);
        }
    }


    /**
     * The lesson index is baked into the button's onClick as TopicTest.startTopicTest(index), so
     * lesson 2 gets "TopicTest.startTopicTest(2)". The appended script defines setVisibility so
     * the page can show or hide elements by id.
     */
    private String addFooterToHTML(String lessonHtml, int index) {
        String footer = "";
        footer += "<div id='topicTestWrapper' style='text-align:center; font-family:arial; margin-top:10px; margin-top:50px'>";
        footer += "<div id='topicTestButton' style='margin-bottom:50px; display:block; padding-top:40px; padding-bottom:40px; box-shadow:0px 0px 5px #cdcdcd'>" +
                "<div style='border:2px solid #cdcdcd; border-radius:50px; padding:20px; display:inline-block; width:40px; height:40px'>" +
                "<img class='asset' src='file:///android_asset/img/syllabus.png' style='margin-top:3px; margin-left:2px'/>" +
                "</div>" +
                "<div style='font-size:18px; font-weight:500; font-family:arial; margin:10px'>Strengthen this topic</div>" +
                "<div style='padding:10px 20px; color:#ffffff; background:#00AE78; border-radius:50px; display:inline-block;' " +
                "onClick='TopicTest.startTopicTest(" + index + ")'>" +
                "TAKE A TOPIC TEST" +
                "</div>" +
                "</div>";
        footer += "<div id='nextChapter' style='display:block; margin-bottom:10px'>" +
                "<img class='asset' src='file:///android_asset/img/up_arrow.png' style='margin-bottom:5px; width:15px'/>" +
                "<div style='font-size:13px; margin-bottom:40px'>SWIPE FOR NEXT TOPIC</div>" +
                "</div>";
        footer += "</div>";

        footer += "<script>function setVisibility(id,visibility){document.getElementById(id).style.display=visibility}</script>";
        lessonHtml += footer;
        return lessonHtml;
    }

    /**
     * Only ever makes the button visible, once at least one lesson exists. No path here hides it
     * again.
     */
    private void showHideFabButton() {
        if (studyMaterial == null)
            return;

        List<Lesson> list = studyMaterial.getLessons();
        if (list == null || list.size() == 0)
            return;

        fabButton.setVisibility(View.VISIBLE);
    }

    private void handleErrors(final QuavodorContent quavodorContent){
        CommonUtils.handleErrorCases(quavodorContent,mActivity);
    }
    /**
     * Appends the footer to every lesson, then marks a lesson's topic tests as fetched in one of
     * three ways: for a non-offline user with an slo list, when logged-in plus logged-out
     * questions reach 5 (for example, 3 and 2); when the data version is 1, when offline decoding
     * returns questions; otherwise, from the offline slo details counts. The lists are read by
     * lesson index, so they must be at least as long as the lesson list.
     */
    private void setUpData(){
        this.studyMaterial = (ChapterStudyMaterial) QuavodorApplication.getInstance().getContent();
        for (int i = 0; i < studyMaterial.getLessons().size(); i++) {
            this.studyMaterial.getLessons().get(i).setLessonHtml(addFooterToHTML(studyMaterial.getLessons().get(i).getLessonHtml(), i));
            if(!OfflineUtils.isValidOfflineUser && mSlosDataList!=null
                    && mSlosDataList.get(i).getNoOfLogInQuestion()+mSlosDataList.get(i).getNoOfLoggedOutQuestion()>= 5){
                studyMaterial.getLessons().get(i).setTopicTestsFetched(1);
            }
            else if (FileManager.getInstance().getDataVersion() == 1) {
                // The lesson id is stored just before the decode call, which is then passed null,
                // so the decode runs right after this lesson's context is set.
                putOfflineData(studyMaterial.getLessons().get(i).getLessonId());
                String questions= OfflineManager.getInstance().decodeStudyMaterialTopicTesttUrl(null);
                if (!TextUtils.isEmpty(questions))
                    studyMaterial.getLessons().get(i).setTopicTestsFetched(1);
            } else {
                if(mSloDetailsDataList != null
                        && mSloDetailsDataList.get(i).getNoOfLogInQuestion()+mSloDetailsDataList.get(i).getNoOfLoggedOutQuestion()>= 5){
                    studyMaterial.getLessons().get(i).setTopicTestsFetched(1);
                }
            }
        }
        MLog.e("DEBUG123-","calling lession fragment sdsds"+studyMaterial);
        if(studyMaterial == null){
            studyMaterial =  getChapterStudyMaterialObj();
        }

        // If any lesson has video ids, the video chain starts. Otherwise the lessons go straight
        // to the adapter and the progress bar is hidden.
        String mVideoIds = fetchVideoIdsFromAllSlos();
        if (mVideoIds.length() > 0) {
            fetchStudyHtmlVideosAndSetInHtml(mVideoIds);
        } else {
            mActivity.hideProgressBar(mProgressBar);
            conceptFragmentPagerAdapter.updateLessonList((ArrayList<Lesson>) studyMaterial.getLessons());
        }
    }

    /**
     * Restores the content saved in shared preferences and sets it on the application again. When
     * nothing was saved, it finishes the activity and returns null.
     */
    private ChapterStudyMaterial getChapterStudyMaterialObj() {
        ChapterStudyMaterial content = SharedPrefUtils.getChapterStudyMaterial(this.mActivity);
        if (content == null)
            this.mActivity.finish();
        else
            QuavodorApplication.getInstance().setContent(content);
        return content;
    }

    /**
     * Joins the non-empty id lists of all lessons with a comma between groups only. For example,
     * lessons with "1,2", "" and "5" give "1,2,5", and with no videos at all the result is "".
     */
    private String fetchVideoIdsFromAllSlos(){
        String mVideoIdList = "";
        int numberOfVideos = 0;
        for(int i=0; i<studyMaterial.getLessons().size(); i++){
            if(!TextUtils.isEmpty(studyMaterial.getLessons().get(i).getCommaSepVideoIds())){
                if(numberOfVideos > 0)
                    mVideoIdList = mVideoIdList + ",";
                numberOfVideos++;
                mVideoIdList = mVideoIdList + studyMaterial.getLessons().get(i).getCommaSepVideoIds();
            }
        }
        return mVideoIdList;
    }
    /**
     * Uses the pager's current item, not topicSelectionIndex. The lesson's offline context is
     * stored before the "topic_test" request.
     */
    private void getTopicTestOfCurrentSlo() {
        putOfflineData(studyMaterial.getLessons().get(mChapterContentViewPager.getCurrentItem()).getLessonId());
        StudyModuleManager studyModuleManager = new StudyModuleManager(new StudyModuleParser(), this);
        studyModuleManager.fetchTopicTest(studyMaterial.getLessons().get(mChapterContentViewPager.getCurrentItem()).getLessonId(), "topic_test");
    }
    /**
     * When validateUser is true and the lesson at videoHitCounter has no ids, the lessons are
     * shown first, and valid offline users then move forward to the next lesson with ids. For
     * example, with ids "", "" and "7" and a counter of 0, the loop stops at index 2, and only
     * then is that lesson's request sent. Otherwise a single request is made at the current
     * counter.
     */
    private void fetchStudyHtmlVideosAndSetInHtml(String mVideoIds ){

        if(OfflineUtils.validateUser()){
                // Skip ahead to the next lesson that has videos
                if (TextUtils.isEmpty(studyMaterial.getLessons().get(this.videoHitCounter).getCommaSepVideoIds())) {
                    mActivity.hideProgressBar(mProgressBar);
                    conceptFragmentPagerAdapter.updateLessonList((ArrayList<Lesson>) studyMaterial.getLessons());
                    for (int i = this.videoHitCounter; i < studyMaterial.getLessons().size()-1; i++) {
                        if (OfflineUtils.isValidOfflineUser) {
                            if (this.videoHitCounter < studyMaterial.getLessons().size()-1) {
                                this.videoHitCounter++;
                                putOfflineData(studyMaterial.getLessons().get(this.videoHitCounter).getLessonId());
                                if (!TextUtils.isEmpty(studyMaterial.getLessons().get(this.videoHitCounter).getCommaSepVideoIds()))
                                    break;
                            }
                        }
                    }
                }
                if (!TextUtils.isEmpty(studyMaterial.getLessons().get(this.videoHitCounter).getCommaSepVideoIds())) {
                    // The request goes out only for valid offline users. The counter check keeps
                    // the index within the lesson list.
                    if (OfflineUtils.isValidOfflineUser && this.videoHitCounter < studyMaterial.getLessons().size()) {
                        mActivity.showProgressBar(mProgressBar);
                        int mslo = studyMaterial.getLessons().get(this.videoHitCounter).getLessonId();
                        putOfflineData(mslo);
                        StudyModuleManager studyModuleManager = new StudyModuleManager(new StudyModuleParser(mslo, ""), this);
                        studyModuleManager.fetchStudyContentVideos(mVideoIds, "get_videos");
                    }
                }

        }
        else{
            mActivity.showProgressBar(mProgressBar);
            int mslo=studyMaterial.getLessons().get(videoHitCounter).getLessonId();
            putOfflineData(mslo);
            StudyModuleManager studyModuleManager = new StudyModuleManager(new StudyModuleParser(mslo,""), this);
            studyModuleManager.fetchStudyContentVideos(mVideoIds, "get_videos");
        }
    }

    /**
     * Hides progress and shows the server message for any tag, so the load chain stops here
     * without closing the screen.
     */
    @Override
    public void onInternalServerError(String message, String tag) {
        mActivity.hideProgressBar(mProgressBar);
        mActivity.showLongToast(message);
    }

    /**
     * Parsing failures are handled the same way, showing the exception message.
     */
    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        mActivity.hideProgressBar(mProgressBar);
        mActivity.showLongToast(e.getMessage());
    }


    /**
     * Sorts in ascending order by the numeric flow of each slo's first chapter detail, so "10"
     * comes after "9". A non-numeric flow or an empty details list throws during the sort.
     */
    private void sortSlosAsPerFlow(){
        Collections.sort(mSlosDataList, new Comparator<ChapterSlosData>() {
            @Override
            public int compare(ChapterSlosData sloData1, ChapterSlosData sloData2) {
                Integer flow1=Integer.valueOf(sloData1.getChapterDetails().get(0).getFlow());
                Integer flow2=Integer.valueOf(sloData2.getChapterDetails().get(0).getFlow());
                return flow1.compareTo(flow2);
            }
        });
    }
    /**
     * Stores the chapter context for one lesson, taking grade and board from the current profile
     * rather than the arguments. The last value is always -1.
     */
    private void putOfflineData(int mslo){
        NewProfileData profile  = QuavodorApplication.getInstance().getNewProfileData();
        OfflineUtils.putOfflineData(Integer.parseInt(mSubjectId), Integer.parseInt(mTextbookId),
                Integer.parseInt(mChapterId), profile.getGradeId(), profile.getBoardId(),
                "", mslo,-1);
    }

    /**
     * The index changes at once, and the page change follows 100 ms later through a Handler on the
     * calling thread's looper. When that page change fires, onPageSelected sets the same index
     * again and reports progress.
     */
    @Override
    public void onLessonSelection(Lesson lesson, final int position) {
        topicSelectionIndex = position;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mChapterContentViewPager.setCurrentItem(position);
            }
        },100);
    }
}
