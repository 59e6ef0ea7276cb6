/*
 * Builds a chapter screen whose tabs are picked from feature names passed in the launching intent,
 * then selects a starting tab. When OfflineUtils.validateUser() is true, setup waits for storage
 * permission. Once allowed, intent extras are copied into a DataBundle and a feature list, the
 * layout is inflated, and tabs are added in a fixed order. Each tab handler appends a title, may
 * set a DataBundle flag and records its position in featureIndex using a shared running counter,
 * which selectTab later reads. The DataBundle and a stored SloDetailsData list are exposed through
 * public getters.
 */
package com.quavodor.school.modules.content.controller.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.quavodor.school.R;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.modules.account.model.manager.AccountManager;
import com.quavodor.school.modules.content.controller.adapters.ChapterFeaturePagerAdapter;
import com.quavodor.school.modules.content.controller.fragments.FragmentOnlineTuition;
import com.quavodor.school.modules.content.model.data.DataBundle;
import com.quavodor.school.modules.mnOffline.utils.OfflineUtils;
import com.quavodor.school.modules.onlinetution.model.data.SloDetailsData;
import com.quavodor.school.modules.search.controller.AppSearchActivity;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.SharedPrefUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;

public class ChapterFeaturesActivity extends BaseActivity implements FragmentOnlineTuition.OnListFragmentInteractionListener, BaseActivity.PermissionListener {

