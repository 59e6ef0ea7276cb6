/*
 * Shows one subject's content as swipeable tabs, after an optional storage permission check.
 * onCreate decides whether permission is needed. onPermissionAllow then loads the subject and its
 * textbook lists into fields, builds the toolbar and calls switchUserMode. The switchToOnlineMode
 * and switchToOfflineMode callbacks both end in setUpTabs, which fills an ordered title list and a
 * title-to-fragment-class map from the subject's feature flags, hands them to the pager adapter
 * and picks the opening tab from the passed feature code. Fragments read the shared subject and
 * textbook data back through the public getters, and page changes toggle a chapter-list snackbar.
 */
package com.quavodor.school.modules.content.controller.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.modules.account.model.data.ChapterData;
import com.quavodor.school.modules.account.model.data.SubjectData;
import com.quavodor.school.modules.account.model.data.TextbookData;
import com.quavodor.school.modules.account.model.manager.AccountManager;
import com.quavodor.school.modules.content.controller.adapters.SubjectDetailPagerAdapter;
import com.quavodor.school.modules.content.controller.fragments.FragmentChapterList;
import com.quavodor.school.modules.content.controller.fragments.FragmentOnlineTuition;
import com.quavodor.school.modules.content.model.data.DataBundle;
import com.quavodor.school.modules.dashboard.controller.activities.BottomTabParentActivity;
import com.quavodor.school.modules.mnOffline.utils.OfflineUtils;
import com.quavodor.school.modules.search.controller.AppSearchActivity;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.SharedPrefUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shows the tabs of a subject (textbook, textbook solutions, online tuition,
 * popular questions, bookmark, pre board, test) in a ViewPager.
 */
