/*
 * Shows a chapter's study material as a lesson pane with a right-side lesson-list drawer. onCreate
 * reads the launch extras, registers a logout receiver and sets up the toolbar. It then builds a
 * comma-separated SLO id string, either from locally stored SLO details for a valid offline user
 * or from an SLO list fetched under the "fetch_slos" request type. That string drives a
 * "study_material_content_request" fetch, and its response is stored in the application singleton
 * and shared preferences before the lesson fragments are added. Fragments reach back through the
 * callback methods and the public getters, which share the ids, SLO list and loaded study
 * material.
 */
package com.quavodor.school.modules.content.controller.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.legacy.app.ActionBarDrawerToggle;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.AnalyticsHelper;
import com.quavodor.school.application.analytics.GAAnalytics;
import com.quavodor.school.application.analytics.GAEvent;
import com.quavodor.school.application.constants.CommonConstants;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.account.model.data.SubjectData;
import com.quavodor.school.modules.account.model.data.TextbookData;
import com.quavodor.school.modules.account.model.manager.AccountManager;
import com.quavodor.school.modules.content.controller.fragments.FragmentLesson;
import com.quavodor.school.modules.content.controller.fragments.FragmentLessonList;
import com.quavodor.school.modules.content.model.data.ChapterDetails;
import com.quavodor.school.modules.content.model.data.ChapterSlosData;
import com.quavodor.school.modules.content.model.data.ChapterStudyMaterial;
import com.quavodor.school.modules.content.model.data.Lesson;
import com.quavodor.school.modules.content.model.data.QuavodorContent;
import com.quavodor.school.modules.content.model.manager.StudyModuleManager;
import com.quavodor.school.modules.content.model.parser.StudyModuleParser;
import com.quavodor.school.modules.mnOffline.model.manager.FileManager;
import com.quavodor.school.modules.mnOffline.utils.OfflineUtils;
import com.quavodor.school.modules.onlinetution.model.data.SloDetailsData;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.SharedPrefUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;