    /**
     * Created by getDataFromBundle; the same instance is handed to the pager adapter before the
     * tab handlers set its has-flags.
     */
    private DataBundle mDataBundle;
    /**
     * Null when the intent carries no "chapterFeaturekey" extra, in which case setUpTabs returns
     * before adding any tab.
     */
    private ArrayList<String> mChapterFeaturesList;
    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private String chapterName;
    /**
     * Next tab position: each handler that adds a tab uses it and then increments it, so a
     * position stored in featureIndex equals the tab's index in mTabLayout. It is never reset.
     */
    private int index = 0;
    private int hasAccess;
    private boolean passedFromSearch = false;
    List<SloDetailsData> sloDetailsDatas;
    /**
     * Maps a ChapterFeatures key to the tab position where that feature was added; features with
     * no tab have no entry.
     */
    private HashMap<String, Integer> featureIndex = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the check applies and READ_EXTERNAL_STORAGE is not granted, setup waits for
        // permissionGranted (request code 2) and the activity has no content view until then;
        // otherwise setup runs at once.
        if (OfflineUtils.validateUser() && !checkPermission(READ_EXTERNAL_STORAGE)) {
            requestPermission(this, READ_EXTERNAL_STORAGE, 2, null);
        } else {
            onPermissionAllow();
        }
    }

    /**
     * Order matters: getDataFromBundle fills mChapterFeaturesList and chapterName, which the
     * toolbar title in initViews and the handlers in setUpTabs both read, and setUpTabs needs the
     * views from initViews.
     */
    private void onPermissionAllow() {
        getDataFromBundle();
        initViews();
        getData();
    }

    private void getData() {
        setUpTabs();
        selectTab();
    }

    /**
     * Two independent extras can pick a tab. When "openFromQuickLink" is non-zero, contentType 0
     * looks up CONCEPT_TYPE, 3 looks up REV_NOTES_TYPE and 1 looks up TEST_TYPE, and any other
     * value selects nothing. The "chapterFeature" block runs afterwards, so when both extras are
     * present its selection wins.
     */
    private void selectTab() {

        TabLayout.Tab tab = null;

        if (getIntent().getIntExtra("openFromQuickLink", 0) != 0) {

            int contentType = getIntent().getIntExtra("contentType", 0);
            switch (contentType) {
                case 0:
                    // The key comes from ChapterFeaturesTitle, but the map was filled with
                    // ChapterFeatures keys. This lookup only matches because both constants are
                    // "CONCEPTS", and the same holds for "REVISION" and "TESTS". If the feature is
                    // absent, get() returns null and no tab is selected.
                    Integer conceptTabIndex = featureIndex.get(ChapterFeaturesTitle.CONCEPT_TYPE);
                    tab = conceptTabIndex == null ? null : mTabLayout.getTabAt(conceptTabIndex);
                    if (tab != null) {
                        tab.select();
                    }
                    break;
                case 3:
                    // Same pattern as case 0: a missing key, or a position getTabAt cannot
                    // resolve, leaves the current tab selected.
                    Integer revisionIndex = featureIndex.get(ChapterFeaturesTitle.REV_NOTES_TYPE);
                    tab = revisionIndex == null ? null : mTabLayout.getTabAt(revisionIndex);
                    if (tab != null) {
                        tab.select();
                    }
                    break;
                case 1:
                    Integer testIndex = featureIndex.get(ChapterFeaturesTitle.TEST_TYPE);
                    tab = testIndex == null ? null : mTabLayout.getTabAt(testIndex);
                    if (tab != null) {
                        tab.select();
                    }
                    break;
            }
        }

        if (!TextUtils.isEmpty(getIntent().getStringExtra("chapterFeature"))) {
            // The extra must match a featureIndex key exactly, e.g. "TESTS"; an unknown value such
            // as "Tests" falls back to position 0, the first tab added.
            Integer i = featureIndex.get(getIntent().getStringExtra("chapterFeature"));
            if (i == null)
                i = 0;
            tab = mTabLayout.getTabAt(i);
            if (tab != null) {
                tab.select();
            }
        }
    }

    /**
     * Parses the chapter id copied from the "chapter1d" extra; a non-numeric value makes
     * Integer.parseInt throw NumberFormatException.
     */
    public int getChapterId() {
        return Integer.parseInt(mDataBundle.getChapterId());
    }

    @Override
    public void permissionGranted(int requestCode) {
        // Runs the same setup path onCreate takes when no permission request is needed.
        onPermissionAllow();
    }

    @Override
    public void permissionDenied(int requestCode) {
        // Both denial callbacks close the screen after the toast, since no setup has run without
        // the permission.
        showLongToast("Allow app to access photos, media and storage permissions ?\nGo to permission setting");
        finish();
    }

    @Override
    public void permissionDeniedAndToldToNeverAsk(int requestCode) {
        showLongToast("Allow app to access photos, media and storage permissions ?\nGo to permission setting");
        finish();
    }

    private void setUpTabs() {
        // The adapter is built before any titles exist and receives them through
        // updateTabTitleList before it is attached to the pager.
        ChapterFeaturePagerAdapter adapter = new ChapterFeaturePagerAdapter(this.getSupportFragmentManager(), mDataBundle);
        ArrayList<String> mTabTitlesList = new ArrayList<>();

        // With no feature list the method returns before setting the adapter, leaving the tab
        // layout with no tabs. The handler calls below run in a fixed order that decides both tab
        // order and the positions stored in featureIndex; moving a call shifts the position of
        // every later tab.
        if (mChapterFeaturesList == null)
            return;
        //Study material
        handleStudyTab(mTabTitlesList);
        // Puzzle
        handlePuzzleTab(mTabTitlesList);
        //Online tuition
        handleOnlineTuitionTab(mTabTitlesList);
        //NCert solutions
        handleNcertSolTab(mTabTitlesList);
        //Popular questions
        this.handlePopularQuesTab(mTabTitlesList);
        // Bookmarks
        handleBookmarkTab(mTabTitlesList);
        // NEET Questions
        handlePreYearQuesTab(mTabTitlesList);
        // Board Paper
        handleBoardPaperQuesTab(mTabTitlesList);
        // Test
        handleTestTab(mTabTitlesList);
        // Revision Notes
        handleRevNotesTab(mTabTitlesList);


        // setupWithViewPager runs last and rebuilds the tab layout from the adapter, replacing the
        // tabs the handlers added, so the stored positions agree only while the handlers add their
        // tabs and their titles in the same order.
        adapter.updateTabTitleList(mTabTitlesList);
        mTabLayout.setVisibility(View.VISIBLE);
        mViewPager.setAdapter(adapter);
        mTabLayout.setupWithViewPager(mViewPager);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * The bookmark tab depends on the current course from AccountManager, not on
     * mChapterFeaturesList, so it can appear even when the intent lists no bookmark feature.
     */
    private void handleBookmarkTab(ArrayList<String> mTabTitlesList) {

        if( new AccountManager().isCurrentCourseHasBookMarkFeature()){
            mTabTitlesList.add(ChapterFeatures.BOOKMARKS);
            mDataBundle.setHasBookmarks(1);
            mTabLayout.addTab(mTabLayout.newTab().setText(ChapterFeatures.BOOKMARKS));
            featureIndex.put(ChapterFeatures.BOOKMARKS, index);
            index++;
        }
    }

    private void handlePreYearQuesTab(List<String> mTabTitlesList) {
        // The feature-list entry, the tab title and the map key are all the same constant, and no
        // DataBundle flag is set for this tab; the board-paper handler below follows the same
        // pattern.
        if (mChapterFeaturesList.contains(ChapterFeatures.JEE_NEET_QUES)) {
            mTabTitlesList.add(ChapterFeatures.JEE_NEET_QUES);
            mTabLayout.addTab(mTabLayout.newTab().setText(ChapterFeatures.JEE_NEET_QUES));
            featureIndex.put(ChapterFeatures.JEE_NEET_QUES, index);
            index++;
        }
    }

    private void handleBoardPaperQuesTab(List<String> mTabTitlesList) {
        if (mChapterFeaturesList.contains(ChapterFeatures.BOARD_PAPAER_QUES)) {
            mTabTitlesList.add(ChapterFeatures.BOARD_PAPAER_QUES);
            mTabLayout.addTab(mTabLayout.newTab().setText(ChapterFeatures.BOARD_PAPAER_QUES));
            featureIndex.put(ChapterFeatures.BOARD_PAPAER_QUES, index);
            index++;
        }
    }

    private void handleRevNotesTab(ArrayList<String> mTabTitlesList) {
        // Matches the literal "Revision Notes" in the feature list but shows and stores the key
        // REV_NOTES_TYPE, "REVISION", which selectTab looks up for contentType 3.
        if (mChapterFeaturesList.contains("Revision Notes")) {
            mTabTitlesList.add(ChapterFeatures.REV_NOTES_TYPE);
            mDataBundle.setHasRevisionNotes(1);
            mTabLayout.addTab(mTabLayout.newTab().setText(ChapterFeatures.REV_NOTES_TYPE));
            featureIndex.put(ChapterFeatures.REV_NOTES_TYPE, index);
            index++;
        }
    }

    private void handleOnlineTuitionTab(ArrayList<String> mTabTitlesList) {
        // Skipped while SharedPrefUtils.getSwitchMode() is true, the same flag that puts the
        // toolbar into offline mode. The shown title is ChapterFeaturesTitle's "ONLINE TUITION",
        // while the map key is ChapterFeatures' "ONLINE_TUITION".
        if (mChapterFeaturesList.contains("Online Tuition") && !SharedPrefUtils.getSwitchMode()) {
            mTabTitlesList.add(ChapterFeaturesTitle.ONLINE_TUITION_TYPE);
            mDataBundle.setHasOnlineTuition(1);
            mTabLayout.addTab(mTabLayout.newTab().setText(ChapterFeaturesTitle.ONLINE_TUITION_TYPE));
            featureIndex.put(ChapterFeatures.ONLINE_TUITION_TYPE, index);
            index++;
        }
    }

    private void handleTestTab(List<String> mTabTitlesList) {
        // Runs after every other handler but the revision one, so when all features are present
        // the tests tab sits second to last; its key "TESTS" is what selectTab looks up for
        // contentType 1.
        if (mChapterFeaturesList.contains(ChapterFeatures.TEST_TYPE)) {
            mTabTitlesList.add(ChapterFeatures.TEST_TYPE);
            mDataBundle.setHasChapterTest(1);
            mTabLayout.addTab(mTabLayout.newTab().setText(ChapterFeatures.TEST_TYPE));
            featureIndex.put(ChapterFeatures.TEST_TYPE, index);
            index++;
        }
    }

    private void handlePuzzleTab(List<String> mTabTitlesList) {
        // The incoming feature name, title and map key are all "Activities"; the tab sits right
        // after the study tab when both are present.
        if (mChapterFeaturesList.contains(ChapterFeatures.PUZZLES_ACTIVITY)) {
            mTabTitlesList.add(ChapterFeatures.PUZZLES_ACTIVITY);
            mDataBundle.setHasPuzzles(1);
            mTabLayout.addTab(mTabLayout.newTab().setText(ChapterFeatures.PUZZLES_ACTIVITY));
            featureIndex.put(ChapterFeatures.PUZZLES_ACTIVITY, index);
            index++;
        }
    }

    private void handlePopularQuesTab(List<String> mTabTitlesList) {
        // Matches the literal "Popular Questions", shows the spaced title "POPULAR QUESTIONS" and
        // stores the position under the underscored key "POPULAR_QUESTIONS".
        if (mChapterFeaturesList.contains("Popular Questions")) {
            mTabTitlesList.add(ChapterFeaturesTitle.POPULAR_QUES_TYPE);
            mDataBundle.setHasPopularQuestion(1);
            mTabLayout.addTab(mTabLayout.newTab().setText(ChapterFeaturesTitle.POPULAR_QUES_TYPE));
            featureIndex.put(ChapterFeatures.POPULAR_QUES_TYPE, index);
            index++;
        }
    }

    private void handleNcertSolTab(List<String> mTabTitlesList) {
        // Advances index without adding a featureIndex entry, so this tab cannot be chosen through
        // the "chapterFeature" extra, but the tabs after it still record correct positions.
        if (mChapterFeaturesList.contains("Solutions")) {
            mTabTitlesList.add(ChapterFeaturesTitle.NCERT_SOL_TYPE);
            mTabLayout.addTab(mTabLayout.newTab().setText(ChapterFeaturesTitle.NCERT_SOL_TYPE));
            index++;
        }
    }

    private void handleStudyTab(List<String> mTabTitlesList) {
        // Matches "Study Material" but records it under CONCEPT_TYPE, the key selectTab uses for
        // contentType 0; running first, it takes position 0 whenever present.
        if (mChapterFeaturesList.contains("Study Material")) {
            mTabTitlesList.add(ChapterFeatures.CONCEPT_TYPE);
            mDataBundle.setHasLp(1);
            mTabLayout.addTab(mTabLayout.newTab().setText(ChapterFeatures.CONCEPT_TYPE));
            featureIndex.put(ChapterFeatures.CONCEPT_TYPE, index);
            index++;
        }
    }

    private void initViews() {
        // The content view is set here rather than in onCreate, so the views exist only after the
        // permission path has reached onPermissionAllow.
        setContentView(R.layout.m_chapter_features_activity_layout);
        setupToolbar();
        mViewPager = (ViewPager) findViewById(R.id.view_pager_chapter_features);
        mTabLayout = (TabLayout) findViewById(R.id.tab_layout_chap_features);
    }

    @Override
    protected void setupToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.tlbSearch);
        // Zero insets remove the toolbar's default start and end padding around the custom title
        // view.
        mToolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(mToolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowTitleEnabled(false);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        }

        TextView textView = (TextView) findViewById(R.id.tvToolBar);
        // chapterName is null if the intent had no "chapterNameKey" extra, and the title then
        // shows empty text; tapping the title opens search.
        textView.setText(chapterName);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearchActivity();
            }
        });
        // Runs after the normal setup, so offline mode applies its own toolbar treatment on top of
        // it.
        if(SharedPrefUtils.getSwitchMode()){
            CommonUtils.setToolbarOfflineMode(this,chapterName);
        }
    }

    private void startSearchActivity() {

        Intent intent = new Intent(ChapterFeaturesActivity.this, AppSearchActivity.class);
        // Tells the search screen it was opened from navigation source 0.
        intent.putExtra("navigation_from", 0);
        openActivity(intent);
    }

    /**
     * Iterates only over keys actually present, so any missing extra leaves its DataBundle field
     * and activity field untouched, and unknown keys are ignored.
     */
    private void getDataFromBundle() {
        Bundle bundle = getIntent().getExtras();
        mDataBundle = new DataBundle();
        if (bundle != null) {
            Set<String> keySet = bundle.keySet();
            String subjectId;
            String imageUrl;
            for (String key : keySet) {
                switch (key) {
                    case "subjectId": {
                        subjectId = bundle.getString("subjectId");
                        mDataBundle.setSubjectId(subjectId);
                        break;
                    }
                    case "textbookID": {
                        String textBookId = bundle.getString("textbookID");
                        mDataBundle.setTextbookId(textBookId);
                        break;
                    }
                    case "chapter1d": {
                        String chapterID = bundle.getString("chapter1d");
                        mDataBundle.setChapterId(chapterID);
                        break;
                    }
                    case "chapterFeaturekey":
                        mChapterFeaturesList = bundle.getStringArrayList("chapterFeaturekey");
                        mDataBundle.setChapterFeaturesList(mChapterFeaturesList);
                        break;
                    case "chapterNameKey":
                        // The default "" applies only when the key is present but maps to null,
                        // because the loop visits only existing keys; the same holds for the other
                        // getter defaults in this switch.
                        chapterName = bundle.getString("chapterNameKey", "");
                        mDataBundle.setChapterName(chapterName);
                        break;
                    case "chapterImageUrlKey":
                        imageUrl = bundle.getString("chapterImageUrlKey", null);
                        mDataBundle.setImageUrl(imageUrl);
                        break;
                    case "boardId": {
                        String boardId = bundle.getString("boardId");
                        mDataBundle.setBoardId(boardId);
                        break;
                    }
                    case "gradeId": {
                        String gradeId = bundle.getString("gradeId");
                        mDataBundle.setGradeId(gradeId);
                        break;
                    }
                    case "passed_from_search": {
                        passedFromSearch = bundle.getBoolean("passed_from_search", false);
                        mDataBundle.setPassedFromSearch(passedFromSearch);
                        break;
                    }
                    case "hasAccess": {
                        hasAccess = bundle.getInt("hasAccess", 0);
                        mDataBundle.setHasAccess(hasAccess);
                        break;
                    }
                    case "position": {
                        int position = bundle.getInt("position", 0);
                        mDataBundle.setPassedPosition(position);
                        break;
                    }
                }
            }
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Keys for featureIndex and, for the JEE/NEET, board-paper, test and puzzle tabs, also the
     * strings matched against the incoming feature list and shown as tab titles.
     */
    public interface ChapterFeatures {
        String NCERT_SOL_TYPE = "NCERT_SOLUTIONS";
        String ONLINE_TUITION_TYPE = "ONLINE_TUITION";
        String TEST_TYPE = "TESTS";
        String CONCEPT_TYPE = "CONCEPTS";
        String POPULAR_QUES_TYPE = "POPULAR_QUESTIONS";
        String REV_NOTES_TYPE = "REVISION";
        String BOOKMARKS = "BOOKMARKS";
        String JEE_NEET_QUES = "JEE/NEET Questions";
        String PUZZLES_ACTIVITY = "Activities";
        String BOARD_PAPAER_QUES = "Board Paper Questions";
    }

    /**
     * Display titles; only NCERT_SOL_TYPE, ONLINE_TUITION_TYPE and POPULAR_QUES_TYPE differ from
     * ChapterFeatures, using spaces where those use underscores.
     */
    public interface ChapterFeaturesTitle {
        String NCERT_SOL_TYPE = "NCERT SOLUTIONS";
        String ONLINE_TUITION_TYPE = "ONLINE TUITION";
        String TEST_TYPE = "TESTS";
        String CONCEPT_TYPE = "CONCEPTS";
        String POPULAR_QUES_TYPE = "POPULAR QUESTIONS";
        String REV_NOTES_TYPE = "REVISION";
        String BOOKMARKS = "BOOKMARKS";
        String JEE_NEET_QUES = "JEE/NEET Questions";
        String PUZZLES_ACTIVITY = "Activities";
        String BOARD_PAPAER_QUES = "Board Paper Questions";
    }

    public DataBundle getDataBundle() {
        return mDataBundle;
    }

    @Override
    public void onListFragmentInteraction() {

    }

    public List<SloDetailsData> getSloDetailsDatas() {
        return sloDetailsDatas;
    }

    /**
     * Stores the given list reference; getSloDetailsDatas returns null until this has been called.
     */
    public void setSloDetailsData(List<SloDetailsData> mSloDetailsDatas) {
        this.sloDetailsDatas = mSloDetailsDatas;
    }

    @Override
    public void sendInternalPageView() {

    }


}