public class ActivitySubjectDetail extends BaseActivity
        implements FragmentOnlineTuition.OnListFragmentInteractionListener,
        BaseActivity.PermissionListener {

    private TextView tvToolBar;
    /**
     * Subject whose tabs are shown. It is set by initData and dereferenced by most methods below,
     * so those must run only after initData has succeeded.
     */
    private SubjectData mSubject;

    /**
     * Values written by each call to getChapterBundleForTextbook; they only hold what its most
     * recent call saw.
     */
    private int mTextbookId;
    private String mBoardId;
    private String mGradeId;

    /* data passed to fragment */
    private List<TextbookData> mTextBooks;
    private ArrayList<TextbookData> mTextBookSolutions;
    ViewPager mViewPager;
    private TabLayout tabLayout;
    /**
     * Starts true and is only ever set to false, in checkSnackbarStatus. Once the test generator
     * cues are turned off they stay off for the life of this activity.
     */
    private boolean enableTgFeature = true;

    /**
     * Index of the page last reported by the pager listener, from either a scroll or a selection
     * event.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only users passing the offline validation need storage read access; others go straight
        // to the layout. The request uses code 2, and the permission callbacks below ignore the
        // code they receive.
        if (OfflineUtils.validateUser()) {
            if (checkPermission("android.permission.READ_EXTERNAL_STORAGE")) {
                onPermissionAllow();
            } else
                requestPermission(ActivitySubjectDetail.this, "android.permission.READ_EXTERNAL_STORAGE", 2, null);
        } else
            onPermissionAllow();
    }

    /**
     * Runs either straight from onCreate or after permission is granted, so the layout is not set
     * until this point. When no subject can be found, the user is sent to BottomTabParentActivity
     * with the task cleared instead of seeing an empty screen.
     */
    private void onPermissionAllow() {
        setContentView(R.layout.activity_subject_detail);
        if (initData()) {
            initViews();
            switchUserMode();
        } else {
            openActivityClearTask(BottomTabParentActivity.class, null);
        }
    }

    @Override
    public void sendInternalPageView() {
    }

    /**
     * GET Subject data is passed from previous screen
     * gets Textbook and Textbook solutions
     */
    private boolean initData() {
        Bundle bundle = getIntent().getExtras();

        /* Subject data passed from the previous screen.
         * If none was passed, it is looked up by course and subject id. */
        mSubject = (SubjectData) bundle.getSerializable("passedSubject");

        // A missing passedSubject falls back to a lookup by the courseId and subjectId extras. If
        // that also yields nothing, false tells onPermissionAllow to leave this screen.
        if (mSubject == null) {
            //FETCH FROM DB
            String courseId = bundle.getString("courseId");
            String subjectId = bundle.getString("subjectId");
            mSubject = new AccountManager().getSubjectByCourseAndSubjectId(courseId, subjectId);
            if (mSubject == null)
                return false;
        }

        mTextBooks = mSubject.getTextBookList();
        // The cast assumes the subject's solutions list is an ArrayList; any other List type would
        // throw ClassCastException here.
        mTextBookSolutions = (ArrayList<TextbookData>) mSubject
                .getTextBookSolutions();
        return true;

    }

    private void initViews() {
        setupToolbar();
    }

    @Override
    protected void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.tlbSearch);
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        }
        // The action bar title is turned off above and this text view shows the subject name
        // instead; tapping it opens the app search.
        tvToolBar = findViewById(R.id.tvToolBar);
        tvToolBar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                startSearchActivity();
            }
        });
        tvToolBar.setText(mSubject.getName());

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen rather than navigating to a parent activity; other items
        // go to the base handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Builds the pager from scratch each time it is called, from either mode callback. The order
     * of the set-up calls below is the order of the tabs. Each call adds to the title list and the
     * map together, so titles and fragment classes stay paired. Because the map is keyed by title,
     * two pages with the same title would share one entry.
     */
    private void setUpTabs() {
        SubjectDetailPagerAdapter adapter =
                new SubjectDetailPagerAdapter(getSupportFragmentManager(),
                        "" + mSubject.getSubjectId());
        // Null when the subject has no textbooks; see getTextbookDataBundle.
        adapter.setTextbookDataBundle(getTextbookDataBundle());

        mViewPager = findViewById(R.id.vpSubjectDetail);
        tabLayout = findViewById(R.id.tabs);
        tabLayout.setVisibility(View.VISIBLE);

        ArrayList<String> pageTitleArray = new ArrayList<>();
        // Maps each page title to the simple class name of that page's fragment, stored as a
        // String.
        HashMap<String, Object> fragmentInstance = new HashMap<>();
        setUpSampleTextbook(pageTitleArray, fragmentInstance);
        setTextBookSolutionsTab(pageTitleArray, fragmentInstance);
        setUpOnlineTuitionTab(pageTitleArray, fragmentInstance);
        setUpAsknAnsTab(pageTitleArray, fragmentInstance);
        setBookMarkTab(pageTitleArray, fragmentInstance);
        setPreBoardTab(pageTitleArray, fragmentInstance);
        setTestTab(pageTitleArray, fragmentInstance);
        adapter.setPageTitleArray(pageTitleArray);
        adapter.setFragmentInstances(fragmentInstance);

        mViewPager.setAdapter(adapter);
        // setupWithViewPager populates the tab strip from the adapter's pages, so the page title
        // list and fragment map given to the adapter define the tabs shown.
        tabLayout.setupWithViewPager(mViewPager);

        // Select the tab matching the passed feature code
        setTabSelection(adapter);

        // Both scroll and selection events record the page and re-check the snackbar, so it
        // appears or hides while the user swipes, not only after a page settles.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {
                position = pos;
                checkSnackbarStatus();
            }

            @Override
            public void onPageSelected(int pos) {
                position = pos;
                checkSnackbarStatus();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Shows the chapter-list snackbar while the current page is a FragmentChapterList and
     * dismisses it on other pages. The cues are turned off for good when the subject has no test
     * generator, when getIsTgShown reports true, or in offline mode. After that this method
     * returns early and neither shows nor dismisses.
     */
    private void checkSnackbarStatus() {
        if (mSubject.getHasTestGenerator() == 0 || SharedPrefUtils.getIsTgShown(this)) { // TG CUES NOT TO BE SHOWN
            enableTgFeature = false;
        }

        if (OfflineUtils.isValidOfflineUser && SharedPrefUtils.getSwitchMode()) {       // OFFLINE MODE
            enableTgFeature = false;
        }

        if (!enableTgFeature) return;

        if (getChapterListFragment() != null) {
            // The snackbar is held statically by FragmentChapterList and may be null, so both
            // branches check it.
            Snackbar snackbar = FragmentChapterList.getSnackBar();
            if (snackbar != null)
                snackbar.show();
        } else {
            Snackbar snackbar = FragmentChapterList.getSnackBar();
            if (snackbar != null && snackbar.isShown())
                snackbar.dismiss();
        }
    }

    /**
     * Selects the tab matching the feature code passed to this screen.
     *
     * @param adapter the adapter for tabs of this screen
     */
    private void setTabSelection(SubjectDetailPagerAdapter adapter) {
        Bundle bundle = getIntent().getExtras();

        // passedCurrentFeature = featureCode
        String featureCode = bundle.getString("passedCurrentFeature");
        String tabToSelect = getClassNameForFeature(featureCode);
        // Both the empty string (no feature code) and null (unknown code) end here, leaving the
        // pager on its first page.
        if (tabToSelect == null || tabToSelect.trim().equalsIgnoreCase(""))
            return; // no updates needed, continue with default 'first' tab

        // Example: code NCERT maps to FragmentTextbookSolutions. If the adapter reports -1 for
        // that name because the tab was not built for this subject, the first page stays selected.
        int tabPos = adapter.getItemPosition(tabToSelect);

        if (tabPos == -1)
            return;

        mViewPager.setCurrentItem(tabPos);
    }

    /**
     * Matches the feature code to the respective tab names in the view
     * pager for this activity.
     *
     * @param featureCode the feature code to be matched to
     *                    the corresponding tab
     * @return the tab name to be selected, "" if no feature code
     * was given, else null
     */
    private String getClassNameForFeature(String featureCode) {
        // A switch on a null String would throw NullPointerException, so null is caught first.
        // Several codes share one tab; for example SM, RN, CT and BOOKS all give the textbook
        // chapter list. The names returned must match the values the set-up methods store in the
        // fragment map.
        if (featureCode == null || featureCode.equals("")) return "";
        String className;
        switch (featureCode) {
            case "SM":
            case "RN":
            case "CT":
            case "BOOKS":
                className = "ChapterListFragmentTextbook";
                break;
            case "ANS":
                className = "FragmentAskAndAnswerList";
                break;
            case "OT":
                className = "FragmentOnlineTuition";
                break;
            case "NCERT":
            case "TS":
                className = "FragmentTextbookSolutions";
                break;
            case "LTS":
            case "BP":
            case "SP":
                className = "FragmentTest";
                break;
            default:
                className = null;
        }
        return className;
    }

    private void setUpAsknAnsTab(ArrayList<String> pageTitleArray, HashMap<String, Object> fragmentInstance) {
        // Shown only when hideInAskAns is exactly 0. switchToOfflineMode sets it to 1 before
        // building tabs, so this tab never appears in offline mode.
        if (mSubject.getHideInAskAns() == 0) {
            tabLayout.addTab(tabLayout.newTab().setText("Popular Questions"));
            fragmentInstance.put("Popular Questions", "FragmentAskAndAnswerList");
            pageTitleArray.add("Popular Questions");
        }
    }

    private void setUpOnlineTuitionTab(ArrayList<String> pageTitleArray, HashMap<String, Object> fragmentInstance) {
        // Needs the online tuition flag set and the switch mode preference off;
        // checkSnackbarStatus treats that same preference as offline mode.
        if (mSubject.getHasOnlineTuition() == 1 && !SharedPrefUtils.getSwitchMode()) {
            pageTitleArray.add("Online Tuition");
            tabLayout.addTab(tabLayout.newTab().setText("Online Tuition"));
            fragmentInstance.put("Online Tuition", "FragmentOnlineTuition");
        }
    }

    private void setTestTab(ArrayList<String> pageTitleArray, HashMap<String, Object> fragmentInstance) {
        // Any one of live test series, model test or board paper is enough for the Test tab; the
        // feature codes LTS, BP and SP all select it.
        if (mSubject.getHasLiveTestSeries() == 1 || mSubject.getHasModelTest() == 1 || mSubject.getHasBoardPaper() == 1) {
            pageTitleArray.add("Test");
            tabLayout.addTab(tabLayout.newTab().setText("TEST"));
            fragmentInstance.put("Test", "FragmentTest");
        }

    }

    private void setPreBoardTab(ArrayList<String> pageTitleArray, HashMap<String, Object> fragmentInstance) {
        // Pre board, like bookmark, depends on the current course through AccountManager rather
        // than on the subject's flags.
        if (new AccountManager().isCurrentCourseHasPreBoardFeature()) {
            pageTitleArray.add("Pre Board");
            tabLayout.addTab(tabLayout.newTab().setText("PRE BOARD"));
            fragmentInstance.put("Pre Board", "FragmentPreBoard");
        }

    }

    private void setBookMarkTab(ArrayList<String> pageTitleArray, HashMap<String, Object> fragmentInstance) {
        if (new AccountManager().isCurrentCourseHasBookMarkFeature()) {
            pageTitleArray.add("Bookmark");
            tabLayout.addTab(tabLayout.newTab().setText("BOOKMARK"));
            fragmentInstance.put("Bookmark", "FragmentBookmark");
        }

    }

    private void setUpSampleTextbook(ArrayList<String> pageTitleArray,
                                     HashMap<String, Object> fragmentInstance) {

        // Needs at least one textbook and at least one of revision notes, study material or
        // chapter test. The tab is titled after the first textbook, so that title is also its key
        // in the fragment map.
        if (mTextBooks != null && mTextBooks.size() != 0) {
            /* If Study Material , Revision Notes of Textbook exists
             * OR
             * If Practise Questions of Textbook exists
             *
             * Only Then display the Sample Textbook Tab */
            if (mSubject.getHasRevisionNotes() == 1 ||
                    mSubject.getHasStudyMaterial() == 1 ||
                    mSubject.getHasChapterTest() == 1) {

                String textbookTitle = mTextBooks.get(0).getTitle();

                tabLayout.addTab(tabLayout.newTab().setText(textbookTitle));
                pageTitleArray.add(textbookTitle);
                fragmentInstance.put(textbookTitle,
                        "ChapterListFragmentTextbook");
            }
        }

    }

    private void setTextBookSolutionsTab(ArrayList<String> pageTitleArray,
                                         HashMap<String, Object> fragmentInstance) {
        // Needs a non-empty solutions list plus either the textbook solutions flag or the NCERT
        // solution flag.
        if (mTextBookSolutions != null && mTextBookSolutions.size() != 0) {
            if (mSubject.getHasTextBookSolutions() == 1 || mSubject.getHasNcertSolution() == 1) {
                pageTitleArray.add("Textbook Solutions");
                fragmentInstance.put("Textbook Solutions",
                        "FragmentTextbookSolutions");
            }
        }
    }

    public SubjectData getSubjectData() {
        return mSubject;
    }

    /**
     * Does nothing when the layout has no view with this id.
     */
    private void showProgress(boolean b) {
        View progressBar = findViewById(R.id.progressBar);
        if (progressBar == null) return;
        progressBar.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    /**
     * Hides the progress bar when the online tuition fragment reports an interaction through its
     * listener.
     */
    @Override
    public void onListFragmentInteraction() {
        //hide progress
        showProgress(false);
    }

    //   GETTERS
    //      |
    //      |
    //      v

    public List<TextbookData> getTextBooksOfSubject() {
        return mTextBooks;
    }

    /**
     * Normalises the subject flag to 0 or 1 and treats a missing subject as hidden; for example, a
     * stored value of 2 returns 1.
     */
    public int getHideInAskANs() {
        if (mSubject == null || mSubject.getHideInAskAns() != 0) {
            return 1;
        }
        return 0;
    }

    private void startSearchActivity() {
        Intent intent = new Intent(this, AppSearchActivity.class);
        intent.putExtra("navigation_from", 0);
        openActivity(intent);
    }

    public int getCurrentSubjectId() {
        // Throws NullPointerException if called before initData has set the subject.
        return mSubject.getSubjectId();
    }


    public ArrayList<TextbookData> getTextbookSolutionsOfSubject() {
        return mTextBookSolutions;
    }

    /**
     * Builds the extras a chapter list needs for one textbook, or null for a null textbook.
     * Numbers become Strings through concatenation, and board and grade come from the
     * application's current profile. As a side effect, the textbook, board and grade ids are kept
     * in fields.
     */
    public Bundle getChapterBundleForTextbook(TextbookData textbook) {
        if (textbook == null) {
            return null;
        }

        mTextbookId = textbook.getTextbookId();
        mBoardId = "" + QuavodorApplication.getInstance()
                .getNewProfileData().getBoardId();
        mGradeId = "" + QuavodorApplication.getInstance()
                .getNewProfileData().getGradeId();
        Bundle bundle = new Bundle();
        bundle.putString("textbookID", "" + mTextbookId);
        bundle.putString("subjectId", "" + textbook.getSubjectId());
        bundle.putString("PASSED_TEXTBOOK_NAME", textbook.getName());
        bundle.putString("hideInAskAns", "" + getHideInAskANs());
        bundle.putString("boardId", mBoardId);
        bundle.putString("gradeId", mGradeId);
        bundle.putSerializable("passedSubject", mSubject);
        bundle.putSerializable("passedSubject", mSubject);
        bundle.putSerializable("passedTextbook", textbook);

        return bundle;
    }

    /**
     * Converts the chapter bundle for the first textbook into a DataBundle for the pager adapter,
     * copying only the keys it recognises. Keys the bundle does not contain leave their fields
     * unset, and with no textbooks the result is null.
     */
    private DataBundle getTextbookDataBundle() {
        Bundle bundle = getChapterBundleForTextbook(getTextbookData());
        DataBundle tbBundle = new DataBundle();
        if (bundle == null) return null;

        for (String key : bundle.keySet()) {
            switch (key) {
                case "PASSED_POSITION":
                    tbBundle.setPassedPos(bundle
                            .getInt("PASSED_POSITION"));
                    break;
                case "hideInAskAns":
                    tbBundle.setHideInAskNAns(bundle
                            .getString("hideInAskAns"));
                    break;
                case "PASSED_TEXTBOOK_NAME":
                    tbBundle.setmTextbookName(bundle
                            .getString("PASSED_TEXTBOOK_NAME"));
                    break;
                case "chapter1d":
                    tbBundle.setChapterId(bundle
                            .getString("chapter1d"));
                    break;
                case "boardId":
                    tbBundle.setBoardId(bundle
                            .getString("boardId"));
                    break;
                case "gradeId":
                    tbBundle.setGradeId(bundle
                            .getString("gradeId"));
                    break;
                case "subjectId":
                    tbBundle.setSubjectId(bundle
                            .getString("subjectId"));
                    break;
                case "textbookID":
                    tbBundle.setTextbookId(bundle
                            .getString("textbookID"));
                    break;
                case "passedTextbook":
                    tbBundle.setTextbookData((TextbookData) bundle.getSerializable("passedTextbook"));
                    break;
                case "passedSubject":
                    // The passedSubject entry reassigns mSubject from the bundle built just above.
                    mSubject = (SubjectData) bundle.getSerializable("passedSubject");
                    break;
            }
        }
        // Online tuition availability is taken from the subject rather than from the bundle keys.
        if (mSubject != null)
            tbBundle.setHasOnlineTuition(mSubject.getHasOnlineTuition());
        return tbBundle;
    }

    /**
     * The first textbook is the one the textbook tab is titled after and built for.
     */
    private TextbookData getTextbookData() {
        if (mTextBooks == null || mTextBooks.size() == 0)
            return null;
        return mTextBooks.get(0);
    }

    /**
     * instantiateItem asks the adapter for the fragment of the current page. The pager must
     * already have its adapter, so this only works after setUpTabs.
     */
    public FragmentChapterList getChapterListFragment() {
        SubjectDetailPagerAdapter adapter = (SubjectDetailPagerAdapter) mViewPager.getAdapter();
        Fragment fragment = (Fragment) adapter.instantiateItem(mViewPager, mViewPager.getCurrentItem());

        return (fragment instanceof FragmentChapterList) ? (FragmentChapterList) fragment : null;
    }

    public void updateTabText(String text) {
        // Index 0 is the first tab, which is the textbook tab only when that tab was built.
        TabLayout.Tab tab = tabLayout.getTabAt(0);
        if (tab != null) {
            tab.setText(text);
        }
    }


    @Override
    public void switchToOnlineMode() {
        CommonUtils.setProgressBarColor(this, (ProgressBar) findViewById(R.id.progressBar));
        setUpTabs();
    }

    @Override
    public void switchToOfflineMode() {
        // Hiding ask and answer before setUpTabs keeps the Popular Questions tab out and makes
        // getHideInAskANs return 1 for the chapter bundles.
        mSubject.setHideInAskAns(1);
        setOfflineViews();
    }

    private void setOfflineViews() {
        setUpTabs();
        CommonUtils.setToolbarOfflineMode(this, mSubject.getName());
    }

    @Override
    public void permissionGranted(int requestCode) {
        onPermissionAllow();
    }

    @Override
    public void permissionDenied(int requestCode) {
        // Both kinds of denial show the settings hint and then close the screen, since start-up
        // cannot continue without storage access.
        ActivitySubjectDetail.this.showLongToast("Allow app to access photos, media and storage permissions ?\nGo to permission setting");
        finish();
    }

    @Override
    public void permissionDeniedAndToldToNeverAsk(int requestCode) {
        ActivitySubjectDetail.this.showLongToast("Allow app to access photos, media and storage permissions ?\nGo to permission setting");
        finish();
    }

    public void setCurrentChapterData(ChapterData data) {
    }
}