@SuppressLint("NewApi")
public class StudyMaterialActivity extends BaseActivity implements FragmentLesson.FragmentCallBackHandler,
        OnAPIResponseListener {

    protected static final String TAG = "StudyMaterialActivity";
    private BroadcastReceiver broadcastReceiver;
    /**
     * Set when the receiver is registered and cleared when it is unregistered, so
     * unregisterReceivers acts at most once per registration.
     */
    private boolean bReceiversRegistered = false;
    private SubjectData mCurrrentSub;
    private TextbookData mCurrTextBook;
    private FragmentLesson lessonFragment;
    private ChapterStudyMaterial studyMaterial;
    private List<String> textbookNameList;
    private List<TextbookData> textBooks;
    public int mSubjectId;
    public int mChapterId;
    private String mChapterName;
    private int mPassedSloId;
    /**
     * Tracks whether the drawer is open; openCloseDrawer and the drawer toggle's callbacks both
     * update it, and openCloseDrawer decides open versus close from this flag alone.
     */
    protected boolean isOpen = false;
    private DrawerLayout mDrawerLayout;
    /**
     * True until openCloseDrawer first puts a fresh lesson list into the drawer;
     * setIsToLoadFragmentVal lets callers ask for a reload on the next open.
     */
    private boolean mIsToLoadListFrag = true;
    private ArrayList<ChapterSlosData> mSlosDataList;
    public ProgressBar mProgressBar;
    public int mTextBookId;
    private boolean mPassedFromSearch;
    private Dialog mDialog;
    /**
     * Appended to, not rebuilt, by both the offline loop in onCreate and the "fetch_slos"
     * response, so it holds ids from whichever paths ran; for SLO ids 12, 7 and 30 one pass yields
     * "12,7,30".
     */
    String commaSepSloIds = "";
    private int mGradeId;
    private int mCuricullumId;
    /**
     * Filled only on the offline path in onCreate from AccountManager's stored SLO details for the
     * chapter.
     */
    List<SloDetailsData> sloDetailsDatas;

    public List<SloDetailsData> getSloDetailsDatas() {
        return sloDetailsDatas;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keeps the display awake while the material is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        FileManager.getInstance().clearFolder();
        // Any exception during setup, including a launch intent with no extras, shows a toast and
        // closes the screen.
        try {
            getIntentValues();
            registerReceivers();
            setContentView(R.layout.s_study_material_lesson);
            mProgressBar = findViewById(R.id.progressBar);
            CommonUtils.setProgressBarColor(StudyMaterialActivity.this, mProgressBar);
            setupToolbar();
            if(OfflineUtils.isValidOfflineUser) {
                showProgressBar(mProgressBar);
                AccountManager accountManager=new AccountManager();
                sloDetailsDatas=accountManager.getsloDataforChapter(mChapterId);
                // An offline user with no stored SLO details for this chapter still falls back to
                // the network fetch.
                if(sloDetailsDatas.size()>0) {
                    // A comma follows every id except the last, so no trailing separator is sent.
                    for (int i = 0; i < sloDetailsDatas.size(); i++) {
                        if (i != sloDetailsDatas.size() - 1) {
                            commaSepSloIds = commaSepSloIds + sloDetailsDatas.get(i).getSloId() + ",";
                        } else {
                            commaSepSloIds = commaSepSloIds + sloDetailsDatas.get(i).getSloId();
                        }
                    }
                    loadStudyHtmlData(commaSepSloIds);
                }else{
                    fetchSloIds();
                }
            } else {
                fetchSloIds();
            }
        } catch (Exception e) {
            e.printStackTrace();
           Toast.makeText(StudyMaterialActivity.this, "Sorry,Something technically wrong please try again", Toast.LENGTH_LONG).show();
            finish();
        }
        super.onCreate(savedInstanceState);
    }
    @Override
    protected void setupToolbar() {
        // Must run after getIntentValues, because the title comes from mChapterName.
        Toolbar toolbar = findViewById(R.id.tlbSearch);
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(mChapterName);
        }
        if(SharedPrefUtils.getSwitchMode()) {
            CommonUtils.setToolbarOfflineMode(StudyMaterialActivity.this,mChapterName);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_subject_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                backButtonClick();
                return true;
            // Toggles the lesson-list drawer and passes whether a new list fragment should be
            // created on opening.
            case R.id.right_dragger:
                openCloseDrawer(getIsToLoadFragment());
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Missing int extras default to 0 and the chapter name to an empty string; the chapter id is
     * read under the key "chapter1d".
     */
    private void getIntentValues() {
        Intent intent = getIntent();
        Bundle intentBundle = intent.getExtras();
        mSubjectId = intentBundle.getInt("subjectId", 0);
        mTextBookId = intentBundle.getInt("textbookID", 0);
        mChapterId = intentBundle.getInt("chapter1d", 0);
        mPassedSloId = intentBundle.getInt("passedSloId", 0);
        mChapterName = intentBundle.getString("passedChapterName", "");
        mPassedFromSearch = intentBundle.getBoolean("passed_from_search", false);
        mGradeId=intentBundle.getInt("gradeId", 0);
        mCuricullumId=intentBundle.getInt("boardId", 0);
        // A serialized subject, when present, overrides the plain subjectId extra with its own id.
        if (intent.hasExtra("passedSubject")) {
            mCurrrentSub = (SubjectData) intentBundle.getSerializable("passedSubject");
            mSubjectId = mCurrrentSub.getSubjectId();
        }

        if (intent.hasExtra("passedTextbook")) {
            mCurrTextBook = (TextbookData) intentBundle.getSerializable("passedTextbook");

        }
    }

    /**
     * The result comes back asynchronously through onAPIResponse with request type "fetch_slos".
     */
    private void fetchSloIds() {
        showProgressBar(mProgressBar);
        new StudyModuleManager(new StudyModuleParser(this,mSubjectId,mChapterId,mTextBookId),
                this).fetchSlosData(mChapterId,"fetch_slos");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Prefers the content already held by the application singleton and falls back to the
     * shared-preference copy, which closes the screen when that copy is also absent.
     */
    private void setUpData() {

        // Assumes the application content is a ChapterStudyMaterial; the content response stores a
        // QuavodorContent there just before this runs.
        studyMaterial = (ChapterStudyMaterial) QuavodorApplication.getInstance().getContent();
        MLog.e("DEBUG123-", "calling lession fragment sdsds"+ studyMaterial);

        if(studyMaterial == null){
            studyMaterial = getChapterStudyMaterialObj();
        }

    }

    @SuppressLint("Override")
    @Override
    protected void onDestroy() {
        unregisterReceivers();
        super.onDestroy();
        studyMaterial = null;
        mCurrTextBook = null;
        textBooks = null;
        textbookNameList = null;
        mChapterName = null;
        // Reads a fresh copy from shared preferences, which closes the activity and returns null
        // if nothing is stored, and clears that copy's lessons.
        if (this.getChapterStudyMaterialObj() != null) {
            this.getChapterStudyMaterialObj().setLessons(null);
        }
        System.gc();
    }

    private void unregisterReceivers() {
        if (this.bReceiversRegistered && this.broadcastReceiver != null) {
            this.unregisterReceiver(broadcastReceiver);
            this.bReceiversRegistered = false;
            this.broadcastReceiver = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsHelper.registerGA(this, "Study_Material_Screen");
    }

    @Override
    protected void onStop() {
        super.onStop();
        AnalyticsHelper.UnregisterGA(this);
    }

    /**
     * Any "com.meritnaton.ACTION_LOGOUT" broadcast received while this screen exists closes it;
     * the flag is set before registering so onDestroy knows to unregister.
     */
    private void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.meritnaton.ACTION_LOGOUT");
        this.bReceiversRegistered = true;
        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                finish();

            }
        };
        registerReceiver(broadcastReceiver, intentFilter);

    }

    /**
     * The toggle's field initializer calls lessonFragment.getStudyMaterialParent() when the toggle
     * is built, so lessonFragment must already exist and its parent layout must be available.
     */
    public void setUpDrawer() {

        mDrawerLayout = (DrawerLayout) findViewById(R.id.s_study_material_drawer_layout);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.END);

        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this,                  /* host Activity */
                mDrawerLayout,         /* DrawerLayout object */
                R.drawable.ic_drawer,  /* nav drawer image to replace 'Up' caret */
                R.string.drawer_open,  /* "open drawer" description for accessibility */
                R.string.drawer_close  /* "close drawer" description for accessibility */
        ) {
            // Captured once when the toggle is built, so later changes to the fragment's parent
            // layout are not picked up.
            LinearLayout studyMaterialParentLayout = lessonFragment.getStudyMaterialParent();
            @Override
            public void onDrawerClosed(View view) {
                isOpen = false;
                CommonUtils.enableDisableViewGroup(studyMaterialParentLayout,
                        true);

                super.onDrawerClosed(view);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // The lesson content is disabled while the drawer is open and re-enabled on close,
                // and each open sends an analytics event tagged with the current page category.
                isOpen = true;

                CommonUtils.enableDisableViewGroup(studyMaterialParentLayout,
                        false);

                CommonConstants.CURRENT_PAGE_CATEGORY pageCategory = SharedPrefUtils.getCurrentPageType();
                AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent(pageCategory.toString(), "Lesson_List_Slider", "Lesson_Slider"), StudyMaterialActivity.this);
                super.onDrawerOpened(drawerView);
            }
        };

        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    public void openCloseDrawer(boolean isToLoadFragment) {
        if (!isOpen) {
            mDrawerLayout.openDrawer(Gravity.END);
            isOpen = true;
            // Only the first open after the flag is set replaces ll_fragment2 with a new list
            // fragment; clearing the flag makes later opens reuse it.
            if (isToLoadFragment) {
                mIsToLoadListFrag = false;
                FragmentLessonList lessonListFragment = new FragmentLessonList();
                getSupportFragmentManager().beginTransaction().replace(R.id.ll_fragment2, lessonListFragment).commit();
            }

        } else {
            mDrawerLayout.closeDrawers();
            isOpen = false;
        }
    }

    /**
     * Sends a header-back analytics event, then returns the launching intent with RESULT_OK.
     */
    private void backButtonClick() {
        //Send page view tracking
        CommonConstants.CURRENT_PAGE_CATEGORY pageCategory = SharedPrefUtils.getCurrentPageType();
        AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent(pageCategory.toString(), "Header_Back",
                "Header_Back"), this);

        setResult(RESULT_OK, this.getIntent());
        this.finish();
    }

    @Override
    public void onBackPressed() {

        // Same result as the toolbar back button, but without the analytics event.
        setResult(RESULT_OK, this.getIntent());
        this.finish();
    }

    @Override
    public void sendBackReturnIntent() {
        // Unlike the back paths, this returns a new empty intent rather than the launching one.
        Intent resultIntent = new Intent();
        this.setResult(RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public List<String> getLessonNameList() {

        // With no material loaded the screen closes and callers receive null instead of a list.
        if (studyMaterial == null) {
            this.finish();
            return null;
        } else {

            // Titles are returned in the same order as the lessons in the material.
            List<String> lessonNameList = new ArrayList<String>();

            List<Lesson> lessons = studyMaterial.getLessons();
            for (Lesson lesson : lessons) {
                lessonNameList.add(lesson.getLessonTitle());
            }
            return lessonNameList;
        }
    }

    @Override
    public void slideContent(int currentScreen) {
        // Closes the drawer first, then moves the lesson fragment to the given screen index.
        mDrawerLayout.closeDrawer(Gravity.RIGHT);
        MLog.e("StudyMaterialActivity", "drawer closed");
        lessonFragment.slideLessonHtml(currentScreen, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records the page category that the back button and drawer analytics events read back.
        SharedPrefUtils.putCurrentPageType(CommonConstants.CURRENT_PAGE_CATEGORY.Study_Consumption_Page);

    }

    @Override
    public SubjectData getCurrSubject() {
        return mCurrrentSub;
    }

    @Override
    public int getSubjectId() {
        return mSubjectId;
    }

    @Override
    public TextbookData getCurrentBook() {
        return mCurrTextBook;
    }

    @Override
    public void sendInternalPageView() {
    }


    /**
     * Loads the persisted material from shared preferences; when found it is also placed in the
     * application singleton, and when missing the activity finishes and null is returned.
     */
    public ChapterStudyMaterial getChapterStudyMaterialObj() {
        ChapterStudyMaterial chapterStudyMaterial = SharedPrefUtils.getChapterStudyMaterial(this);
        if (chapterStudyMaterial == null) {
            finish();
        } else {
            QuavodorApplication.getInstance().setContent(chapterStudyMaterial);
        }
        return chapterStudyMaterial;
    }

    @Override
    public void onAPIResponse(AppData data, String requestType) {
        // Three outcomes: success dispatches on the request type, a reported failure hides
        // progress and handles per type, and a null response only hides progress.
        if (data != null && data.isSucceeded()) {
            switch (requestType) {
                case "fetch_slos":
                    // A null payload keeps any earlier list, or starts an empty one so the steps
                    // below have a list to work on.
                    if (data.getData() != null) {
                        mSlosDataList = (ArrayList<ChapterSlosData>) data.getData();
                    } else if (mSlosDataList == null) {
                        mSlosDataList = new ArrayList<ChapterSlosData>();
                    }
                    // Sorting before concatenation makes the id string follow the flow order.
                    sortSlosAsPerFlow();
                    setSloDataList(mSlosDataList);
                    for (int i = 0; i < mSlosDataList.size(); i++) {
                        if (i != mSlosDataList.size() - 1) {
                            commaSepSloIds = commaSepSloIds + mSlosDataList.get(i).getSloId() + ",";
                        } else {
                            commaSepSloIds = commaSepSloIds + mSlosDataList.get(i).getSloId();
                        }
                    }
                    loadStudyHtmlData(commaSepSloIds);
                    break;
                case "study_material_content_request":
                    // The order matters: the content is stored before setUpData reads it back, and
                    // setUpData sets studyMaterial before initializeFragments checks it.
                    hideProgressBar(mProgressBar);
                    QuavodorContent globalContent = (QuavodorContent) data;
                    QuavodorApplication.getInstance().setContent(globalContent);
                    SharedPrefUtils.writeObject(globalContent, this);
                    setUpData();
                    initializeFragments();
                    break;
            }
        } else if (data != null && !data.isSucceeded()) {
            hideProgressBar(mProgressBar);
            switch (requestType) {
                case "fetch_slos":
                    // An empty error message leaves the screen open with only the progress bar
                    // hidden; code 10002 goes to the shared handler, and any other code shows the
                    // message on the UI thread and closes.
                    if(!TextUtils.isEmpty(data.getErrorMessage())) {
                        final String msg = data.getErrorMessage();
                        if( data.getErrorCode() == 10002){
                            handleCommonErrors(data);
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(StudyMaterialActivity.this, msg, Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            });
                        }
                    }
                    break;
                case "study_material_content_request":
                    QuavodorContent globalContent = (QuavodorContent) data;
                    // Code 11055 with a message goes to the shared handler and keeps the screen;
                    // anything else shows the error handling and closes.
                    if (!TextUtils.isEmpty(globalContent.getErrorMessage()) && globalContent.getErrorCode() == 11055) {
                        handleCommonErrors(data);
                    } else {
                        handleErrors(globalContent);
                        finish();
                    }
                    break;
            }
        } else {
            hideProgressBar(mProgressBar);
        }

    }

    /**
     * Orders SLOs by the flow of their first chapter detail, compared as integers, so "9" sorts
     * before "10". Each SLO needs at least one detail whose flow parses as an int, or the sort
     * throws.
     */
    private void sortSlosAsPerFlow() {
        Collections.sort(mSlosDataList, new Comparator<ChapterSlosData>() {
            @Override
            public int compare(ChapterSlosData t1, ChapterSlosData t2) {
                Integer flow1 = Integer.valueOf(t1.getChapterDetails().get(0).getFlow());
                Integer flow2 = Integer.valueOf(t2.getChapterDetails().get(0).getFlow());
                return flow1.compareTo(flow2);
            }
        });
    }

    /**
     * Requests the study material HTML for the given comma separated SLO ids.
     */
    private void loadStudyHtmlData(String commaSepSloIds) {
        // Records the current subject, textbook, chapter, grade and curriculum ids through
        // OfflineUtils before requesting content.
        OfflineUtils.putOfflineData(mSubjectId, mTextBookId, mChapterId, mGradeId, mCuricullumId, "", -1, -1);
        StudyModuleParser studyModuleParser=new StudyModuleParser(this,mSubjectId,mChapterId,mTextBookId);
        // The parser receives the current SLO list along with the ids; the response arrives as
        // "study_material_content_request".
        studyModuleParser.setSloDataList(mSlosDataList);
        new StudyModuleManager(studyModuleParser,
                this).fetchStudyMaterialHtmlContent(commaSepSloIds,String.valueOf(mChapterId), String.valueOf(mTextBookId), "study_material_content_request");
    }

    private void initializeFragments() {
        // Nothing is added when no material is loaded. The lesson fragment goes into ll_fragment1
        // and the list into ll_fragment2, and the search extras are passed only when the screen
        // was opened from search.
        if (studyMaterial != null) {
            lessonFragment = new FragmentLesson();
            FragmentLessonList lessonListFragment = new FragmentLessonList();
            Bundle bundle = new Bundle();
            if (mPassedFromSearch) {
                bundle.putInt("passedSloId", mPassedSloId);
                bundle.putBoolean("passed_from_search", true);
            }
            bundle.putInt("textbookID", mTextBookId);
            bundle.putInt("subjectId", mSubjectId);
            bundle.putInt("chapter1d", mChapterId);
            lessonFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.ll_fragment1, lessonFragment).commit();
            getSupportFragmentManager().beginTransaction().replace(R.id.ll_fragment2, lessonListFragment).commit();
        }
    }

    private void handleErrors(QuavodorContent globalContent) {
        CommonUtils.handleErrorCases(globalContent, this);
    }

    @Override
    public void onInternalServerError(String exMessage, String requestType) {
        // Unlike content failures in onAPIResponse, server errors and parse errors show a toast
        // but leave the screen open.
        hideProgressBar(mProgressBar);
        Toast.makeText(this, exMessage, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAPIParsingException(JSONException exception, String requestType) {
        hideProgressBar(mProgressBar);
        Toast.makeText(this, exception.getMessage(), Toast.LENGTH_SHORT).show();
    }

    public void setSloDataList(ArrayList<ChapterSlosData> sloDataList) {
        mSlosDataList = sloDataList;
    }

    public ArrayList<ChapterSlosData> getSloDataList() {
        return mSlosDataList;
    }

    public ProgressBar getProgressBar() {
        // Looks the view up lazily, so callers get the bar even if this runs before onCreate
        // assigned it.
        if(mProgressBar==null){
            mProgressBar=findViewById(R.id.progressBar);
        }
        return mProgressBar;
    }

    public boolean getIsToLoadFragment() {
        return mIsToLoadListFrag;
    }

    public void setIsToLoadFragmentVal(boolean isToLoad) {
        mIsToLoadListFrag = isToLoad;
    }

    public int getSubjId(){
        return  this.mSubjectId;
    }

    public int getTextBookId() {
        return this.mTextBookId;
    }

    public int getChapterId() {
        return this.mChapterId;
    }

    public int getPassedSloId() {
        return this.mPassedSloId;
    }

    public int getCuricullumId() {
        return this.mCuricullumId;
    }

    public int getGradeId() {
        return this.mGradeId;
    }
}// class ends
