/*
 * Runs the search screen. Typing in the SearchView moves the screen between four panels: trending
 * searches, a debounced preview with chapter, test and question sections, a tabbed view-all list
 * that loads more pages on demand, and a no-result panel with suggestions. Every request goes
 * through SearchManager with a tag ("TRENDING_SEARCH", "SAERCH", "VIEW_ALL",
 * "chapter_call_tagSS"), and onAPIResponse and the other listener callbacks route each reply by
 * that tag. SEARCH_STATE records which panel is showing; back presses and filter changes both read
 * it. The board, grade, subject and chapter id fields go with every request, and the filter
 * screen, started for a result, rewrites them. Result rows open chapter lists, solution screens,
 * test lists or the question screen according to their feature id.
 */
package com.quavodor.school.modules.search.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.costum.android.widget.LoadMoreListView;
import com.costum.android.widget.LoadMoreListView.OnLoadMoreListener;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.AnalyticsHelper;
import com.quavodor.school.application.analytics.GAAnalytics;
import com.quavodor.school.application.analytics.GAEvent;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.constants.CommonConstants;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.common.MLog;
import com.quavodor.school.common.SubjectDesignConstants;
import com.quavodor.school.modules.account.model.data.ChapterData;
import com.quavodor.school.modules.account.model.data.SubjectData;
import com.quavodor.school.modules.account.model.data.TextbookData;
import com.quavodor.school.modules.account.model.manager.AccountManager;
import com.quavodor.school.modules.account.model.parser.UserApiParser;
import com.quavodor.school.modules.askandanswer.controller.QuestionScreenActivity;
import com.quavodor.school.modules.askandanswer.model.data.Subject;
import com.quavodor.school.modules.content.controller.activities.ActivitySubjectDetail;
import com.quavodor.school.modules.content.controller.activities.ChapterFeaturesActivity;
import com.quavodor.school.modules.content.controller.activities.ChapterListActivity;
import com.quavodor.school.modules.content.controller.activities.NcertSolutionActivity;
import com.quavodor.school.modules.content.controller.activities.RevisionNoteActivity;
import com.quavodor.school.modules.content.controller.activities.TextBookSolutionActivity;
import com.quavodor.school.modules.content.model.data.ChapterRevisionNote;
import com.quavodor.school.modules.content.model.manager.StudyModuleManager;
import com.quavodor.school.modules.search.model.data.FeatureSubject;
import com.quavodor.school.modules.search.model.data.SearchData;
import com.quavodor.school.modules.search.model.data.SearchResultData;
import com.quavodor.school.modules.search.model.data.SearchSubject;
import com.quavodor.school.modules.search.model.data.SearchSubjects;
import com.quavodor.school.modules.search.model.data.TrendingData;
import com.quavodor.school.modules.search.model.data.TrendingSearchResult;
import com.quavodor.school.modules.search.model.manager.SearchManager;
import com.quavodor.school.modules.search.model.parser.SearchParser;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.NetworkUtils;
import com.quavodor.school.utils.SharedPrefUtils;
import com.quavodor.school.widget.TextViewRegular;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.jsoup.Jsoup;

public class AppSearchActivity extends BaseActivity implements
        OnAPIResponseListener {
    /**
     * Result code that onActivityResult compares against. When the filter screen returns it,
     * defaultFilter puts every filter field back to the profile's board and grade and reruns the
     * current panel's request. The field is public and not final.
     */
    public static int DEFAULT_FILTER = 4420;
    /**
     * Values of SEARCH_STATE. onBackPressed steps from view-all (3) to auto-search (2) to trending
     * (1). applyFilter reruns the request that belongs to the current state.
     */
    private static final int STATE_TRENDING = 1;
    private static final int STATE_AUTO_SEARCH = 2;
    private static final int STATE_VIEW_ALL = 3;
    /**
     * Values of the "navigation_from" extra read in initValues. FROM_DASH_BOARD (also the default
     * when the extra is absent) and FROM_DASH_BOARD2 both count as dashboard navigation. Any other
     * value, such as FROM_L2_SCREEN, scopes the search to the subject passed in the intent.
     */
    public static final int FROM_DASH_BOARD = 0;
    public static final int FROM_L2_SCREEN = 1;
    public static final int FROM_DASH_BOARD2 = 2;
    /**
     * Pairs the filter launch in openFilterScreen with its result in onActivityResult.
     */
    private static final int FILTER_REQUESTCODE = 2014;
    /**
     * True when the search covers every subject of the board and grade. False when it is scoped to
     * one subject from the intent. It decides the shape of the no-result panel, whether the filter
     * screen receives "SubjectId", and which extras the retry restart carries.
     */
    private boolean isNavigationFromDashBoard;

    /**
     * Starts at 0, which matches none of the state constants, so onBackPressed finishes the screen
     * until one of the show methods or getCurrentTrendingSearches records a state.
     */
    private int SEARCH_STATE = 0;
    /**
     * Lets unregisterReceivers run at most once per registration.
     */
    private boolean bReceiversRegistered = false;
    private BroadcastReceiver broadcastReceiver;

    // auto search ui things
    private ScrollView autoSearchContainer;
    /**
     * Row containers of the auto-search panel. updateAutoSearchUi empties them and inflates one
     * row per result.
     */
    private LinearLayout chapterCustomList;
    private LinearLayout questionCustomListView;
    private LinearLayout testCustomList;

    /**
     * Hold the "(shown of total results)" text for each preview section. textViewNoResultHeading
     * heads the no-result panel.
     */
    private TextView chapterNoOfResult;
    private TextView questionNoOfResult;
    private TextView testNoOfResult;
    private TextView textViewNoResultHeading;

    /**
     * Section headers that hideNumberOfResultIfNoDataInRelatedSection hides when their category
     * came back empty.
     */
    private RelativeLayout test_auto_search_header;
    private RelativeLayout question_auto_search_header;
    private RelativeLayout chapter_auto_search_header;

    // No Result Layout
    private ScrollView no_result_container;
    /**
     * Receive the subject name chips and subject icons that updateNoResultScreenUI builds.
     */
    private LinearLayout noResultSuggestionMaterialContainer;
    private LinearLayout noResultSuggestionImgLl;
    private TextView retryTextView;

    // VIEW ALL SEARCH
    private LoadMoreListView listViewViewAllSearch;
    private LinearLayout view_all_search_container;
    /**
     * trendingSearchListView is filled by updateTrendingListView with a new adapter for each
     * TRENDING_SEARCH reply.
     */
    private ListView trendingSearchListView;
    private TrendingSearchAdapter trendingSearchAdapter;

    /**
     * One adapter per view-all tab. Null means that tab has not loaded for the current query, so
     * tapping the tab fetches its first page. Every new query, submit or filter change resets all
     * three to null together with the page counters. testListAdapter is a ChapterListAdapter
     * created with the false flag.
     */
    ChapterListAdapter chapterListAdapter;
    QuestionListAdapter questionListAdapter;
    ChapterListAdapter testListAdapter;

    /**
     * Shared manager for auto-search requests tagged "SAERCH". That tag is cancelled before a new
     * preview fires, on view-all links and submits, and when a view-all reply arrives, so a late
     * preview reply cannot replace a newer panel. View-all and trending requests each build a
     * fresh SearchManager instead.
     */
    private SearchManager searchTask;
    private SearchView searchView;
    /**
     * The runnable posted by the last keystroke. It is kept so the next keystroke, a submit or a
     * view-all link can remove it from the progress bar's message queue before it fires.
     */
    private Runnable pendingSearchRunnable;

    /**
     * Tab ids shared by selectTab, chapterTabSelection and the tab click handlers.
     */
    private final int CHAPTER = 0, QUESTION = 1, TEST = 2;

    /**
     * Set to 1 for a submitted or filter-driven search across all categories. While it is 1,
     * hideProgressBar leaves the bar visible, onSearchsuccess ignores preview replies, and
     * onViewAllSearchSuccess picks its tab from the reply's priority category. It returns to 0
     * when that view-all reply succeeds, fails or comes back empty.
     */
    private int useWeightageCategory = 0;
    private ProgressBar progressBar = null;

    /**
     * Text of the last preview that actually fired. View-all requests, load-more, highlighting and
     * the no-result heading all read it. Only the debounced runnable and the "searchTerm" extra
     * assign it, so a submit does not change it.
     */
    private String query = "";
    /**
     * Last non-empty search box text. Page-view tracking sends it, and it keeps its old value
     * while the box is empty.
     */
    private String textEntered;
    /**
     * Filter ids sent with requests as strings. defaultFilter returns subject, textbook and
     * chapter to "0". The tracking methods parse them with 0 as the fallback.
     */
    private String subjectId = "0";
    private String textBookId = "0";
    private String chapterId = "0";
    /**
     * Board and grade ids, first from the app profile and then from the filter screen once it
     * returns RESULT_OK.
     */
    private String curriculamId;
    private String gradeId;
    // No Result Layout
    private LinearLayout suggestionContainer;
    private TextView tredingSearchHeading;

    private LinearLayout mRetrySearchLl;

    /**
     * isFilterChanged makes openFilterScreen pass the current filter back and lets an empty
     * trending reply reopen the filter screen. isFilterChanged2 makes the next empty search reply
     * reopen the filter screen instead of showing the no-result panel. The next successful preview
     * or view-all reply clears isFilterChanged2.
     */
    private boolean isFilterChanged = false;
    private boolean isFilterChanged2 = false;
    /**
     * Set in onResume and cleared in onPause and onStop. openFilterScreen starts the filter screen
     * only while it is true.
     */
    private boolean canOpenFilterScreen;
    /**
     * When true, subject lookups read the application's changed-board subject list instead of the
     * search subject list. Trending is also refetched when the box is cleared.
     */
    private boolean isBoardChange = false;

    /**
     * Page to request next for each view-all category. onViewAllSearchSuccess increments the
     * counter of the category it showed. Every new query or filter change resets all three to 1.
     */
    private int pageRankQuestion = 1;
    private int pageRankTest = 1;
    private int pageRankChapter = 1;

    /**
     * Category ids sent to the server and compared with the reply's category.
     * getAllSearchDataFromServer sends "0" to request every category at once.
     */
    private final String CHAPTER_CAT = "1";
    private final String QUESTION_CAT = "2";
    private final String TEST_CAT = "4";

    /**
     * Totals from the last view-all reply. Load-more stops once the list's adapter reports at
     * least this many rows for the selected tab.
     */
    private int chaptersCount;
    private int questionCount;
    private int testCount;

    /**
     * Selected view-all tab. It decides which category onLoadMore requests, and
     * initTabSelectionFlagValue presets it from preview counts.
     */
    private int chapterTabSelection = 0;

    private RelativeLayout s_search_chapter_tab_container;
    private RelativeLayout s_search_question_tab_container;
    private RelativeLayout s_search_test_tab_container;

    private View s_search_chapter_tab_selector;
    private View s_search_question_tab_selector;
    private View s_search_test_tab_selector;
    private LinearLayout linearLayoutTab;

    private LinearLayout trendingSearchContainer;

    private LayoutInflater layoutInflater;
    private String chapterName = null;
    /**
     * Set true after a preview is scheduled for two or more characters and false when the box
     * drops below that. A preview reply arriving after the box was cleared then shows trending
     * instead of results.
     */
    private boolean shouldShowResult;
    /**
     * Filled in initValues from the application's search subject list. defaultFilter appends that
     * list again.
     */
    public List<SubjectData> subjectsList = new ArrayList<SubjectData>();

    /**
     * Toast text for a tapped feature whose subject cannot be found locally.
     */
    private String infoMessageForFeatureUnavailability = "This subject is currently not available on App. You can access it from our desktop website.";

    /**
     * Subject ids and names of the profile's board and grade, built in initValues only for
     * dashboard navigation. updateNoResultScreenUI shows subject suggestions only when this is
     * set.
     */
    private SearchSubjects currentBoardGradeSubjects;
    /**
     * Subject from the "subjectData" extra for subject-scoped search. The scoped no-result panel
     * reads its name and feature flags and must have it set.
     */
    private SubjectData currentSubject;
    /**
     * openNcertQuestionScreen sets pageNumber and questionId. The result row listeners of
     * setUpListeners send them later, so a row sends "-1" and -1 until some NCERT question has
     * been opened.
     */
    private String pageNumber = "-1";
    int questionId = -1;

    /**
     * Footer row of the view-all list. Tab changes and removeOldPromotedKeywordsFromSearchResult
     * clear it; load-more sets it to a message when a category has no further rows.
     */
    private TextView footerMessage;

    /**
     * mBundle and mSearchData keep a revision-notes tap alive across a chapter download so
     * onAPIResponse can finish it. mChaptersList holds the chapters handed to the revision notes
     * screen.
     */
    private Bundle mBundle;
    private SearchData mSearchData;
    private List<ChapterData> mChaptersList;

    /**
     * Dismissed and released in hideAllPossibleDialogDuringFinishActivity. chapRevNote supplies
     * the notes address for openDialog's OK button.
     */
    private Dialog contentLoaderWaitDialog;
    ChapterRevisionNote chapRevNote;

    /**
     * Builds the footer view before anything else, because listeners registered in initialiseUI
     * and removeOldPromotedKeywordsFromSearchResult write to it. initValues must run before
     * initialiseUI, since initialiseUI may start the trending request using the board, grade and
     * query that initValues sets.
     */
    @Override
    public void onCreate(Bundle savedBundle) {
        super.onCreate(savedBundle);
        setContentView(R.layout.s_search);
        footerMessage = new TextView(this);
        footerMessage.setGravity(Gravity.CENTER);
        footerMessage.setPadding(0, 5, 0, 5);
        // AbsListView.LayoutParams is the parameter type ListView expects for a row added as a
        // footer.
        footerMessage.setLayoutParams(new AbsListView.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        registerReceivers();
        initValues();
        setupToolbar();
        initialiseUI();
    }

    /**
     * Unregisters the logout receiver before the superclass teardown. The bReceiversRegistered
     * flag turns a second call into a no-op.
     */
    @Override
    protected void onDestroy() {
        unregisterReceivers();
        super.onDestroy();
        System.gc();
    }

    /**
     * Makes the search toolbar the action bar with no title and a close icon on the up button.
     * onOptionsItemSelected treats that up press as finish.
     */
    @Override
    protected void setupToolbar() {
        Toolbar appBar = (Toolbar) findViewById(R.id.tlbSearch);
        appBar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(appBar);
        ActionBar supportActionBar = getSupportActionBar();
        if (null != supportActionBar) {
            supportActionBar.setDisplayShowTitleEnabled(false);
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);
        }
    }

    /**
     * Inflates the menu that holds the filter item handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        return true;
    }

    /**
     * The up button closes the screen. The filter item opens the filter screen without the
     * no-result flag. Any other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (android.R.id.home == itemId) {
            finish();
            return true;
        } else if (R.id.filter == itemId) {
            openFilterScreen(false);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Looks up every panel view and then wires the load-more list, the three tab headers, the
     * three view-all links, the query listener and the retry row. It ends by requesting trending
     * searches when no initial query was passed. Each listener reads the shared filter and query
     * fields when it runs, not when it was registered.
     */
    private void initialiseUI() {
        searchTask = new SearchManager(new SearchParser(), this);
        searchView = (SearchView) findViewById(R.id.searchView);
        setSerachViewToolBar(AppSearchActivity.this);
        mRetrySearchLl = (LinearLayout) findViewById(R.id.retrySearchLl);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        CommonUtils.setProgressBarColor(AppSearchActivity.this, progressBar);

        trendingSearchListView = (ListView) findViewById(R.id.listViewTrendingSearch);
        tredingSearchHeading = (TextView) findViewById(R.id.textViewHeading);
        // no result container
        no_result_container = (ScrollView) findViewById(R.id.no_result_container);
        textViewNoResultHeading = (TextView) findViewById(R.id.textViewNoResultHeading);
        noResultSuggestionMaterialContainer = (LinearLayout) findViewById(R.id.layout_container);
        noResultSuggestionImgLl = (LinearLayout) findViewById(R.id.layout_container_img);
        suggestionContainer = (LinearLayout) findViewById(R.id.suggestionContainer);
        retryTextView = (TextView) findViewById(R.id.retryTextView);

        view_all_search_container = (LinearLayout) findViewById(R.id.view_all_search_container);
        linearLayoutTab = (LinearLayout) findViewById(R.id.linearLayoutTab);

        s_search_chapter_tab_selector = findViewById(R.id.s_search_chapter_tab_selector);
        s_search_question_tab_selector = findViewById(R.id.s_search_question_tab_selector);
        s_search_test_tab_selector = findViewById(R.id.s_search_test_tab_selector);

        s_search_chapter_tab_container = (RelativeLayout) findViewById(R.id.s_search_chapter_tab_container);
        s_search_test_tab_container = (RelativeLayout) findViewById(R.id.s_search_test_tab_container);
        s_search_question_tab_container = (RelativeLayout) findViewById(R.id.s_search_question_tab_container);

        listViewViewAllSearch = (LoadMoreListView) findViewById(R.id.listViewViewAllSearch);
        // Requests the next page only for the selected tab, and only while the adapter holds fewer
        // rows than the server total. Example: 20 rows of 45 chapters requests page
        // pageRankChapter; 45 of 45 ends the load-more state and puts a message in the footer.
        // These parsers are built with true, unlike the first-page fetches; a reply reporting
        // isInLoadMoreState is appended to the existing adapter.
        listViewViewAllSearch.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // A selection other than CHAPTER or TEST, including QUESTION, falls to the
                // question branch.
                if (chapterTabSelection == CHAPTER) {

                    if (listViewViewAllSearch.getAdapter().getCount() < chaptersCount) {
                        new SearchManager(new SearchParser(
                                CHAPTER_CAT, true),
                                AppSearchActivity.this).getViewAllSearchResult(
                                "VIEW_ALL", query, curriculamId, gradeId,
                                subjectId, chapterId, pageRankChapter,
                                CHAPTER_CAT);
                    } else {
                        // No request is made here, so onLoadMoreComplete must be called directly
                        // to end the list's loading state.
                        listViewViewAllSearch.onLoadMoreComplete();
                        footerMessage
                                .setText(Html
                                        .fromHtml("No more results to display for <b>\"Chapters\"</b>. Some results may be available only on desktop site."));
                    }
                } else if (chapterTabSelection == TEST) {
                    if (listViewViewAllSearch.getAdapter().getCount() < testCount) {
                        new SearchManager(new SearchParser(
                                TEST_CAT, true),
                                AppSearchActivity.this).getViewAllSearchResult(
                                "VIEW_ALL", query, curriculamId, gradeId,
                                subjectId, chapterId, pageRankTest, TEST_CAT);
                    } else {
                        listViewViewAllSearch.onLoadMoreComplete();
                        footerMessage
                                .setText(Html
                                        .fromHtml("No more results to display for <b>\"Tests\"</b>. Some results may be available only on desktop site."));
                    }
                } else {
                    if (listViewViewAllSearch.getAdapter().getCount() < questionCount) {
                        new SearchManager(new SearchParser(
                                QUESTION_CAT, true),
                                AppSearchActivity.this).getViewAllSearchResult(
                                "VIEW_ALL", query, curriculamId, gradeId,
                                subjectId, chapterId, pageRankQuestion,
                                QUESTION_CAT);
                    } else {
                        listViewViewAllSearch.onLoadMoreComplete();
                        footerMessage
                                .setText(Html
                                        .fromHtml("No more results to display for <b>\"Questions\"</b>. Some results may be available only on desktop site."));
                    }
                }
            }
        });

        // A tab click reuses that tab's cached adapter and rebuilds the promoted header from the
        // reply stored in the adapter. A tab without an adapter is emptied and its first page
        // fetched. The header is added before setAdapter, the order older ListView versions
        // require.
        s_search_chapter_tab_container
                .setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        selectTab(CHAPTER);
                        trackTabScreens("search_chapter_results");
                        if (chapterListAdapter != null) {
                            // Detaches the header of the tab being left, so only one promoted
                            // block is attached at a time.
                            removeOldPromotedKeywordsFromSearchResult();
                            if (chapterListAdapter.searchResultData
                                    .getFetureSubjectList() != null
                                    || chapterListAdapter.searchResultData
                                            .getFeatureStudy() != null
                                    || chapterListAdapter.searchResultData
                                            .getFeatureNcert() != null) {
                                // getPromotedKeyWordView returns null when a featured subject is
                                // not in the local subject list; no header is added then.
                                promotedKeywordXmlView = getPromotedKeyWordView(chapterListAdapter.searchResultData);
                                if (promotedKeywordXmlView != null) {
                                    listViewViewAllSearch
                                            .addHeaderView(promotedKeywordXmlView);
                                }
                            }
                            listViewViewAllSearch
                                    .setAdapter(chapterListAdapter);
                        } else {
                            listViewViewAllSearch.setAdapter(null);
                            getAllChapterFromServer(query);
                        }
                    }

                });
        // Same flow as the chapter tab, using the test adapter and the test category.
        s_search_test_tab_container.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                selectTab(TEST);
                trackTabScreens("search_test_results");
                if (testListAdapter != null) {
                    removeOldPromotedKeywordsFromSearchResult();
                    if (testListAdapter.searchResultData.getFetureSubjectList() != null
                            || testListAdapter.searchResultData
                                    .getFeatureStudy() != null
                            || testListAdapter.searchResultData
                                    .getFeatureNcert() != null) {
                        promotedKeywordXmlView = getPromotedKeyWordView(testListAdapter.searchResultData);
                        if (promotedKeywordXmlView != null) {
                            listViewViewAllSearch
                                    .addHeaderView(promotedKeywordXmlView);
                        }
                    }
                    listViewViewAllSearch.setAdapter(testListAdapter);
                } else {
                    listViewViewAllSearch.setAdapter(null);
                    getAllTestFromServer(query);
                }

            }
        });

        // Same flow as the chapter tab, using the question adapter and the question category.
        s_search_question_tab_container
                .setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        selectTab(QUESTION);
                        trackTabScreens("search_ques_results");
                        if (questionListAdapter != null) {
                            removeOldPromotedKeywordsFromSearchResult();
                            if (questionListAdapter.searchResultData
                                    .getFetureSubjectList() != null
                                    || questionListAdapter.searchResultData
                                            .getFeatureStudy() != null
                                    || questionListAdapter.searchResultData
                                            .getFeatureNcert() != null) {
                                promotedKeywordXmlView = getPromotedKeyWordView(questionListAdapter.searchResultData);
                                if (promotedKeywordXmlView != null) {
                                    listViewViewAllSearch
                                            .addHeaderView(promotedKeywordXmlView);
                                }
                            }
                            listViewViewAllSearch
                                    .setAdapter(questionListAdapter);
                        } else {
                            listViewViewAllSearch.setAdapter(null);
                            getAllQuestionFromServer(query);
                        }
                    }

                });

        // auto search container
        chapterNoOfResult = (TextView) findViewById(R.id.textViewChaptersCount);
        questionNoOfResult = (TextView) findViewById(R.id.textViewQuestionResultsCount);
        testNoOfResult = (TextView) findViewById(R.id.textViewTestsCount);

        question_auto_search_header = (RelativeLayout) findViewById(R.id.question_auto_search_header);
        test_auto_search_header = (RelativeLayout) findViewById(R.id.test_auto_search_header);
        chapter_auto_search_header = (RelativeLayout) findViewById(R.id.chapter_auto_search_header);

        TextView chapterViewAllLink = (TextView) findViewById(R.id.textViewChapterViewAll);
        TextView questionViewAllLink = (TextView) findViewById(R.id.textViewQuestionViewAll);
        TextView testViewAllLink = (TextView) findViewById(R.id.textViewTestViewAll);

        // Removes the pending preview runnable and cancels the running preview, so neither can
        // switch the panel back. It then opens the chapter tab from page one with every cached
        // adapter dropped. setChapterViewAll repeats these steps without the two cancels.
        chapterViewAllLink.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.removeCallbacks(pendingSearchRunnable);
                searchTask.cancelRequestByTag("SAERCH");
                removeOldPromotedKeywordsFromSearchResult();
                showViewAllSearchScreen();
                chapterListAdapter = null;
                questionListAdapter = null;
                testListAdapter = null;
                pageRankChapter = 1;
                pageRankQuestion = 1;
                pageRankTest = 1;
                selectTab(CHAPTER);
                getAllChapterFromServer(query);
            }
        });

        // Test counterpart of the chapter view-all link.
        testViewAllLink.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.removeCallbacks(pendingSearchRunnable);
                searchTask.cancelRequestByTag("SAERCH");
                removeOldPromotedKeywordsFromSearchResult();
                showViewAllSearchScreen();
                chapterListAdapter = null;
                questionListAdapter = null;
                testListAdapter = null;
                pageRankChapter = 1;
                pageRankQuestion = 1;
                pageRankTest = 1;
                selectTab(TEST);
                getAllTestFromServer(query);
            }
        });

        // Question counterpart of the chapter view-all link.
        questionViewAllLink.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.removeCallbacks(pendingSearchRunnable);
                searchTask.cancelRequestByTag("SAERCH");
                removeOldPromotedKeywordsFromSearchResult();
                showViewAllSearchScreen();
                chapterListAdapter = null;
                questionListAdapter = null;
                testListAdapter = null;
                pageRankChapter = 1;
                pageRankQuestion = 1;
                pageRankTest = 1;
                selectTab(QUESTION);
                getAllQuestionFromServer(query);
            }
        });

        chapterCustomList = (LinearLayout) findViewById(R.id.chapterCustomListView);
        questionCustomListView = (LinearLayout) findViewById(R.id.questionCustomListView);
        testCustomList = (LinearLayout) findViewById(R.id.testCustomListView);

        // trending search container
        trendingSearchContainer = (LinearLayout) findViewById(R.id.trending_search_container);
        autoSearchContainer = (ScrollView) findViewById(R.id.auto_search_container);

        searchView
                .setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                    // A submit runs one view-all search across all categories with
                    // useWeightageCategory set to 1, so the reply chooses the tab by its priority
                    // category. All four hide flags are set first, so showViewAllSearchScreen
                    // hides the tab strip until onViewAllSearchSuccess recomputes the flags from
                    // the reply. Returning false leaves the SearchView's default submit handling
                    // in place.
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        progressBar.removeCallbacks(pendingSearchRunnable);
                        if (searchTask != null) {
                            searchTask.cancelRequestByTag("SAERCH");
                        }
                        removeOldPromotedKeywordsFromSearchResult();
                        useWeightageCategory = 1;

                        // A single character is refused with a toast; "ab" is the shortest text
                        // that searches.
                        if (query.length() > 1) {
                            hideChapterTab = true;
                            hideQuestionTab = true;
                            hideTestTab = true;
                            hideChapterQuestionTab = true;
                            if (searchTask != null) {
                                searchTask.cancelRequestByTag("SAERCH");
                            }
                            showViewAllSearchScreen();
                            chapterListAdapter = null;
                            questionListAdapter = null;
                            testListAdapter = null;
                            pageRankTest = 1;
                            pageRankChapter = 1;
                            pageRankQuestion = 1;
                            getAllSearchDataFromServer(query);
                        } else {
                            Toast.makeText(AppSearchActivity.this,
                                    "Enter at least 2 char...",
                                    Toast.LENGTH_LONG).show();
                        }
                        return false;
                    }

                    // Text of two or more characters clears the hide flags and schedules a
                    // debounced preview. Shorter text cancels both the pending and the running
                    // preview, shows trending, and resets the adapters and page counters. Trending
                    // is refetched here only after a board change; otherwise the list already
                    // loaded stays.
                    @Override
                    public boolean onQueryTextChange(String text) {
                        if (text.length() > 1) {
                            hideChapterQuestionTab = false;
                            hideChapterTab = false;
                            hideQuestionTab = false;
                            hideTestTab = false;
                            doMySearch(text);
                            // Checked when the reply arrives, not when it is scheduled, so
                            // clearing the box before the reply makes onSearchsuccess show
                            // trending instead.
                            AppSearchActivity.this.shouldShowResult = true;
                        } else {
                            AppSearchActivity.this.shouldShowResult = false;
                            progressBar.removeCallbacks(pendingSearchRunnable);
                            if (searchTask != null) {
                                searchTask.cancelRequestByTag("SAERCH");
                            }
                            if (isBoardChange) {
                                getCurrentTrendingSearches();
                            }
                            showTrendingSearchScreen();
                            chapterListAdapter = null;
                            questionListAdapter = null;
                            testListAdapter = null;
                            pageRankChapter = 1;
                            pageRankTest = 1;
                            pageRankQuestion = 1;
                        }
                        return false;
                    }
                });

        // query is non-empty only when the "searchTerm" extra carried text; in that case no
        // trending request is made at start.
        if (query.length() <= 0) {
            getCurrentTrendingSearches();
        }
        // Restarts this screen and finishes the current one. Dashboard navigation restarts with
        // FROM_DASH_BOARD and no term. Subject-scoped search restarts with FROM_DASH_BOARD2 and
        // the current query, which initValues treats as dashboard navigation, so the new screen
        // searches all subjects with that text.
        mRetrySearchLl.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isNavigationFromDashBoard) {
                    Intent intent = new Intent(AppSearchActivity.this,
                            AppSearchActivity.class);
                    intent.putExtra("navigation_from", FROM_DASH_BOARD);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(AppSearchActivity.this,
                            AppSearchActivity.class);
                    intent.putExtra("navigation_from",FROM_DASH_BOARD2);
                    intent.putExtra("searchTerm", query);
                    startActivity(intent);
                    finish();
                }

            }
        });

    }

    /**
     * Turns the toolbar action image into a filter button that opens the filter screen without the
     * no-result flag.
     */
    private void setFilterClickListener() {
        ImageView imageViewFilter = (ImageView) findViewById(R.id.toolbarActionIv);
        // Toolbar action icon opens the filter screen
        imageViewFilter.setImageResource(R.drawable.filter);
        imageViewFilter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openFilterScreen(false);
            }
        });
    }

    /**
     * Sends a page-view event named by tabTag. It carries the filter ids parsed to ints with 0 as
     * the fallback and the last non-empty box text; an empty box leaves textEntered as it was.
     */
    private void trackTabScreens(String tabTag) {

        if (!TextUtils.isEmpty(searchView.getQuery().toString())) {
            textEntered = searchView.getQuery().toString();
        }
        int _subjectId = Utils.parseInt(subjectId, 0);
        int _textbookId = Utils.parseInt(textBookId, 0);
        int _chapterId = Utils.parseInt(chapterId, 0);
        sendInternalTracking(InternalTrackingManager.getInstance()
                .getPageViewTrackingInstance(tabTag)
                .setSubjectId(_subjectId).setTextBookId(_textbookId)
                .setChapterId(_chapterId).setTextName(textEntered));
    }

    /**
     * Filter values are passed only after a filter change or for a no-result reopen; otherwise the
     * filter screen starts from its own defaults. The launch is gated by
     * canOpenFilterScreen, which is true only between onResume and onPause, so a response
     * arriving in the background opens nothing.
     */
    private void openFilterScreen(boolean noResult) {
        Intent intent = new Intent(AppSearchActivity.this,
                SearchFilterActivity.class);
        // Subject-scoped search always sends the subject under "SubjectId". The lower-case
        // "subjectId" keys below are separate extras.
        if (!isNavigationFromDashBoard) {
            intent.putExtra("SubjectId", subjectId);
        }
        // noResult is true only on the empty-reply paths (onTrendingSearchNoResult,
        // onSearchNoResult and onViewAllSearchNoResult), which also add the "noResult" flag.
        if (noResult) {
            intent.putExtra("noResult", true);
            intent.putExtra("subjectId", subjectId);
            intent.putExtra("boardId", curriculamId);
            intent.putExtra("gradeId", gradeId);
            intent.putExtra("chapterId", chapterId);
            intent.putExtra("is_board_change", isBoardChange);
            intent.putExtra("passedChapterName", chapterName);
        } else if (isFilterChanged) {
            intent.putExtra("subjectId", subjectId);
            intent.putExtra("boardId", curriculamId);
            intent.putExtra("gradeId", gradeId);
            intent.putExtra("chapterId", chapterId);
            intent.putExtra("is_board_change", isBoardChange);
            intent.putExtra("passedChapterName", chapterName);
        }
        if (canOpenFilterScreen) {
            startActivityForResult(intent, FILTER_REQUESTCODE);
        }
    }

    /**
     * Clears the flag and the reference only after unregistering, so a repeat call does nothing.
     */
    private void unregisterReceivers() {
        if (bReceiversRegistered) {
            if (null != broadcastReceiver) {
                unregisterReceiver(broadcastReceiver);
                bReceiversRegistered = false;
                broadcastReceiver = null;
            }
        }
    }

    /**
     * Resolves the theme attribute searchIcon. resourceId stays 0 when the theme defines no
     * resource for it.
     */
    private int getSearchIconId() {
        TypedValue outValue = new TypedValue();
        this.getTheme()
                .resolveAttribute(R.attr.searchIcon, outValue, true);
        return outValue.resourceId;
    }

    /**
     * 
     * @param query
     *            a string that user entered to search
     */
    private void doMySearch(final String query) {
        // Mirrors the rule in onQueryTextChange: only text of two or more characters schedules a
        // request, and shorter text only cancels the running one.
        if (query.length() > 1) {
            if (NetworkUtils.isConnected(this)) {
                // Empties the view-all list and removes its header at once, so old rows do not sit
                // behind the new preview.
                listViewViewAllSearch.setAdapter(null);
                removeOldPromotedKeywordsFromSearchResult();
                searchTask.cancelRequestByTag("SAERCH");
                // Each call posts its own runnable 400 ms ahead, after removing the one posted
                // by the previous call. The query field changes only when the
                // runnable runs, so during the delay other code still sees the previous query.
                progressBar.removeCallbacks(pendingSearchRunnable);
                pendingSearchRunnable = new Runnable() {
                    @Override
                    public void run() {

                        // The bar appears only when the request actually fires, not on every
                        // keystroke.
                        showProgressBar();
                        AppSearchActivity.this.query = query;
                        searchTask.getSearchResult(
                                "SAERCH",
                                query,
                                AppSearchActivity.this.curriculamId,
                                AppSearchActivity.this.gradeId,
                                AppSearchActivity.this.subjectId,
                                AppSearchActivity.this.chapterId);

                    }
                };
                // Example: typing "abc" quickly posts a runnable for "ab", removes it when "c"
                // arrives, and requests "abc" only once 400 ms pass with no further key.
                progressBar.postDelayed(pendingSearchRunnable, 400);

            } else {
                Toast.makeText(
                        this,
                        "No Internet Access! Please check your network settings and try again.",
                        Toast.LENGTH_LONG).show();
            }
        } else {
            // Only direct calls with one character reach this branch; onQueryTextChange handles
            // short text itself.
            searchTask.cancelRequestByTag("SAERCH");
        }
    }

    /**
     * Leaves SEARCH_STATE as it was, so back from the no-result panel acts as it would for the
     * panel shown before it.
     */
    private void showNoResultScreen() {
        trendingSearchContainer.setVisibility(View.GONE);
        autoSearchContainer.setVisibility(View.GONE);
        view_all_search_container.setVisibility(View.GONE);
        no_result_container.setVisibility(View.VISIBLE);
    }

    /**
     * Each show method makes exactly one of the four panels visible. This one also records
     * STATE_TRENDING for back and filter handling.
     */
    private void showTrendingSearchScreen() {
        SEARCH_STATE = STATE_TRENDING;
        trendingSearchContainer.setVisibility(View.VISIBLE);
        autoSearchContainer.setVisibility(View.GONE);
        view_all_search_container.setVisibility(View.GONE);
        no_result_container.setVisibility(View.GONE);
    }

    /**
     * Applies the hide flags. The whole tab strip goes when hideChapterQuestionTab is set, and
     * each tab goes when its own flag is set. The flags come from the query listener or from
     * hideNumberOfResultIfNoDataInRelatedSection.
     */
    private void showViewAllSearchScreen() {
        SEARCH_STATE = STATE_VIEW_ALL;
        trendingSearchContainer.setVisibility(View.GONE);
        autoSearchContainer.setVisibility(View.GONE);
        view_all_search_container.setVisibility(View.VISIBLE);
        if (hideChapterQuestionTab) {
            linearLayoutTab.setVisibility(View.GONE);
        } else {
            linearLayoutTab.setVisibility(View.VISIBLE);
        }

        if (hideChapterTab) {
            s_search_chapter_tab_container.setVisibility(View.GONE);
        } else {
            s_search_chapter_tab_container.setVisibility(View.VISIBLE);
        }

        if (hideQuestionTab) {
            s_search_question_tab_container.setVisibility(View.GONE);
        } else {
            s_search_question_tab_container.setVisibility(View.VISIBLE);
        }

        if (hideTestTab) {
            s_search_test_tab_container.setVisibility(View.GONE);
        } else {
            s_search_test_tab_container.setVisibility(View.VISIBLE);
        }
        no_result_container.setVisibility(View.GONE);
    }

    /**
     * Sends pageRankQuestion as it stands; onViewAllSearchSuccess increments it once the reply is
     * shown. The parser is built with false, so the reply replaces the list instead of extending
     * it. When offline, a toast appears and nothing is sent.
     */
    protected void getAllQuestionFromServer(String query) {

        if (NetworkUtils.isConnected(this)) {
            showProgressBar();
            removeOldPromotedKeywordsFromSearchResult();
            new SearchManager(
                    new SearchParser(QUESTION_CAT, false),
                    AppSearchActivity.this).getViewAllSearchResult("VIEW_ALL",
                    query, curriculamId, gradeId, subjectId, chapterId,
                    pageRankQuestion, QUESTION_CAT);
        } else {
            Toast.makeText(
                    this,
                    "No Internet Access! Please check your network settings and try again.",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Chapter counterpart of getAllQuestionFromServer, using pageRankChapter and category "1".
     */
    protected void getAllChapterFromServer(String query) {
        if (NetworkUtils.isConnected(this)) {
            showProgressBar();
            removeOldPromotedKeywordsFromSearchResult();
            new SearchManager(
                    new SearchParser(CHAPTER_CAT, false),
                    AppSearchActivity.this).getViewAllSearchResult("VIEW_ALL",
                    query, curriculamId, gradeId, subjectId, chapterId,
                    pageRankChapter, CHAPTER_CAT);
        } else {
            Toast.makeText(
                    this,
                    "No Internet Access! Please check your network settings and try again.",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Test counterpart of getAllQuestionFromServer, using pageRankTest and category "4".
     */
    protected void getAllTestFromServer(String query) {
        if (NetworkUtils.isConnected(this)) {
            showProgressBar();
            removeOldPromotedKeywordsFromSearchResult();
            new SearchManager(
                    new SearchParser(TEST_CAT, false),
                    AppSearchActivity.this).getViewAllSearchResult("VIEW_ALL",
                    query, curriculamId, gradeId, subjectId, chapterId,
                    pageRankTest, TEST_CAT);
        } else {
            Toast.makeText(
                    this,
                    "No Internet Access! Please check your network settings and try again.",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * get all results
     * 
     * @param query
     */
    protected void getAllSearchDataFromServer(String query) {
        // Requests category "0" with the question page counter, which every caller has just reset
        // to 1. onViewAllSearchSuccess picks the tab from the reply's category, or from its
        // priority category when useWeightageCategory is 1.
        if (NetworkUtils.isConnected(this)) {
            showProgressBar();
            removeOldPromotedKeywordsFromSearchResult();
            new SearchManager(new SearchParser("0", false),
                    AppSearchActivity.this).getViewAllSearchResult("VIEW_ALL",
                    query, curriculamId, gradeId, subjectId, chapterId,
                    pageRankQuestion, "0");
        } else {
            Toast.makeText(
                    this,
                    "No Internet Access! Please check your network settings and try again.",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The promoted header currently built. removeOldPromotedKeywordsFromSearchResult detaches this
     * exact instance, so the old one must be detached before the field is reassigned.
     */
    View promotedKeywordXmlView;

    // FeatureSubject
    // FeatureStudy
    // FeatureNcert
    private View getPromotedKeyWordView(final SearchResultData searchData) {
        // hide promoted keyword already exist
        removeOldPromotedKeywordsFromSearchResult();
        // Builds one promoted block from the first source present, checked in this order:
        // feature-subject list, feature study, feature NCERT. Each block gets one icon chip per
        // available feature, and each chip opens the matching listing. The subject-list branch
        // returns null as soon as a listed subject is absent locally. With no source present, the
        // block is returned with no chips.
        promotedKeywordXmlView = layoutInflater.inflate(
                R.layout.e_search_promoted_keywords, null);
        GAAnalytics trackInstance = new GAAnalytics();
        // Counted as a promoted-keyword event every time a block is built, including tab switches
        // that rebuild it.
        GAEvent eventInstance = new GAEvent("Search", "Results",
                "Promoted Keyword");
        AnalyticsHelper.trackGAEvent(trackInstance, eventInstance,AppSearchActivity.this);
        // Feature Subject
        if (searchData.getFetureSubjectList() != null
                && searchData.getFetureSubjectList().size() > 0) {
            TextView textViewFeatureTitle = (TextView) promotedKeywordXmlView
                    .findViewById(R.id.textViewFeatureTitle);
            // The block title comes from the first featured subject only.
            textViewFeatureTitle.setText(searchData.getFetureSubjectList()
                    .get(0).getTitle());
            LinearLayout layout_feature_container = (LinearLayout) promotedKeywordXmlView
                    .findViewById(R.id.layout_feature_container);
            LinearLayout mainContainer = (LinearLayout) promotedKeywordXmlView
                    .findViewById(R.id.mainContainer);

            for (int i = 0; i < searchData.getFetureSubjectList().size(); i++) {
                TextViewRegular t = new TextViewRegular(AppSearchActivity.this);
                LayoutParams layoutParam = new LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                t.setLayoutParams(layoutParam);
                t.setGravity(Gravity.CENTER_HORIZONTAL);
                t.setPadding(20, 20, 20, 20);

                // Reads the theme's selectable-item background so the chip shows the standard
                // touch feedback. The TypedArray is recycled right after the drawable is taken.
                int[] attrs = new int[] { android.R.attr.selectableItemBackground /*
                                                                                 * index
                                                                                 * 0
                                                                                 */};
                TypedArray ta = obtainStyledAttributes(attrs);
                Drawable drawableFromTheme = ta.getDrawable(0);
                ta.recycle();
                t.setBackgroundDrawable(drawableFromTheme);
                t.setText(searchData.getFetureSubjectList().get(i)
                        .getSubjectName());
                // Looks up the chip icon by subject name and falls back to the "default" entry.
                // When neither exists, the chip has no icon.
                Integer id = SubjectDesignConstants.SUBJECT_SEARCH_PROMO_KEYWORD_IMAGE_MAP
                        .get(searchData.getFetureSubjectList().get(i)
                                .getSubjectName());
                if (id == null) {
                    id = SubjectDesignConstants.SUBJECT_SEARCH_PROMO_KEYWORD_IMAGE_MAP
                            .get("default");
                }
                if (id != null) {
                    t.setCompoundDrawablesWithIntrinsicBounds(0, id, 0, 0);
                }

                t.setClickable(true);
                final FeatureSubject featureSubject = searchData
                        .getFetureSubjectList().get(i);
                // The subject id must be numeric, since Integer.parseInt throws otherwise.
                final SubjectData currentSubject = getSubjectById(Integer
                        .parseInt(featureSubject.getSubjectId()));
                // Returning here drops the chips already built for earlier subjects, and callers
                // then add no header at all.
                if (currentSubject == null) {
                    return null;
                } else {
                    t.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Feature ids route as follows: 9 opens the book list as "SP", 7 the
                            // NCERT listing, 4 study material, and 44 revision notes. 11 and any
                            // other id do nothing.
                            if (featureSubject.getFeatureId().equals("9")) {
                                // Model question paper
                                if (currentSubject != null) {
                                    openBookList(currentSubject, "SP");
                                }
                            } else if (featureSubject.getFeatureId().equals("7")) {
                                // NCERT solution
                                if (currentSubject != null) {
                                    open_listing_page(currentSubject, "NCERT");
                                }

                            } else if (featureSubject.getFeatureId().equals("4")) {
                                // Study material
                                if (currentSubject != null) {
                                    open_listing_page(currentSubject,
                                            "STUDY_MATERIAL");
                                }

                            } else if (featureSubject.getFeatureId().equals("44")) {
                                if (currentSubject != null) {
                                    open_listing_page(currentSubject,
                                            "REVISION_NOTES");
                                }
                            } else if (featureSubject.getFeatureId().equals("11")) {
                            }

                        }
                    });
                }

                layout_feature_container.addView(t);
                mainContainer.setBackgroundColor(Color
                        .parseColor("#ECECEC"));

            }

        }
        // Feature Study
        else if (searchData.getFeatureStudy() != null) {

            // currentSubject may be null in this branch. Each chip checks it on click and either
            // does nothing or shows the unavailability toast. The textbook-solution chip instead
            // relies on open_listing_page returning at once on null.
            final SubjectData currentSubject = getSubjectById(Integer
                    .parseInt(searchData.getFeatureStudy().getSubjectId()));
            TextView textViewFeatureTitle = (TextView) promotedKeywordXmlView
                    .findViewById(R.id.textViewFeatureTitle);
            LinearLayout layout_feature_container = (LinearLayout) promotedKeywordXmlView
                    .findViewById(R.id.layout_feature_container);
            LinearLayout mainContainer = (LinearLayout) promotedKeywordXmlView
                    .findViewById(R.id.mainContainer);

            // A chip appears when its flag equals "1" after trimming, compared without case. Each
            // chip that appears sets the title again, so the last one added decides it. The title
            // is the subject name except when the textbook-solution chip appears, which sets the
            // textbook name; the Ask & Answer chip leaves it alone.
            if (searchData.getFeatureStudy().getHasLp().trim()
                    .equalsIgnoreCase("1")) {
                TextViewRegular t = new TextViewRegular(AppSearchActivity.this);
                LayoutParams layoutParam = new LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                t.setLayoutParams(layoutParam);
                t.setGravity(Gravity.CENTER_HORIZONTAL);
                t.setPadding(20, 20, 20, 20);

                int[] attrs = new int[] { android.R.attr.selectableItemBackground /*
                                                                                 * index
                                                                                 * 0
                                                                                 */};
                TypedArray ta = obtainStyledAttributes(attrs);
                Drawable drawableFromTheme = ta.getDrawable(0);
                ta.recycle();
                t.setBackgroundDrawable(drawableFromTheme);
                t.setText("Study Material");
                t.setCompoundDrawablesWithIntrinsicBounds(0,
                        R.drawable.study_material, 0, 0);
                t.setClickable(true);
                t.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (currentSubject != null) {
                            open_listing_page(currentSubject, "STUDY_MATERIAL");
                        }
                    }
                });
                layout_feature_container.addView(t);
                textViewFeatureTitle.setText(searchData.getFeatureStudy()
                        .getSubjectName());
                mainContainer.setBackgroundColor(Color
                        .parseColor("#ECECEC"));
            }
            if (searchData.getFeatureStudy().getHasCurr().trim()
                    .equalsIgnoreCase("1")) {
                TextViewRegular t = new TextViewRegular(AppSearchActivity.this);
                LayoutParams layoutParam = new LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                t.setLayoutParams(layoutParam);
                t.setGravity(Gravity.CENTER_HORIZONTAL);
                t.setPadding(20, 20, 20, 20);

                int[] attrs = new int[] { android.R.attr.selectableItemBackground /*
                                                                                 * index
                                                                                 * 0
                                                                                 */};
                TypedArray ta = obtainStyledAttributes(attrs);
                Drawable drawableFromTheme = ta.getDrawable(0);
                ta.recycle();
                t.setBackgroundDrawable(drawableFromTheme);
                t.setText("NCERT Solution");
                t.setCompoundDrawablesWithIntrinsicBounds(0,
                        R.drawable.ncert_solutions, 0, 0);
                t.setClickable(true);
                t.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (currentSubject != null) {
                            open_listing_page(currentSubject, "NCERT");
                        }
                    }
                });
                layout_feature_container.addView(t);
                textViewFeatureTitle.setText(searchData.getFeatureStudy()
                        .getSubjectName());
                mainContainer.setBackgroundColor(Color
                        .parseColor("#ECECEC"));
            }
            // One Test chip covers both chapter tests and model tests.
            if (searchData.getFeatureStudy().getHasChapterTest().trim()
                    .equalsIgnoreCase("1")
                    || searchData.getFeatureStudy().getHasModelTest().trim()
                            .equalsIgnoreCase("1")) {
                TextViewRegular t = new TextViewRegular(AppSearchActivity.this);
                LayoutParams layoutParam = new LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                t.setLayoutParams(layoutParam);
                t.setGravity(Gravity.CENTER_HORIZONTAL);
                t.setPadding(20, 20, 20, 20);

                int[] attrs = new int[] { android.R.attr.selectableItemBackground /*
                                                                                 * index
                                                                                 * 0
                                                                                 */};
                TypedArray ta = obtainStyledAttributes(attrs);
                Drawable drawableFromTheme = ta.getDrawable(0);
                ta.recycle();
                t.setBackgroundDrawable(drawableFromTheme);
                t.setText("Test");
                t.setCompoundDrawablesWithIntrinsicBounds(0,
                        R.drawable.test_blue, 0, 0);
                t.setClickable(true);
                t.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (currentSubject != null) {
                            open_listing_page(currentSubject, "CHAPTER_TEST");
                        } else {
                            showLongToast(infoMessageForFeatureUnavailability);
                        }
                    }
                });
                layout_feature_container.addView(t);
                textViewFeatureTitle.setText(searchData.getFeatureStudy()
                        .getSubjectName());
                mainContainer.setBackgroundColor(Color
                        .parseColor("#ECECEC"));
            }
            if (searchData.getFeatureStudy().getHasRevisionNotes().trim()
                    .equalsIgnoreCase("1")) {
                TextViewRegular t = new TextViewRegular(AppSearchActivity.this);
                LayoutParams layoutParam = new LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                t.setLayoutParams(layoutParam);
                t.setGravity(Gravity.CENTER_HORIZONTAL);
                t.setPadding(20, 20, 20, 20);

                int[] attrs = new int[] { android.R.attr.selectableItemBackground /*
                                                                                 * index
                                                                                 * 0
                                                                                 */};
                TypedArray ta = obtainStyledAttributes(attrs);
                Drawable drawableFromTheme = ta.getDrawable(0);
                ta.recycle();
                t.setBackgroundDrawable(drawableFromTheme);
                t.setText("Revision Notes");
                t.setCompoundDrawablesWithIntrinsicBounds(0,
                        R.drawable.revision_notes, 0, 0);
                t.setClickable(true);
                t.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (currentSubject != null) {
                            open_listing_page(currentSubject, "REVISION_NOTES");
                        } else {
                            showLongToast(infoMessageForFeatureUnavailability);
                        }
                    }
                });
                layout_feature_container.addView(t);
                textViewFeatureTitle.setText(searchData.getFeatureStudy()
                        .getSubjectName());
                mainContainer.setBackgroundColor(Color
                        .parseColor("#ECECEC"));
            }
            // Shown only for feature id 4 when the solution-paid flag is "1".
            if (searchData.getFeatureStudy().getFeatureId().trim()
                    .equalsIgnoreCase("4")
                    && searchData.getFeatureStudy().getIsSolutionPaid()
                            .equalsIgnoreCase("1")) {
                TextViewRegular t = new TextViewRegular(AppSearchActivity.this);
                LayoutParams layoutParam = new LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                t.setLayoutParams(layoutParam);
                t.setGravity(Gravity.CENTER_HORIZONTAL);
                t.setPadding(20, 20, 20, 20);

                int[] attrs = new int[] { android.R.attr.selectableItemBackground /*
                                                                                 * index
                                                                                 * 0
                                                                                 */};
                TypedArray ta = obtainStyledAttributes(attrs);
                Drawable drawableFromTheme = ta.getDrawable(0);
                ta.recycle();
                t.setBackgroundDrawable(drawableFromTheme);
                t.setText("TextBook Solution");
                t.setCompoundDrawablesWithIntrinsicBounds(0,
                        R.drawable.textbook_icon, 0, 0);
                t.setClickable(true);
                t.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        open_listing_page(currentSubject, "TEXTBOOK_SOLUTION");
                    }
                });
                layout_feature_container.addView(t);
                textViewFeatureTitle.setText(searchData.getFeatureStudy()
                        .getTextbookName());
                mainContainer.setBackgroundColor(Color
                        .parseColor("#ECECEC"));
            }

            // Ask And Answer, not offered for the subjects listed below
            String[] arr= {"10","11","15","19","20","21","22","23","24","25","26","27","29","30","31","34","36","37"};
            // The subject id must equal one entry exactly, ignoring case, for the Ask & Answer
            // chip to be left out.
            boolean askAnsFlag=false;
            for(int i=0;i<arr.length;i++){
                if(searchData.getFeatureStudy().getSubjectId().equalsIgnoreCase(arr[i])){
                    askAnsFlag=true;
                    break;
                }
            }
            if(!askAnsFlag){
            TextViewRegular t = new TextViewRegular(AppSearchActivity.this);
            LayoutParams layoutParam = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            t.setLayoutParams(layoutParam);
            t.setGravity(Gravity.CENTER_HORIZONTAL);
            t.setPadding(30, 20, 40, 30);

            int[] attrs = new int[] { android.R.attr.selectableItemBackground /*
                                                                             * index
                                                                             * 0
                                                                             */};
            TypedArray ta = obtainStyledAttributes(attrs);
            Drawable drawableFromTheme = ta.getDrawable(0);
            ta.recycle();
            t.setBackgroundDrawable(drawableFromTheme);
            t.setText("Ask & Answer");
            t.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.asknanswer_blue, 0, 0);
            t.setClickable(true);
            t.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the Ask & Answer tab with chapter "0", so it covers the whole subject.
                    // The board goes under "boardId" here and under "curriculumId" in the NCERT
                    // branch.
                    Bundle b = new Bundle();
                    b.putString("boardId", searchData.getFeatureStudy().getCurriculumId());

                    b.putString("gradeId", searchData.getFeatureStudy().getGradeId());

                    b.putString("subjectId", searchData.getFeatureStudy().getSubjectId());

                    b.putString("chapterId", "0");
                    CommonUtils.openAskAndAnswerTab(AppSearchActivity.this, "0",
                            b);
                }
            });
            layout_feature_container.addView(t);
            mainContainer.setBackgroundColor(Color
                    .parseColor("#ECECEC"));}
        }

        // Feature Ncert

        else if (searchData.getFeatureNcert() != null) {
            // Builds the same chips as the feature-study branch, except the textbook-solution
            // chip, reading from the NCERT block.
            final SubjectData currentSubject2 = getSubjectById(Integer
                    .parseInt(searchData.getFeatureNcert().getSubjectId()));
            TextView textViewFeatureTitle = (TextView) promotedKeywordXmlView
                    .findViewById(R.id.textViewFeatureTitle);
            LinearLayout layout_feature_container = (LinearLayout) promotedKeywordXmlView
                    .findViewById(R.id.layout_feature_container);
            LinearLayout mainContainer = (LinearLayout) promotedKeywordXmlView
                    .findViewById(R.id.mainContainer);

            if (searchData.getFeatureNcert().getHasLp().trim()
                    .equalsIgnoreCase("1")) {
                TextViewRegular t = new TextViewRegular(AppSearchActivity.this);
                LayoutParams layoutParam = new LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                t.setLayoutParams(layoutParam);
                t.setGravity(Gravity.CENTER_HORIZONTAL);
                t.setPadding(20, 20, 20, 20);

                int[] attrs = new int[] { android.R.attr.selectableItemBackground /*
                                                                                 * index
                                                                                 * 0
                                                                                 */};
                TypedArray ta = obtainStyledAttributes(attrs);
                Drawable drawableFromTheme = ta.getDrawable(0);
                ta.recycle();
                t.setBackgroundDrawable(drawableFromTheme);
                t.setText("Study Material");
                t.setCompoundDrawablesWithIntrinsicBounds(0,
                        R.drawable.study_material, 0, 0);
                t.setClickable(true);
                t.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (currentSubject2 != null) {
                            open_listing_page(currentSubject2, "STUDY_MATERIAL");
                        }
                    }
                });

                layout_feature_container.addView(t);
                textViewFeatureTitle.setText(searchData.getFeatureNcert()
                        .getSubjectName());
                mainContainer.setBackgroundColor(Color
                        .parseColor("#ECECEC"));
            }
            if (searchData.getFeatureNcert().getHasCurr().trim()
                    .equalsIgnoreCase("1")) {
                TextViewRegular t = new TextViewRegular(AppSearchActivity.this);
                LayoutParams layoutParam = new LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                t.setLayoutParams(layoutParam);
                t.setGravity(Gravity.CENTER_HORIZONTAL);
                t.setPadding(20, 20, 20, 20);

                int[] attrs = new int[] { android.R.attr.selectableItemBackground /*
                                                                                 * index
                                                                                 * 0
                                                                                 */};
                TypedArray ta = obtainStyledAttributes(attrs);
                Drawable drawableFromTheme = ta.getDrawable(0);
                ta.recycle();
                t.setBackgroundDrawable(drawableFromTheme);
                t.setText("NCERT Solution");
                t.setCompoundDrawablesWithIntrinsicBounds(0,
                        R.drawable.ncert_solutions, 0, 0);
                t.setClickable(true);
                t.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (currentSubject2 != null) {
                            open_listing_page(currentSubject2, "NCERT");
                        }
                    }
                });
                layout_feature_container.addView(t);
                textViewFeatureTitle.setText(searchData.getFeatureNcert()
                        .getSubjectName());
                mainContainer.setBackgroundColor(Color
                        .parseColor("#ECECEC"));
            }
            if (searchData.getFeatureNcert().getHasChapterTest().trim()
                    .equalsIgnoreCase("1")
                    || searchData.getFeatureNcert().getHasModelTest().trim()
                            .equalsIgnoreCase("1")) {
                TextViewRegular t = new TextViewRegular(AppSearchActivity.this);
                LayoutParams layoutParam = new LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                t.setLayoutParams(layoutParam);
                t.setGravity(Gravity.CENTER_HORIZONTAL);
                t.setPadding(20, 20, 20, 20);

                int[] attrs = new int[] { android.R.attr.selectableItemBackground /*
                                                                                 * index
                                                                                 * 0
                                                                                 */};
                TypedArray ta = obtainStyledAttributes(attrs);
                Drawable drawableFromTheme = ta.getDrawable(0);
                ta.recycle();
                t.setBackgroundDrawable(drawableFromTheme);
                t.setText("Test");
                t.setCompoundDrawablesWithIntrinsicBounds(0,
                        R.drawable.test_blue, 0, 0);
                t.setClickable(true);
                t.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (currentSubject2 != null) {
                            open_listing_page(currentSubject2, "CHAPTER_TEST");
                        } else {
                            showLongToast(infoMessageForFeatureUnavailability);
                        }
                    }
                });
                layout_feature_container.addView(t);
                textViewFeatureTitle.setText(searchData.getFeatureNcert()
                        .getSubjectName());
                mainContainer.setBackgroundColor(Color
                        .parseColor("#ECECEC"));
            }
            if (searchData.getFeatureNcert().getHasRevisionNotes().trim()
                    .equalsIgnoreCase("1")) {
                TextViewRegular t = new TextViewRegular(AppSearchActivity.this);
                LayoutParams layoutParam = new LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                t.setLayoutParams(layoutParam);
                t.setGravity(Gravity.CENTER_HORIZONTAL);
                t.setPadding(20, 20, 20, 20);

                int[] attrs = new int[] { android.R.attr.selectableItemBackground /*
                                                                                 * index
                                                                                 * 0
                                                                                 */};
                TypedArray ta = obtainStyledAttributes(attrs);
                Drawable drawableFromTheme = ta.getDrawable(0);
                ta.recycle();
                t.setBackgroundDrawable(drawableFromTheme);
                t.setText("Revision Notes");
                t.setCompoundDrawablesWithIntrinsicBounds(0,
                        R.drawable.revision_notes, 0, 0);
                t.setClickable(true);
                t.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (currentSubject2 != null) {
                            open_listing_page(currentSubject2, "REVISION_NOTES");
                        } else {
                            showLongToast(infoMessageForFeatureUnavailability);
                        }
                    }
                });
                layout_feature_container.addView(t);
                textViewFeatureTitle.setText(searchData.getFeatureNcert()
                        .getSubjectName());
                mainContainer.setBackgroundColor(Color
                        .parseColor("#ECECEC"));
            }
            String[] arr= {"10","11","15","19","20","21","22","23","24","25","26","27","29","30","31","34","36","37"};
            boolean askAnsFlag=false;
            for(int i=0;i<arr.length;i++){
                if(searchData.getFeatureNcert().getSubjectId().equalsIgnoreCase(arr[i])){
                    askAnsFlag=true;
                    break;
                }
            }
            if(!askAnsFlag){
                
                TextViewRegular t = new TextViewRegular(AppSearchActivity.this);
                LayoutParams layoutParam = new LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                t.setLayoutParams(layoutParam);
                t.setGravity(Gravity.CENTER_HORIZONTAL);
                t.setPadding(30, 20, 40, 30);

                int[] attrs = new int[] { android.R.attr.selectableItemBackground /*
                                                                                 * index
                                                                                 * 0
                                                                                 */};
                TypedArray ta = obtainStyledAttributes(attrs);
                Drawable drawableFromTheme = ta.getDrawable(0);
                ta.recycle();
                t.setBackgroundDrawable(drawableFromTheme);
                t.setText("Ask & Answer");
                t.setCompoundDrawablesWithIntrinsicBounds(0,
                        R.drawable.asknanswer_blue, 0, 0);
                t.setClickable(true);
                t.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle b = new Bundle();
                        b.putString("curriculumId", searchData.getFeatureNcert().getCurriculumId());
    
                        b.putString("gradeId", searchData.getFeatureNcert().getGradeId());
    
                        b.putString("subjectId", searchData.getFeatureNcert().getSubjectId());
    
                        b.putString("chapterId", "0");
                        CommonUtils.openAskAndAnswerTab(AppSearchActivity.this,
                                "0", b);
                    }
                });
                layout_feature_container.addView(t);
                textViewFeatureTitle.setText(searchData.getFeatureNcert()
                        .getSubjectName());
                mainContainer.setBackgroundColor(Color
                        .parseColor("#ECECEC"));}
        }

        return promotedKeywordXmlView;
    }

    /**
     * Opens the chapter list at the first textbook offering the requested feature. The textbook
     * list is scanned first and the scan stops at the first match. For NCERT or TEXTBOOK_SOLUTION
     * with no match, the solution list is scanned next; that loop does not break, so the last
     * match wins. Example: NCERT with textbooks [A hasCurr 0, B hasCurr 1] sends B with feature
     * "NCERT". A null subject does nothing, and the subject needs at least one textbook.
     */
    public void open_listing_page(SubjectData currentSubject, String passedFeature) {
        if (currentSubject == null) {
            return;
        } else {
            Intent intent = new Intent(this, ChapterListActivity.class);
            Bundle b = new Bundle();
            b.putBoolean("passed_from_search", true);
            // Set early from the first textbook and overwritten near the end with the chosen
            // textbook.
            b.putSerializable("passedTextbook",
                    (Serializable) currentSubject.getTextBookList().get(0));
            b.putString("boardId",
                    ""
                            + currentSubject.getTextBookList().get(0)
                                    .getCurriculunId());
            b.putString("gradeId", ""
                    + currentSubject.getTextBookList().get(0).getGradeId());
            b.putString("subjectId", "" + currentSubject.getSubjectId());
            b.putString("hideInAskAns", ""
                    + currentSubject.getHideInAskAns());

            String textbookID = "";
            TextbookData textbookData = currentSubject.getTextBookList().get(0);
            String PASSED_TEXTBOOK_NAME = "";
            for (int i = 0; i < currentSubject.getTextBookList().size(); i++) {

                // The feature name is compared without case; NCERT, CHAPTER_TEST, STUDY_MATERIAL
                // and REVISION_NOTES map to "NCERT", "CT", "SM" and "RN".
                if (passedFeature.equalsIgnoreCase("NCERT")
                        && currentSubject.getTextBookList().get(i).getHasCurr() == 1) {
                    textbookData = currentSubject.getTextBookList().get(i);
                    textbookID = ""
                            + currentSubject.getTextBookList().get(i)
                                    .getTextbookId();
                    PASSED_TEXTBOOK_NAME = currentSubject.getTextBookList()
                            .get(i).getName();
                    b.putString("passedCurrentFeature", "NCERT");
                    break;
                } else if (passedFeature.equalsIgnoreCase("CHAPTER_TEST")
                        && currentSubject.getTextBookList().get(i)
                                .getHasChapterTest() == 1) {
                    textbookData = currentSubject.getTextBookList().get(i);
                    textbookID = ""
                            + currentSubject.getTextBookList().get(i)
                                    .getTextbookId();
                    PASSED_TEXTBOOK_NAME = currentSubject.getTextBookList()
                            .get(i).getName();
                    b.putString("passedCurrentFeature", "CT");
                    break;
                } else if (passedFeature.equalsIgnoreCase("STUDY_MATERIAL")
                        && currentSubject.getTextBookList().get(i).getHasLp() == 1) {
                    textbookData = currentSubject.getTextBookList().get(i);
                    textbookID = ""
                            + currentSubject.getTextBookList().get(i)
                                    .getTextbookId();
                    textbookData = currentSubject.getTextBookList().get(i);

                    b.putString("passedCurrentFeature", "SM");
                    PASSED_TEXTBOOK_NAME = currentSubject.getTextBookList()
                            .get(i).getName();
                    break;

                } else if (passedFeature.equalsIgnoreCase("REVISION_NOTES")
                        && currentSubject.getTextBookList().get(i)
                                .getHasRevisionNotes() == 1) {
                    textbookData = currentSubject.getTextBookList().get(i);
                    textbookID = ""
                            + currentSubject.getTextBookList().get(i)
                                    .getTextbookId();
                    PASSED_TEXTBOOK_NAME = currentSubject.getTextBookList()
                            .get(i).getName();
                    b.putString("passedCurrentFeature", "RN");
                    break;
                }

            }
            // The first loop has no TEXTBOOK_SOLUTION branch, so for that feature this solution
            // scan always decides the textbook.
            if (passedFeature.equalsIgnoreCase("NCERT")
                    && textbookID.equals("")) {
                for (int i = 0; i < currentSubject.getTextBookSolutions()
                        .size(); i++) {
                    if (currentSubject.getTextBookSolutions().get(i).getHasCurr() == 1) {
                        textbookData = currentSubject.getTextBookSolutions()
                                .get(i);
                        textbookID = ""
                                + currentSubject.getTextBookSolutions().get(i)
                                        .getTextbookId();
                        PASSED_TEXTBOOK_NAME = currentSubject
                                .getTextBookSolutions().get(i).getName();
                        b.putString("passedCurrentFeature", "NCERT");
                    }
                }

            } else if (passedFeature.equalsIgnoreCase("TEXTBOOK_SOLUTION")
                    && textbookID.equals("")) {
                for (int i = 0; i < currentSubject.getTextBookSolutions()
                        .size(); i++) {
                    if (currentSubject.getTextBookSolutions().get(i)
                            .getHasTextbookSolution() == 1) {
                        textbookData = currentSubject.getTextBookSolutions()
                                .get(i);
                        textbookID = ""
                                + currentSubject.getTextBookSolutions().get(i)
                                        .getTextbookId();
                        PASSED_TEXTBOOK_NAME = currentSubject
                                .getTextBookSolutions().get(i).getName();
                        b.putString("passedCurrentFeature", "TS");
                    }
                }
            }

            // Last fallback: the id and name of the first solution textbook. passedTextbook stays
            // the first regular textbook, and no passedCurrentFeature is set.
            if (textbookID.equals("")) {
                textbookID = ""
                        + currentSubject.getTextBookSolutions().get(0)
                                .getTextbookId();
                PASSED_TEXTBOOK_NAME = currentSubject.getTextBookSolutions()
                        .get(0).getName();
            }
            b.putSerializable("passedTextbook", textbookData);
            b.putString("textbookID", textbookID);
            b.putString("PASSED_TEXTBOOK_NAME", PASSED_TEXTBOOK_NAME);

            intent.putExtras(b);
            startActivity(intent);

        }
    }

    /**
     * Clears the footer text and, when the list has any header, detaches the instance held in
     * promotedKeywordXmlView.
     */
    private void removeOldPromotedKeywordsFromSearchResult() {
        footerMessage.setText("");
        if (listViewViewAllSearch.getHeaderViewsCount() > 0) {
            listViewViewAllSearch.removeHeaderView(promotedKeywordXmlView);
        }

    }

    /**
     * chapterTabSelection decides which category load-more requests.
     */
    protected void selectTab(int selectedTab) {
        // Clears the footer so an end-of-results message from another tab does not linger. An id
        // outside the three constants changes nothing else.
        footerMessage.setText("");
        switch (selectedTab) {
        case CHAPTER:
            s_search_chapter_tab_selector.setVisibility(View.VISIBLE);
            s_search_question_tab_selector.setVisibility(View.GONE);
            s_search_test_tab_selector.setVisibility(View.GONE);
            chapterTabSelection = CHAPTER;
            break;
        case QUESTION:
            s_search_chapter_tab_selector.setVisibility(View.GONE);
            s_search_question_tab_selector.setVisibility(View.VISIBLE);
            s_search_test_tab_selector.setVisibility(View.GONE);
            chapterTabSelection = QUESTION;
            break;
        case TEST:
            s_search_chapter_tab_selector.setVisibility(View.GONE);
            s_search_question_tab_selector.setVisibility(View.GONE);
            s_search_test_tab_selector.setVisibility(View.VISIBLE);
            chapterTabSelection = TEST;
            break;
        }
    }

    /**
     * Searches the changed-board list when isBoardChange is set, otherwise the search subject
     * list, and returns null when no subject has the id.
     */
    private SubjectData getSubjectById(int id) {
        List<SubjectData> subjectDataList = null;
        if (isBoardChange) {
            subjectDataList = (QuavodorApplication.getInstance()
                    .getChangeSubjectList());
        } else {
            subjectDataList = (QuavodorApplication.getInstance()
                    .getSubjectListForSearch());
        }
        SubjectData subjectData = null;
        for (SubjectData subject : subjectDataList) {
            if (subject.getSubjectId() == id) {
                subjectData = subject;
                break;
            }
        }
        return subjectData;
    }

    /**
     * Finishes the screen when the logout action is broadcast. The flag is set before registering,
     * so unregisterReceivers knows there is something to undo.
     */
    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        bReceiversRegistered = true;
        filter.addAction("com.meritnaton.ACTION_LOGOUT");
        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                AppSearchActivity.this.finish();
            }
        };
        registerReceiver(broadcastReceiver, filter);
    }

    /**
     * Loads the application's search subject list, calling AccountManager.setSubjectData first
     * when the application has none yet. It then takes board and grade from the profile and reads
     * the navigation extras. getIntent().getExtras() must not be null.
     */
    private void initValues() {
        if (subjectsList == null) {
            subjectsList = new ArrayList<SubjectData>();
        }
        if (QuavodorApplication.getInstance().getSubjectListForSearch() == null) {
            AccountManager mManager = new AccountManager();
            mManager.setSubjectData();
        }
        subjectsList.addAll((QuavodorApplication.getInstance()
                .getSubjectListForSearch()));
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The grade id comes from the profile's grade as converted by CommonUtils for the app
        // board.
        curriculamId = "" + CommonUtils.getAppBoardId();

        gradeId = ""
                + CommonUtils.getAppGradeId(
                        CommonUtils.getAppBoardId(),

                        QuavodorApplication.getInstance()
                                .getNewProfileData().getGradeId());
        if (getIntent().getExtras().getInt("navigation_from", FROM_DASH_BOARD) == FROM_DASH_BOARD) {

            isNavigationFromDashBoard = true;

        } else if (getIntent().getIntExtra("navigation_from", FROM_DASH_BOARD) == FROM_DASH_BOARD2) {
            isNavigationFromDashBoard = true;
            // FROM_DASH_BOARD2 also carries the text under "searchTerm". It becomes query, which
            // stops initialiseUI from requesting trending searches at start.
            query=getIntent().getStringExtra("searchTerm");
        } else {
            isNavigationFromDashBoard = false;
        }

        // Dashboard navigation copies each subject's id and name into currentBoardGradeSubjects
        // for the no-result suggestions. Scoped navigation reads the subject object and its id
        // from the intent instead.
        if (isNavigationFromDashBoard) {
            List<SubjectData> temp = QuavodorApplication.getInstance()
                    .getSubjectListForSearch();
            currentBoardGradeSubjects = new SearchSubjects();
            currentBoardGradeSubjects.setSubjectList(new ArrayList<SearchSubject>());
            for (SubjectData item : temp) {
                SearchSubject searchSubject = new SearchSubject();
                searchSubject.setSubjectId(item.getSubjectId());
                searchSubject.setSubjectName(item.getName());
                currentBoardGradeSubjects.getSubjectList().add(searchSubject);
            }
        } else {
            currentSubject = (SubjectData) getIntent().getSerializableExtra(
                    "subjectData");
            subjectId = getIntent().getStringExtra("subjectId");

        }
    }

    // Shows the progress bar while a request is running
    public void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    // Hides the progress bar unless a weighted view-all search is pending
    public void hideProgressBar() {
        if (useWeightageCategory != 1) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Records the trending state before the network check, so even offline the back key and
     * applyFilter treat the screen as trending. The request is filtered by board, grade, subject
     * and textbook ids.
     */
    private void getCurrentTrendingSearches() {
        SEARCH_STATE = STATE_TRENDING;
        if (NetworkUtils.isConnected(this)) {
            GAAnalytics trackInstance = new GAAnalytics();
            GAEvent eventInstance = new GAEvent("Search", "Trending Search",
                    "Keyword Press");
            AnalyticsHelper.trackGAEvent(trackInstance, eventInstance,AppSearchActivity.this);
            new SearchManager(new SearchParser(), this)
                    .getTrendingSearchResult("TRENDING_SEARCH", curriculamId,
                            gradeId, subjectId, textBookId);
            showProgressBar();
        } else {
            Toast.makeText(
                    this,
                    "No Internet Access! Please check your network settings and try again.",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Records STATE_AUTO_SEARCH, which a back press from view-all returns to.
     */
    private void showAutoSearchScreen() {
        SEARCH_STATE = STATE_AUTO_SEARCH;
        trendingSearchContainer.setVisibility(View.GONE);
        autoSearchContainer.setVisibility(View.VISIBLE);
        view_all_search_container.setVisibility(View.GONE);
        no_result_container.setVisibility(View.GONE);
    }

    /**
     * Builds a new adapter for each reply instead of updating the old one, passing isBoardChange
     * along with the list.
     */
    private void updateTrendingListView(
            final List<TrendingData> trendingDataList) {
        tredingSearchHeading.setVisibility(View.VISIBLE);
        trendingSearchAdapter = new TrendingSearchAdapter(this,
                trendingDataList, isBoardChange);
        trendingSearchListView.setAdapter(trendingSearchAdapter);
    }

    /**
     * Shows a preview reply only when no weighted view-all search is pending and the box still
     * holds two or more characters. A late reply otherwise does nothing or returns to trending.
     * Showing it drops the view-all adapters and page counters and clears isFilterChanged2, so a
     * later empty reply shows the no-result panel instead of the filter screen.
     */
    private void onSearchsuccess(SearchResultData searchData) {
        GAAnalytics trackInstance = new GAAnalytics();
        GAEvent eventInstance = new GAEvent("Search", "Jumplist", "Suggestion");
        AnalyticsHelper.trackGAEvent(trackInstance, eventInstance,AppSearchActivity.this);
        if (useWeightageCategory != 1) {
            hideProgressBar();
            if (shouldShowResult) {
                this.isFilterChanged2 = false;
                showAutoSearchScreen();
                chapterListAdapter = null;
                questionListAdapter = null;
                testListAdapter = null;
                pageRankChapter = 1;
                pageRankQuestion = 1;
                pageRankTest = 1;
                initTabSelectionFlagValue(searchData);
                updateAutoSearchUi(searchData);

            } else {
                showTrendingSearchScreen();
            }
        }
    }

    /**
     * Picks the first non-empty category in the order chapter, test, question. When every count is
     * "0", the previous selection stays.
     */
    private void initTabSelectionFlagValue(SearchResultData searchDataList) {
        if (!searchDataList.getChapterCount().trim().equals("0")) {
            chapterTabSelection = CHAPTER;
        } else if (!searchDataList.getTestCount().trim().equals("0")) {
            chapterTabSelection = TEST;
        } else if (!searchDataList.getQuestionCount().trim().equals("0")) {
            chapterTabSelection = QUESTION;
        }
    }

    /**
     * Set by the query listener and recomputed from reply counts; showViewAllSearchScreen reads
     * them.
     */
    boolean hideChapterQuestionTab = false;
    boolean hideChapterTab = false;
    boolean hideQuestionTab = false;
    boolean hideTestTab = false;

    /**
     * Hides the preview header and view-all tab of each empty category. Chapters and questions are
     * judged by their count strings, tests by the size of the returned test list. Example:
     * chapters "5", questions "0" and an empty test list hide two tabs, which also hides the whole
     * tab strip.
     */
    private void hideNumberOfResultIfNoDataInRelatedSection(
            SearchResultData searchDataList) {
        if (searchDataList.getChapterCount().trim().equals("0")) {
            chapter_auto_search_header.setVisibility(View.GONE);
            hideChapterTab = true;
        } else {
            hideChapterTab = false;
            chapter_auto_search_header.setVisibility(View.VISIBLE);
        }

        if (searchDataList.getQuestionCount().trim().equals("0")) {
            question_auto_search_header.setVisibility(View.GONE);
            hideQuestionTab = true;
        } else {
            hideQuestionTab = false;
            question_auto_search_header.setVisibility(View.VISIBLE);
        }

        if (searchDataList.getTestDataList().size() == 0) {
            test_auto_search_header.setVisibility(View.GONE);
            hideTestTab = true;
        } else {
            hideTestTab = false;
            test_auto_search_header.setVisibility(View.VISIBLE);
        }

        if ((hideChapterTab && hideQuestionTab)
                || (hideChapterTab && hideTestTab)
                || (hideQuestionTab && hideTestTab)) {
            hideChapterQuestionTab = true;
        } else {
            hideChapterQuestionTab = false;
        }
    }

    /**
     * 
     * @param searchDataList
     *            the results to show under the chapter, test and question headings of the auto search screen
     */
    private void updateAutoSearchUi(final SearchResultData searchDataList) {
        // Section counts compare rows returned with the server total, e.g. "(3 of 27 results)".
        // The sections are emptied before rows are added, so repeated replies do not stack.
        trackAutoSearchScreen();
        chapterNoOfResult.setText("("
                + searchDataList.getChapterDataList().size() + " of "
                + searchDataList.getChapterCount() + " results)");

        questionNoOfResult.setText("("
                + searchDataList.getQuestionDataList().size() + " of "
                + searchDataList.getQuestionCount() + " results)");

        testNoOfResult.setText("(" + searchDataList.getTestDataList().size()
                + " of " + searchDataList.getTestCount() + " results)");
        hideNumberOfResultIfNoDataInRelatedSection(searchDataList);
        if (chapterCustomList.getChildCount() > 0) {
            chapterCustomList.removeAllViews();
        }

        if (questionCustomListView.getChildCount() > 0) {
            questionCustomListView.removeAllViews();
        }

        if (testCustomList.getChildCount() > 0) {
            testCustomList.removeAllViews();
        }
        // add promoted keywords for all search i.e auto-search-result
        if (searchDataList.getFetureSubjectList() != null
                || searchDataList.getFeatureStudy() != null
                || searchDataList.getFeatureNcert() != null) {
            // The promoted block goes at the top of the chapter section and is counted as a
            // chapter row, so 3 rows of 27 read "(4 of 27 results)".
            promotedKeywordXmlView = getPromotedKeyWordView(searchDataList);
            if (promotedKeywordXmlView != null) {
                chapterNoOfResult
                        .setText("("
                                + (searchDataList.getChapterDataList().size() + 1)
                                + " of " + searchDataList.getChapterCount()
                                + " results)");
                chapterCustomList.addView(promotedKeywordXmlView);
            }

        }

        // Each chapter row shows its NCERT and study material buttons unless the flag is "0". Its
        // Test button appears for feature 4 with chapter tests or for features 9, 10, 11 and 12.
        for (int id = 0; id < searchDataList.getChapterDataList().size(); id++) {

            View view = layoutInflater.inflate(
                    R.layout.e_autosearch_chapter_item, null);
            ViewHolderChapters holder = new ViewHolderChapters(view);
            final SearchData searchData = searchDataList.getChapterDataList()
                    .get(id);
            // Runs before setUpListeners, so any container listener set there replaces the empty
            // click handler this method gives feature 6 rows.
            doFeatureRelatedActions(holder, searchData);
            if (searchData.getHasCurr().equalsIgnoreCase("0")) {
                holder.textViewNcertSolution.setVisibility(View.GONE);
            } else {
                holder.textViewNcertSolution.setVisibility(View.VISIBLE);
            }

            if (searchData.getHasLp().equalsIgnoreCase("0")) {
                holder.textViewStudyMaterial.setVisibility(View.GONE);
            } else {
                holder.textViewStudyMaterial.setVisibility(View.VISIBLE);
            }

            if ((searchData.getFeatureId().equalsIgnoreCase("4") && searchData
                    .getHasChapterTest().equalsIgnoreCase("1"))
                    || searchData.getFeatureId().equalsIgnoreCase("9")
                    || searchData.getFeatureId().equalsIgnoreCase("10")
                    || searchData.getFeatureId().equalsIgnoreCase("11")
                    || searchData.getFeatureId().equalsIgnoreCase("12")) {
                holder.textViewTest.setVisibility(View.VISIBLE);
            } else {
                holder.textViewTest.setVisibility(View.GONE);
            }

            String[] arr= {"10","11","15","19","20","21","22","23","24","25","26","27","29","30","31","34","36","37"};
            boolean askAnsFlag=false;
            for(int i=0;i<arr.length;i++){
                if(searchData.getSubjectId().equalsIgnoreCase(arr[i])){
                    askAnsFlag=true;
                    break;
                }
            }
            if(askAnsFlag){
                holder.textViewAskNAnswer.setVisibility(View.GONE);
            }else{
                holder.textViewAskNAnswer.setVisibility(View.VISIBLE);
            }
           

            // Must follow the row's view setup; the listeners capture the resolved subject,
            // textbook and bundle at this moment.
            setUpListeners(holder, searchData);

            chapterCustomList.addView(view);

        }

        // Test rows reuse the chapter row layout but skip the per-button visibility rules above,
        // so their buttons keep the layout's defaults.
        for (int id = 0; id < searchDataList.getTestDataList().size(); id++) {

            View view = layoutInflater.inflate(
                    R.layout.e_autosearch_chapter_item, null);
            ViewHolderChapters holder = new ViewHolderChapters(view);
            final SearchData searchData = searchDataList.getTestDataList().get(
                    id);
            doFeatureRelatedActions(holder, searchData);

            setUpListeners(holder, searchData);
            testCustomList.addView(view);

        }

        for (int id = 0; id < searchDataList.getQuestionDataList().size(); id++) {
            View view = layoutInflater.inflate(
                    R.layout.e_autosearch_question_item, null);
            ViewHolderQuestions holder = new ViewHolderQuestions(view);
            final SearchData searchData = searchDataList.getQuestionDataList()
                    .get(id);
            // Bolds each occurrence of the query, ignoring case. Pattern.quote and
            // Matcher.quoteReplacement keep regex characters and '$' in the query literal. The
            // bold text uses the query's own casing, so "Force" in a title searched as "force"
            // becomes "<b>force</b>".
            String tempResult = searchData.getTitle().replaceAll("(?i)" + Pattern.quote(query), "<b>"
                    + Matcher.quoteReplacement(query) + "</b>");
            holder.tvQuestionText.setText(Html.fromHtml(tempResult));

            holder.tvQuestionText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoQuestionScreen(searchData);
                }
            });

            questionCustomListView.addView(view);
        }

    }

    /**
     * Same payload as trackTabScreens under the "auto_search" page name.
     */
    private void trackAutoSearchScreen() {
        if (!TextUtils.isEmpty(searchView.getQuery().toString())) {
            textEntered = searchView.getQuery().toString();
        }
        int _subjectId = Utils.parseInt(subjectId, 0);
        int _textbookId = Utils.parseInt(textBookId, 0);
        int _chapterId = Utils.parseInt(chapterId, 0);
        sendInternalTracking(InternalTrackingManager.getInstance()
                .getPageViewTrackingInstance("auto_search")
                .setSubjectId(_subjectId).setTextBookId(_textbookId)
                .setChapterId(_chapterId).setTextName(textEntered));

    }

    /**
     * Converts the row's string ids to ints with Integer.valueOf, which throws on non-numeric
     * text. The chapter id goes under the key "chapter1d", the same key the revision notes and
     * study material paths use.
     */
    private Bundle prepareBundle(SearchData searchData, SubjectData currentSUbject,TextbookData currentTextBook) {
        Bundle b = new Bundle();
        b.putInt("subjectId", Integer.valueOf(searchData.getSubjectId()));
        b.putInt("textbookID", Integer.valueOf(searchData.getTextbookId()));
        b.putInt("chapter1d", Integer.valueOf(searchData.getChapterId()));
        b.putString("passedChapterName", searchData.getChapterName());
        b.putSerializable("passedSubject", currentSUbject);
        b.putSerializable("passedTextbook", currentTextBook);
        b.putInt("gradeId", Integer.valueOf(searchData.getGradeId()));
        b.putInt("curriculumId",
                Integer.valueOf(searchData.getCurriculumId()));
        return b;
    }

    /**
     * Filled by getSubjectAndChapter and read by its callers. PASSED_POSITION is the matched
     * textbook's index in the subject's list and equals the list size when no textbook matched.
     */
    SubjectData choosenSubject = null;
    TextbookData choosenTextBook = null;
    ChapterData choosenChapter = null;
    int PASSED_POSITION = 0;
    /**
     * Resets the chosen fields, then finds the subject by id, the textbook by id within that
     * subject, and the chapter by id among the locally stored chapters of that textbook. Each step
     * runs only if the previous one found something, so later fields stay null after a miss.
     */
    private void getSubjectAndChapter(final SearchData searchData){
        choosenSubject=null;
        choosenTextBook=null;
        choosenChapter=null;
        PASSED_POSITION=0;
        List<SubjectData> subjectDataList = null;
        if (isBoardChange) {
            subjectDataList = (QuavodorApplication.getInstance()
                    .getChangeSubjectList());
        } else {
            subjectDataList = (QuavodorApplication.getInstance()
                    .getSubjectListForSearch());
        }
        for(SubjectData subject:subjectDataList){
            if(subject.getSubjectId()==Integer.parseInt(searchData.getSubjectId())){
                choosenSubject=subject;
                break;
            }
        }
        if(choosenSubject!=null){
            for(TextbookData textbook:choosenSubject.getTextBookList()){
                if(textbook.getTextbookId()==Integer.valueOf(searchData.getTextbookId())){
                    choosenTextBook=textbook;
                    break;
                }
                PASSED_POSITION++;
            }
        }
        if(choosenSubject!=null && choosenTextBook!=null){
            StudyModuleManager studyManager = new StudyModuleManager();
            List<ChapterData> mChapters = studyManager
                    .getChapters(choosenTextBook.getTextbookId());
            for(ChapterData chapter:mChapters){
                if(chapter.getChapterId()==Integer.valueOf(searchData.getChapterId())){
                    choosenChapter=chapter;
                    break;
                }
            }
        }
    }
            
    /**
     * Resolves subject and textbook first, so the shared bundle holds them as they were when the
     * row was built. Container listeners are assigned in order and later ones replace earlier
     * ones: paid solution, NCERT, topic (5 or 55), revision notes (44), test (9 to 12). Example: a
     * row with paid flag "1" and hasCurr "1" opens the NCERT screen. Rows matching none keep the
     * ViewHolderChapters expand toggle, or the empty handler for feature 6.
     */
    private void setUpListeners(final ViewHolderChapters holder,
            final SearchData searchData) {
        getSubjectAndChapter(searchData);
        final Bundle b = prepareBundle(searchData, choosenSubject, choosenTextBook);
        if(searchData.getIsSolutionPaid().equals("1")){
            holder.chapterContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    GAAnalytics trackInstance = new GAAnalytics();
                    GAEvent eventInstance = new GAEvent("Search", "Results",
                            "Textbook SOLUTIONS");
                    AnalyticsHelper.trackGAEvent(trackInstance,
                            eventInstance, AppSearchActivity.this);
                    Intent intent = new Intent(AppSearchActivity.this,
                            TextBookSolutionActivity.class);

                    intent.putExtras(b);
                    // questionId and pageNumber are fields, so the row sends the values left by
                    // the last openNcertQuestionScreen call.
                    intent.putExtra("questionId", questionId);
                    intent.putExtra("pageNo", pageNumber);
                    intent.putExtra("passed_from_search", true);
                    startActivity(intent);

                }
            });
        }

        if (searchData.getHasCurr().equals("1")) {
            holder.chapterContainer.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    GAAnalytics trackInstance = new GAAnalytics();
                    GAEvent eventInstance = new GAEvent("Search", "Results",
                            "NCERT SOLUTIONS");
                    AnalyticsHelper.trackGAEvent(trackInstance,
                            eventInstance, AppSearchActivity.this);
                    Intent intent = new Intent(AppSearchActivity.this,
                            NcertSolutionActivity.class);

                    intent.putExtras(b);
                    intent.putExtra("questionId", questionId);
                    intent.putExtra("pageNo", pageNumber);
                    intent.putExtra("passed_from_search", true);
                    startActivity(intent);

                }
            });
        }

        // Topic rows also open study material from their description area, which the info icon
        // reveals.
        if (searchData.getFeatureId().equals("5")
                || searchData.getFeatureId().equals("55")) {
            holder.chapterContainer.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    GAAnalytics trackInstance = new GAAnalytics();
                    GAEvent eventInstance = new GAEvent("Search", "Results",
                            "Topic");
                    AnalyticsHelper.trackGAEvent(trackInstance,
                            eventInstance, AppSearchActivity.this);

                    openNewStudyMaterialActivity(searchData);

                }
            });
            holder.descriptionContainer.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    openNewStudyMaterialActivity(searchData);

                }
            });
        }

         if (searchData.getFeatureId().equals("44")) {
             holder.chapterContainer.setOnClickListener(new OnClickListener() {

                 @Override
                 public void onClick(View v) {
                     GAAnalytics trackInstance = new GAAnalytics();
                     GAEvent eventInstance = new GAEvent("Search", "Results",
                             "REVISION NOTES");
                     AnalyticsHelper.trackGAEvent(trackInstance,
                             eventInstance, AppSearchActivity.this);
                     // Reads back the int subject id that prepareBundle stored.
                     int subjectId = b.getInt("subjectId");
                     loadChapters(subjectId, b, searchData);

                 }

             });

         }

        if (searchData.getFeatureId().equals("9")
                || searchData.getFeatureId().equals("10")
                || searchData.getFeatureId().equals("11")
                || searchData.getFeatureId().equals("12")) {
            holder.chapterContainer.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    GAAnalytics trackInstance = new GAAnalytics();
                    GAEvent eventInstance = new GAEvent("Search", "Results",
                            "Test");
                    AnalyticsHelper.trackGAEvent(trackInstance,
                            eventInstance, AppSearchActivity.this);
                    // testCases picks the destination by feature id. A non-numeric id throws
                    // before it is called.
                    testCases(Integer.parseInt(searchData.getSubjectId()),
                            Integer.parseInt(searchData.getFeatureId()),
                            Integer.parseInt(searchData.getTextbookId()),
                            Integer.parseInt(searchData.getChapterId()),
                            searchData.getCurriculumId(),
                            searchData.getGradeId());

                }
            });
        }

        // The option buttons get their listeners whatever container listener was chosen above.
        holder.textViewStudyMaterial.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                GAAnalytics trackInstance = new GAAnalytics();
                GAEvent eventInstance = new GAEvent("Search", "Results",
                        "STUDY MATERIAL");
                AnalyticsHelper.trackGAEvent(trackInstance, eventInstance,
                        AppSearchActivity.this);
                openNewStudyMaterialActivity(searchData);

            }
        });

        holder.textViewNcertSolution.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                GAAnalytics trackInstance = new GAAnalytics();
                GAEvent eventInstance = new GAEvent("Search", "Results",
                        "NCERT SOLUTIONS");
                AnalyticsHelper.trackGAEvent(trackInstance, eventInstance,
                        AppSearchActivity.this);
                Intent intent = new Intent(AppSearchActivity.this,
                        NcertSolutionActivity.class);

                intent.putExtras(b);
                startActivity(intent);
            }
        });

        holder.textViewAskNAnswer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                GAAnalytics trackInstance = new GAAnalytics();
                GAEvent eventInstance = new GAEvent("Search", "Results",
                        "ASK n ANS");
                AnalyticsHelper.trackGAEvent(trackInstance, eventInstance,
                        AppSearchActivity.this);
                // A fresh bundle shadows the outer b and carries the row's own board, grade,
                // subject and chapter ids.
                Bundle b = new Bundle();
                MLog.e("DEBUG123-",
                        "Filter is removed or not intent:::::::: "
                                + searchData.getCurriculumId());
                b.putString("boardId", searchData.getCurriculumId());

                b.putString("gradeId", searchData.getGradeId());

                b.putString("subjectId", searchData.getSubjectId());

                b.putString("chapterId", searchData.getChapterId());
                CommonUtils.openAskAndAnswerTab(AppSearchActivity.this, "0", b);
            }
        });

        holder.textViewTest.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                GAAnalytics trackInstance = new GAAnalytics();
                GAEvent eventInstance = new GAEvent("Search", "Results",
                        "Test");
                AnalyticsHelper.trackGAEvent(trackInstance, eventInstance,
                        AppSearchActivity.this);
                testCases(Integer.parseInt(searchData.getSubjectId()),
                        Integer.parseInt(searchData.getFeatureId()),
                        Integer.parseInt(searchData.getTextbookId()),
                        Integer.parseInt(searchData.getChapterId()),
                        searchData.getCurriculumId(), searchData.getGradeId());
            }
        });
    }

    /**
     * Opens the chapter features screen listing only "Study Material" with hasAccess 1. Every id
     * goes as a string, while prepareBundle stores ints.
     */
    private void openNewStudyMaterialActivity(SearchData searchData) {
        Bundle b = new Bundle();
        ArrayList<String> chapterFeaturesList = new ArrayList<String>();
        chapterFeaturesList.add("Study Material");
        b.putStringArrayList("chapterFeaturekey", chapterFeaturesList);
        b.putString("chapterNameKey", (searchData.getChapterName()));
        b.putString("chapterImageUrlKey", null);
        b.putString("subjectId", "" + searchData.getSubjectId());
        b.putString("textbookID", "" + searchData.getTextbookId());
        b.putString("chapter1d", "" + searchData.getChapterId());
        b.putString("boardId", searchData.getCurriculumId());
        b.putString("gradeId", searchData.getGradeId());
        b.putBoolean("passed_from_search", true);
        b.putInt("hasAccess", 1);
        openActivity(ChapterFeaturesActivity.class, b);
    }

    /**
     * mChaptersList must be filled first. It is copied into an ArrayList so it can travel as a
     * Serializable, and PASSED_POSITION from the last getSubjectAndChapter call goes under
     * "passedSloId".
     */
    private void prepareRevNotesIntent(Bundle bundle, SearchData searchData) {
        ArrayList<ChapterData> chapterDatas = new ArrayList<ChapterData>();
        chapterDatas.addAll(mChaptersList);
        Intent intent = new Intent(AppSearchActivity.this,
                RevisionNoteActivity.class);
        bundle.putInt("chapter1d", Integer.valueOf(searchData.getChapterId()));
        bundle.putSerializable("passedPosition_list", chapterDatas);
        bundle.putSerializable("passedSloId", Integer.valueOf(PASSED_POSITION));
        intent.putExtras(bundle);
        startActivity(intent);
    }


    /**
     * When every textbook of the subject has its chapters stored, the row's textbook chapters are
     * read and the revision notes screen opens at once. Otherwise the ids are joined, e.g. [12,
     * 15] gives "12,15," trimmed to "12,15", and requested under "chapter_call_tagSS". The bundle
     * and row are saved so onAPIResponse can finish the job. The trimming step expects at least
     * one textbook.
     */
    private void loadChapters(int subjectId, Bundle b,
            SearchData searchData) {
        AccountManager mManager = new AccountManager();
        String textBookIds = "";
        List<Integer> textbookIds = new ArrayList<Integer>();
        List<TextbookData> textbookList = mManager.getTextBookListsBySubjectid(subjectId);
        for (TextbookData tb : textbookList) {
            textBookIds = textBookIds + tb.getTextbookId() + ",";
            textbookIds.add(tb.getTextbookId());
        }

        if (mManager.getChapterDownloadStatus(textbookIds)) {
            if (searchData.getTextbookId() != null) {
                StudyModuleManager studyManager = new StudyModuleManager();
                mChaptersList = studyManager.getChapters(Integer
                        .parseInt(searchData.getTextbookId()));
                prepareRevNotesIntent(b, searchData);
            }
        } else {
            AccountManager manager = new AccountManager(new UserApiParser(),
                    this);
            textBookIds = textBookIds.trim();

            textBookIds = textBookIds.substring(0, textBookIds.length() - 1);
            textBookIds = textBookIds.trim();

            MLog.e("DEBUG123-", "textBookIds" + textBookIds);
            showProgressDialog(AppSearchActivity.this);
            mBundle = b;
            mSearchData = searchData;
            manager.doSubjectData("chapter_call_tagSS", textBookIds);
        }
    }

    /**
     * Finds the subject in the list that matches isBoardChange, then routes by feature id: 9 to
     * the book list as "SP", 10 and 4 to the chapter-test listing, 11 and 12 to the book list as
     * "LTS". Other ids do nothing, and a missing subject shows the unavailability toast.
     */
    private void testCases(int subjectId, int featureId, int textbookId,
            int chapterId, String curriculumId, String gradeId) {

        List<SubjectData> subjectDataList = null;
        if (isBoardChange) {
            subjectDataList = (QuavodorApplication.getInstance()
                    .getChangeSubjectList());
        } else {
            subjectDataList = (QuavodorApplication.getInstance()
                    .getSubjectListForSearch());
        }
        SubjectData currentSubject = null;
        for (SubjectData sObj : subjectDataList) {
            if (sObj.getSubjectId() == subjectId) {
                currentSubject = sObj;
                break;
            }
        }

        switch (featureId) {
        case 9:
            if (currentSubject != null) {
                openBookList(currentSubject, "SP");
            } else {
                showShortToast(infoMessageForFeatureUnavailability);
            }
            break;
        case 10:
            if (currentSubject != null) {
                open_listing_page(currentSubject, "CHAPTER_TEST");
            } else {
                showShortToast(infoMessageForFeatureUnavailability);
            }
            break;
        case 11:
        case 12:

            if (currentSubject != null) {

                openBookList(currentSubject, "LTS");
            } else {
                showShortToast(infoMessageForFeatureUnavailability);
            }
            break;
        case 4:

            if (currentSubject != null) {
                open_listing_page(currentSubject, "CHAPTER_TEST");
            } else {
                showShortToast(infoMessageForFeatureUnavailability);
            }

            break;
        default:
            break;
        }
    }

    /**
     * Sends the subject as a Serializable extra with the feature code, and starts the screen with
     * FLAG_ACTIVITY_NEW_TASK.
     */
    public void openBookList(SubjectData currentSubject,
            String passedFeature) {
        Intent intent = new Intent(AppSearchActivity.this,
                ActivitySubjectDetail.class);
        intent.putExtra("passedSubject", (Serializable) currentSubject);
        intent.putExtra("passedCurrentFeature", passedFeature);
        intent.putExtra("passed_from_search", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Feature 8 opens the question screen by content id. 6 and 7 open the matching solution screen
     * when a content id is present, and other ids do nothing. Integer.valueOf throws for a
     * non-numeric feature id.
     */
    protected void gotoQuestionScreen(SearchData data) {
        switch (Integer.valueOf(data.getFeatureId())) {
        case 8:
            Intent intent = new Intent(AppSearchActivity.this,
                    QuestionScreenActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("questionId", data.getContentId());
            intent.putExtras(bundle);
            startActivity(intent);
            break;
        case 6:
            String contentId = data.getContentId();
            if (contentId != null) {
                openNcertQuestionScreen(Integer.parseInt(data.getContentId()),data);
            }

            break;
        case 7:

            contentId = data.getContentId();
            if (contentId != null) {
                openNcertQuestionScreen(Integer.parseInt(data.getContentId()),data);
            }
            break;
        default:
            break;
        }
    }
    /**
     * Marks the current content type as NCERT solutions and resolves subject and textbook, then
     * takes the page number from the row text and stores it in pageNumber. Feature 6 opens the
     * textbook solution screen and 7 the NCERT solution screen.
     */
    public void openNcertQuestionScreen(int questionId, SearchData searchData) {
        SharedPrefUtils
                .putCurrentContentType(CommonConstants.CONTENT_TYPE.NCERT_SOLUTIONS);
        getSubjectAndChapter(searchData);
        Bundle b = prepareBundle(searchData, choosenSubject, choosenTextBook);
        this.questionId = questionId;
        if (searchData.getFeatureId().equals("6")) {
            String title = searchData.getTitle();
            // The page is the text between "Page No." and the next comma: "Ex 1, Page No. 12, Q3"
            // gives " 12", leading space kept. The split throws when the title lacks "Page No.".
            String page = title.split("Page No.")[1].split(",")[0];
            pageNumber = page;
            MLog.e("Page No", page);
            Intent intent = new Intent(AppSearchActivity.this,
                    TextBookSolutionActivity.class);

            intent.putExtras(b);
            intent.putExtra("questionId", questionId);
            intent.putExtra("pageNo", page);
            intent.putExtra("passed_from_search", true);
            startActivity(intent);

        } else if (searchData.getFeatureId().equals("7")) {

            String link = searchData.getLink();
            MLog.e("Link", link);
            // The page is the text between the first "page" and the next dash of the link:
            // ".../page12-q3" gives "12". The split throws when the link lacks "page".
            String page = link.split("page")[1].split("-")[0];
            pageNumber = page;
            MLog.e("Page No", page);
            Intent intent = new Intent(AppSearchActivity.this,
                    NcertSolutionActivity.class);

            intent.putExtras(b);
            intent.putExtra("questionId", questionId);
            intent.putExtra("pageNo", page);
            intent.putExtra("passed_from_search", true);
            startActivity(intent);
        }

    }

    /**
     * Sets the type label and highlighted title by feature id. Titles are reduced to plain text
     * with html2text before the query is bolded. Feature 4 adds a textbook line for NCERT or paid
     * solutions; 6 shows the textbook and gives the row an empty click handler; 55 also fills the
     * description and shows the info icon. Unknown ids leave the row as inflated.
     */
    private void doFeatureRelatedActions(ViewHolderChapters holder,
            SearchData searchData) {
        switch (Integer.valueOf(searchData.getFeatureId())) {
        case 4:
            holder.tvChaperSearchResultType.setText("Chapter");
            String title = searchData.getChapterName();
            MLog.e("String_name", title);
            if (searchData.getHasCurr().equals("1")) {
                holder.tvTextBookName.setVisibility(View.VISIBLE);
                holder.tvTextBookName.setText(" " + "NCERT Solutions");
            } else if (searchData.getIsSolutionPaid().equals("1")) {

                holder.tvTextBookName.setVisibility(View.VISIBLE);
                holder.tvTextBookName.setText(searchData.getTextbookName() + " Solutions");

            }
            else {
                holder.tvTextBookName.setVisibility(View.GONE);
            }
            String tempStr = html2text(title).replaceAll("(?i)" + Pattern.quote(query),
                    "<b>" + Matcher.quoteReplacement(query) + "</b>");
            holder.tvChapterName.setText(Html.fromHtml(tempStr));
            break;

        case 5:
            holder.tvChaperSearchResultType.setText("Topic");
            title = searchData.getTitle();
            MLog.e("String_name", title);
            tempStr = html2text(title).replaceAll("(?i)" + Pattern.quote(query),
                    "<b>" + Matcher.quoteReplacement(query) + "</b>");
            MLog.e("TopicName", tempStr);
            holder.tvChapterName.setText(Html.fromHtml(tempStr));
            break;

        case 6:
            // Replaces the expand toggle of ViewHolderChapters, so taps on a feature 6 row do
            // nothing unless setUpListeners assigns a listener later.
            holder.chapterContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            holder.tvTextBookName.setText(searchData.getTextbookName());
            holder.tvTextBookName.setVisibility(View.VISIBLE);
            title = searchData.getTruncated_title();
            MLog.e("String_name", title);
            tempStr = html2text(title).replaceAll("(?i)" + Pattern.quote(query),
                    "<b>" + Matcher.quoteReplacement(query) + "</b>");
            holder.tvChapterName.setText(Html.fromHtml(tempStr));
            break;

        case 44:
            holder.tvChaperSearchResultType.setText("Chapter");
            title = searchData.getTruncated_title();
            MLog.e("String_name", title);
            tempStr = html2text(html2text(title).replaceAll("(?i)" + Pattern.quote(query),
                    "<b>" + Matcher.quoteReplacement(query) + "</b>"));
            holder.tvChapterName.setText(Html.fromHtml(tempStr));
            holder.tvTextBookName.setVisibility(View.VISIBLE);
            holder.tvTextBookName.setText(" Revision Notes");
            break;

        // The description lives in a panel that the info icon toggles open and shut.
        case 55:
            holder.tvChaperSearchResultType.setText("Topic");
            title = searchData.getTruncated_title();
            MLog.e("String_name", title);
            tempStr = html2text(title).replaceAll("(?i)" + Pattern.quote(query),
                    "<b>" + Matcher.quoteReplacement(query) + "</b>");
            holder.tvChapterName.setText(Html.fromHtml(tempStr));

            title = searchData.getTruncated_content();
            MLog.e("String_name", title);
            tempStr = html2text(title).replaceAll("(?i)" + Pattern.quote(query),
                    "<b>" + Matcher.quoteReplacement(query) + "</b>");
            holder.tvDescription.setText(Html.fromHtml(tempStr));
            holder.imageViewInfo.setVisibility(View.VISIBLE);
            break;

        case 9:
        case 10:
        case 11:
        case 12:
            holder.tvChaperSearchResultType.setText("Test");
            title = searchData.getTitle();
            MLog.e("String_name", title);
            tempStr = html2text(title).replaceAll("(?i)" + Pattern.quote(query),
                    "<b>" + Matcher.quoteReplacement(query) + "</b>");
            holder.tvChapterName.setText(Html.fromHtml(tempStr));
            break;

        default:
            break;
        }
    }

    /**
     * Jsoup parses the string as HTML and returns its visible text, with tags removed, entities
     * decoded and whitespace collapsed: "a &amp; <i>b</i>" becomes "a & b".
     */
    private String html2text(String html) {
        return Jsoup.parse(html).text();
    }

    /**
     * Receives every reply of this screen's SearchManager and AccountManager requests and routes
     * it by request tag. The progress bar is hidden first, subject to useWeightageCategory. On
     * failure, only a view-all reply resets the weighted flag before the common error handling.
     */
    @Override
    public void onAPIResponse(AppData mAppData, String requestCode) {
        hideProgressBar();
        if (mAppData != null && mAppData.isSucceeded()) {
            if (requestCode.equals("TRENDING_SEARCH")) {
                // show trending list
                List<TrendingData> trendingDataList = ((TrendingSearchResult) mAppData)
                        .getTrendingDataList();
                handleTrendingSearchResult(trendingDataList);
            } else if (requestCode.equals("SAERCH")) {
                handleSearchData((SearchResultData) mAppData);

            } else if (requestCode.equals("VIEW_ALL")) {
                handleViewAllResult((SearchResultData) mAppData);

            } else if ("chapter_call_tagSS".equals(requestCode)) {
                // The chapters have been downloaded, so the saved row is resolved again and the
                // revision notes screen opens if its textbook is now found locally.
                hideProgressDialog();
                getSubjectAndChapter(mSearchData);
                if (choosenTextBook != null) {
                    StudyModuleManager studyManager = new StudyModuleManager();
                    mChaptersList = studyManager
                            .getChapters(choosenTextBook.getTextbookId());
                    prepareRevNotesIntent(mBundle, mSearchData);
                }
                hideProgressDialog();
            }
        } else {
            hideProgressDialog();
            if ("VIEW_ALL".equals(requestCode)) {
                useWeightageCategory = 0;
                hideProgressBar();
            }
            handleCommonErrors(mAppData);

            if (mAppData != null) {
                MLog.d("App Search Activity", mAppData.getErrorMessage());
            }
        }

    }

    /**
     * An empty list counts as no result, and a list whose first entry has no error message is
     * shown. A null list shows the generic failure toast. A list whose first entry carries an
     * error message matches no branch and changes nothing.
     */
    private void handleTrendingSearchResult(
            final List<TrendingData> trendingDataList) {
        if (trendingDataList != null && trendingDataList.size() == 0) {
            onTrendingSearchNoResult();
        } else if (trendingDataList != null
                && trendingDataList.get(0).getErrorMessage() == null) {
            updateTrendingListView(trendingDataList);
        } else if (trendingDataList == null
                || trendingDataList.get(0).getErrorMessage() == null) {
            String errorMsg = "Sorry! Something went wrong. Please try again later.";
            onTreandingSearchFailed(errorMsg);
        }

    }

    /**
     * A reply that could not be parsed shows the generic failure for its tag. The chapter download
     * tag only closes the dialog.
     */
    @Override
    public void onAPIParsingException(JSONException ex, String requestCode) {
        hideProgressBar();
        hideProgressDialog();
        String errorMsg = "Sorry! Something went wrong. Please try again later.";
        if ("VIEW_ALL".equals(requestCode)) {
            onViewAllSearchFailed(errorMsg);
        } else if ("SAERCH".equals(requestCode)) {
            onSearchFailed(errorMsg);
        } else if ("TRENDING_SEARCH".equals(requestCode)) {
            onTreandingSearchFailed(errorMsg);
        }
    }

    /**
     * Only a view-all failure shows a message; other tags just hide the progress bar and dialog.
     */
    @Override
    public void onInternalServerError(String errorMessage, String requestTag) {
        hideProgressBar();
        hideProgressDialog();
        if ("VIEW_ALL".equals(requestTag)) {
            onViewAllSearchFailed(errorMessage);
        }
    }

    /**
     * Leaves the trending panel showing whatever it had.
     */
    public void onTreandingSearchFailed(String errorMsg) {
        hideProgressBar();
        showLongToast(errorMsg);
    }

    /**
     * With no trending entries, the filter screen reopens only after a filter change, with the
     * no-result flag; otherwise nothing further happens.
     */
    public void onTrendingSearchNoResult() {
        hideProgressBar();
        if (isFilterChanged) {
            openFilterScreen(true);
        }

    }

    /**
     * A response counts as no result only when all three counts are "0" and no promoted block
     * exists. Here an empty feature-subject list counts as absent, while handleSearchData requires
     * it to be null. A response carrying an error message shows the failure message.
     */
    private void handleViewAllResult(SearchResultData searchDataList) {
        if (searchDataList != null
                && searchDataList.getErrorMessage() == null) {

            // Example: counts "0", "0", "0" with an empty feature-subject list and no study or
            // NCERT block is no result; one featured subject with the same counts goes to
            // onViewAllSearchSuccess.
            if (searchDataList.getTestCount().trim().equals("0")
                    && searchDataList.getChapterCount().trim().equals("0")
                    && searchDataList.getQuestionCount().trim().equals("0")
                    && (searchDataList.getFetureSubjectList() == null || searchDataList
                            .getFetureSubjectList().size() <= 0)
                    && searchDataList.getFeatureStudy() == null
                    && searchDataList.getFeatureNcert() == null) {
                onViewAllSearchNoResult();
            } else {
                onViewAllSearchSuccess(searchDataList);
            }
        } else {
            String errorMsg = "Sorry! Something went wrong. Please try again later.";
            onViewAllSearchFailed(errorMsg);
        }

    }

    /**
     * Both error branches show the same generic toast, and a null reply lands in the last one.
     */
    private void handleSearchData(SearchResultData searchData) {
        if (searchData != null && searchData.getErrorMessage() == null) {
            if (searchData.getTestCount().trim().equals("0")
                    && searchData.getChapterCount().trim().equals("0")
                    && searchData.getQuestionCount().trim().equals("0")
                    && searchData.getFetureSubjectList() == null
                    && searchData.getFeatureStudy() == null
                    && searchData.getFeatureNcert() == null) {
                onSearchNoResult();
            } else {
                onSearchsuccess(searchData);
            }
        } else if (searchData != null && searchData.getErrorMessage() != null) {

            String errorMsg = "Sorry! Something went wrong. Please try again later.";
            onSearchFailed(errorMsg);
        } else {
            String errorMsg = "Sorry! Something went wrong. Please try again later.";
            onSearchFailed(errorMsg);
        }

    }

    /**
     * Shows a short toast after hiding the bar; the panel stays as it was.
     */
    public void onSearchFailed(String errorMsg) {
        hideProgressBar();
        showShortToast(errorMsg);
    }

    /**
     * An empty preview reply is acted on only while the box still holds two or more characters.
     * Right after a filter change it reopens the filter screen with the no-result flag; otherwise
     * the no-result panel is shown, filled and tracked.
     */
    private void onSearchNoResult() {
        hideProgressBar();
        if (shouldShowResult) {
            if (isFilterChanged2) {
                openFilterScreen(true);
            } else {

                showNoResultScreen();
                updateNoResultScreenUI();
                trackNoResultFound();
            }
        } else {
            showTrendingSearchScreen();
        }

    }

    /**
     * Same payload as trackTabScreens under the "no_search_record_found" page name.
     */
    private void trackNoResultFound() {
        if (!TextUtils.isEmpty(searchView.getQuery().toString())) {
            textEntered = searchView.getQuery().toString();
        }
        int _subjectId = Utils.parseInt(subjectId, 0);
        int _textbookId = Utils.parseInt(textBookId, 0);
        int _chapterId = Utils.parseInt(chapterId, 0);
        sendInternalTracking(InternalTrackingManager.getInstance()
                .getPageViewTrackingInstance("no_search_record_found")
                .setSubjectId(_subjectId).setTextBookId(_textbookId)
                .setChapterId(_chapterId).setTextName(textEntered));
    }

    /**
     * Unlike onSearchNoResult, this does not check shouldShowResult and sends no no-result
     * tracking.
     */
    public void onViewAllSearchNoResult() {
        useWeightageCategory = 0;
        hideProgressBar();
        if (isFilterChanged2) {
            openFilterScreen(true);
        } else {
            showNoResultScreen();
            updateNoResultScreenUI();
        }
    }

    /**
     * Clears the weighted flag so hideProgressBar can hide the bar.
     */
    public void onViewAllSearchFailed(String errorMsg) {
        useWeightageCategory = 0;
        hideProgressBar();
        showLongToast(errorMsg);
    }

    /**
     * Builds a square icon, sized by the search icon dimension, that opens the subject on tap. The
     * image is looked up by subject name in the promoted-keyword map, which must hold that name,
     * since getDrawable needs a non-null id.
     */
    private View getSubjectImage(SubjectData subject) {

        final ImageView t = new ImageView(AppSearchActivity.this);
        LayoutParams layoutParam = new LayoutParams(
                (int) getResources().getDimension(R.dimen.subject_icon_size_search),
                (int) getResources().getDimension(R.dimen.subject_icon_size_search));

        t.setLayoutParams(layoutParam);
        t.setPadding(20, 20, 20, 20);
        Drawable drawableFromTheme = getResources().getDrawable(
                SubjectDesignConstants.SUBJECT_SEARCH_PROMO_KEYWORD_IMAGE_MAP
                        .get(subject.getName()));
        t.setImageDrawable(drawableFromTheme);
        t.setClickable(true);
        t.setOnClickListener(clickListener(subject));
        return t;
    }

    /**
     * Builds the name chip of a no-result suggestion. It shares clickListener with the subject
     * icon, so both open the same place.
     */
    private TextView getSuggestedMaterialElement(SubjectData curSubject) {
        final TextViewRegular t = new TextViewRegular(AppSearchActivity.this);
        LayoutParams layoutParam = new LayoutParams(
                (int) getResources().getDimension(R.dimen.subject_icon_size_search),
                LayoutParams.WRAP_CONTENT);

        t.setLayoutParams(layoutParam);
        t.setGravity(Gravity.CENTER_HORIZONTAL);
        t.setPadding(20, 20, 20, 20);

        t.setTextColor(getResources().getColor(R.color.black));
        int[] attrs = new int[] { android.R.attr.selectableItemBackground /*
                                                                         * index 0
                                                                         */};
        TypedArray ta = obtainStyledAttributes(attrs);
        Drawable drawableFromTheme = ta.getDrawable(0);
        ta.recycle();
        t.setBackgroundDrawable(drawableFromTheme);
        t.setText(curSubject.getName());
        t.setClickable(true);
        t.setOnClickListener(clickListener(curSubject));
        return t;

    }

    /**
     * A subject with NCERT, study material or revision notes opens its chapter list. Otherwise a
     * subject with model tests opens the book list as "SP", and any other tap does nothing. The
     * textbook is picked by the subject's flags in the order NCERT, study material, revision
     * notes. When the subject has NCERT, the solution list is scanned even after a match, so a
     * solution textbook with hasCurr 1 replaces the pick.
     */
    private OnClickListener clickListener(final SubjectData curSubject) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((curSubject.getHasNcertSolution() == 1)
                        || (curSubject.getHasStudyMaterial() == 1)
                        || (curSubject.getHasRevisionNotes() == 1)) {

                    Intent intent = new Intent(AppSearchActivity.this,
                            ChapterListActivity.class);
                    Bundle b = new Bundle();
                    TextbookData textbookData = curSubject.getTextBookList()
                            .get(0);
                    b.putBoolean("passed_from_search", true);
                    b.putString(
                            "boardId",
                            ""
                                    + curSubject.getTextBookList().get(0)
                                            .getCurriculunId());
                    b.putString("gradeId", ""
                            + curSubject.getTextBookList().get(0).getGradeId());
                    b.putString("subjectId", "" + curSubject.getSubjectId());
                    b.putString("hideInAskAns", ""
                            + curSubject.getHideInAskAns());

                    String textbookID = ""
                            + curSubject.getTextBookList().get(0).getTextbookId();
                    String PASSED_TEXTBOOK_NAME = curSubject.getTextBookList()
                            .get(0).getName();
                    for (int i = 0; i < curSubject.getTextBookList().size(); i++) {
                        if (curSubject.isHasNcertSolution()
                                && curSubject.getTextBookList().get(i)
                                        .getHasCurr() == 1) {
                            textbookID = ""
                                    + curSubject.getTextBookList().get(i)
                                            .getTextbookId();
                            PASSED_TEXTBOOK_NAME = curSubject
                                    .getTextBookList().get(i).getName();
                            textbookData = curSubject.getTextBookList().get(i);
                            b.putString("passedCurrentFeature", "NCERT");
                            break;
                        } else if (curSubject.isHasStudyMaterial()
                                && curSubject.getTextBookList().get(i)
                                        .getHasLp() == 1) {
                            textbookID = ""
                                    + curSubject.getTextBookList().get(i)
                                            .getTextbookId();
                            textbookData = curSubject.getTextBookList().get(i);
                            b.putString("passedCurrentFeature", "SM");
                            PASSED_TEXTBOOK_NAME = curSubject
                                    .getTextBookList().get(i).getName();
                            break;

                        } else if (curSubject.isHasRevisionNotes()
                                && curSubject.getTextBookList().get(i)
                                        .getHasRevisionNotes() == 1) {
                            textbookID = ""
                                    + curSubject.getTextBookList().get(i)
                                            .getTextbookId();
                            PASSED_TEXTBOOK_NAME = curSubject
                                    .getTextBookList().get(i).getName();
                            textbookData = curSubject.getTextBookList().get(i);
                            b.putString("passedCurrentFeature", "RN");
                            break;
                        }

                    }
                    if (curSubject.isHasNcertSolution()) {
                        for (int i = 0; i < curSubject.getTextBookSolutions()
                                .size(); i++) {

                            if (curSubject.getTextBookSolutions().get(i)
                                    .getHasCurr() == 1) {
                                textbookID = ""
                                        + curSubject.getTextBookSolutions()
                                                .get(i).getTextbookId();
                                PASSED_TEXTBOOK_NAME = curSubject
                                        .getTextBookSolutions().get(i).getName();
                                textbookData = curSubject.getTextBookSolutions().get(
                                        i);
                                b.putString("passedCurrentFeature", "NCERT");
                            }
                        }

                    }

                    if (textbookID.equals("")) {
                        textbookID = ""
                                + curSubject.getTextBookSolutions().get(0)
                                        .getTextbookId();
                    }
                    b.putSerializable("passedTextbook", textbookData);
                    b.putString("textbookID", textbookID);
                    b.putString("PASSED_TEXTBOOK_NAME", PASSED_TEXTBOOK_NAME);

                    intent.putExtras(b);
                    startActivity(intent);

                } else if (curSubject.getHasModelTest() == 1) {
                    openBookList(curSubject, "SP");
                }
            }
        };
    }

    /**
     * Fills the no-result panel in one of two forms. Dashboard search names the query, lists each
     * subject of the current list as a name chip and an icon, and shows the board and grade ids
     * searched. Subject-scoped search names the subject, offers only that subject's features, and
     * adds a retry across all subjects.
     */
    private void updateNoResultScreenUI() {
        if (isNavigationFromDashBoard) {
            GAAnalytics trackInstance = new GAAnalytics();
            GAEvent eventInstance = new GAEvent("Search",
                    "No Results in All", "Retry Search");
            AnalyticsHelper.trackGAEvent(trackInstance, eventInstance,AppSearchActivity.this);
            String headingStr = "We could not find any result for ^.";
            // A query of 50 or more characters is cut to its first 48 inside the quotes; a
            // 60-character query shows 48.
            if (query.length() >= 50) {
                headingStr = headingStr.replace("^",
                        "\"" + query.substring(0, 48) + "\"");
            } else {
                headingStr = headingStr.replace("^", "\"" + query + "\"");
            }
            textViewNoResultHeading.setText(headingStr);
            List<SearchSubject> subjectList = null;
            // Suggestions appear only when initValues built currentBoardGradeSubjects, which
            // happens for dashboard navigation.
            if (currentBoardGradeSubjects != null) {
                subjectList = currentBoardGradeSubjects.getSubjectList();
                // Name chips are removed only when both containers already hold views; the icon
                // row is emptied every time.
                if ((noResultSuggestionMaterialContainer.getChildCount() > 0)
                        && (noResultSuggestionImgLl.getChildCount() > 0)) {
                    noResultSuggestionMaterialContainer.removeAllViews();
                }
                noResultSuggestionImgLl.removeAllViews();

                List<SubjectData> subjectsData = QuavodorApplication
                        .getInstance().getSubjectListForSearch();
                List<SubjectData> subjectDataList = null;
                if (isBoardChange) {
                    subjectDataList = (QuavodorApplication.getInstance()
                            .getChangeSubjectList());
                } else {
                    subjectDataList = subjectsData;
                }

                for (SubjectData curSubject : subjectDataList) {
                    View subjectSuggestedStudyMaterial = getSuggestedMaterialElement(curSubject);
                    noResultSuggestionMaterialContainer.addView(subjectSuggestedStudyMaterial);
                    noResultSuggestionImgLl.addView(getSubjectImage(curSubject));
                }
                suggestionContainer.setVisibility(View.VISIBLE);

            }
            TextView textViewLastSuggestion = (TextView) findViewById(R.id.textViewLastSuggestion);
            textViewLastSuggestion
                    .setText("Change the filters (we searched for "
                            + curriculamId + "-" + gradeId + ")");

        } else {
            GAAnalytics trackInstance = new GAAnalytics();
            GAEvent eventInstance = new GAEvent("Search",
                    "No Results in Textbook", "Retry Search");
            AnalyticsHelper.trackGAEvent(trackInstance, eventInstance,AppSearchActivity.this);
            // currentSubject must be set, which initValues does from the "subjectData" extra for
            // subject-scoped search.
            String headingStr = "We could not find any result for ^ in "
                    + currentSubject.getName();
            if (query.length() >= 50) {
                headingStr = headingStr.replace("^",
                        "\"" + query.substring(0, 48) + "\"");
            } else {
                headingStr = headingStr.replace("^", "\"" + query + "\"");
            }
            textViewNoResultHeading.setText(headingStr);

            if ((noResultSuggestionMaterialContainer.getChildCount() > 0)) {
                noResultSuggestionMaterialContainer.removeAllViews();
            }
            // study Material
            TextView subjectSuggestedStudyMaterial = getSubjectSuggestedStudyMaterial(currentSubject);
            if (subjectSuggestedStudyMaterial != null) {
                GAAnalytics trackInstance2 = new GAAnalytics();
                GAEvent eventInstance2 = new GAEvent("Search",
                        "No Results in Textbook",
                        "ExploreApp Study Material");
                AnalyticsHelper.trackGAEvent(trackInstance2, eventInstance2,AppSearchActivity.this);
                noResultSuggestionMaterialContainer.addView(subjectSuggestedStudyMaterial);
            }
            // test
            TextView subjectSuggestedTest = getSubjectSuggestedTest(currentSubject);
            if (subjectSuggestedTest != null) {
                GAAnalytics trackInstance2 = new GAAnalytics();
                GAEvent eventInstance2 = new GAEvent("Search",
                        "No Results in Textbook", "ExploreApp Test");
                AnalyticsHelper.trackGAEvent(trackInstance2, eventInstance2,AppSearchActivity.this);
                noResultSuggestionMaterialContainer.addView(subjectSuggestedTest);
            }
            // ncert solution
            TextView subjectSuggestedNCERTSolution = getSubjectSuggestedNCERTSolution(currentSubject);
            if (subjectSuggestedNCERTSolution != null) {
                GAAnalytics trackInstance2 = new GAAnalytics();
                GAEvent eventInstance2 = new GAEvent("Search",
                        "No Results in Textbook",
                        "ExploreApp Ncert solutions");
                AnalyticsHelper.trackGAEvent(trackInstance2, eventInstance2,AppSearchActivity.this);
                noResultSuggestionMaterialContainer.addView(subjectSuggestedNCERTSolution);
            }
            // revision notes

            View subjectSuggestedR_N = getSubjectSuggestedRevisionNotes(currentSubject);
            if (subjectSuggestedR_N != null) {
                GAAnalytics trackInstance2 = new GAAnalytics();
                GAEvent eventInstance2 = new GAEvent("Search",
                        "No Results in Textbook",
                        "ExploreApp Revision Notes");
                AnalyticsHelper.trackGAEvent(trackInstance2, eventInstance2,AppSearchActivity.this);
                noResultSuggestionMaterialContainer.addView(subjectSuggestedR_N);
            }
            // ask and answer

            TextView ask_answ = getSubjectSuggestedAskAndAnswer(currentSubject);
            if (ask_answ != null) {
                GAAnalytics trackInstance2 = new GAAnalytics();
                GAEvent eventInstance2 = new GAEvent("Search",
                        "No Results in Textbook", "ExploreApp Ask-Answer");
                AnalyticsHelper.trackGAEvent(trackInstance2, eventInstance2,AppSearchActivity.this);
                noResultSuggestionMaterialContainer.addView(ask_answ);
            }
            // The retry text uses a tighter cut: a query of 34 or more characters shows its first
            // 30.
            String retryTextStr = "Search ^ in all of Quavodor";
            if (query.length() >= 34) {
                retryTextStr = retryTextStr.replace("^",
                        "\"" + query.substring(0, 30) + "\"");
            } else {
                retryTextStr = retryTextStr.replace("^", "\"" + query + "\"");
            }
            retryTextView.setText(retryTextStr);
            suggestionContainer.setVisibility(View.GONE);

        }
    }

    /**
     * Returns a Revision Notes chip only when the subject's revision-notes flag is 1, and null
     * otherwise, which the caller skips.
     */
    private View getSubjectSuggestedRevisionNotes(final SubjectData currentSubject) {

        if (currentSubject.getHasRevisionNotes() == 1) {
            final TextViewRegular t = new TextViewRegular(
                    AppSearchActivity.this);
            LayoutParams layoutParam = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            t.setLayoutParams(layoutParam);
            t.setGravity(Gravity.CENTER_HORIZONTAL);
            t.setPadding(20, 20, 20, 20);

            int[] attrs = new int[] { android.R.attr.selectableItemBackground /*
                                                                             * index 0
                                                                             */};
            TypedArray ta = obtainStyledAttributes(attrs);
            Drawable drawableFromTheme = ta.getDrawable(0);
            ta.recycle();
            t.setBackgroundDrawable(drawableFromTheme);
            t.setText("Revision Notes");
            t.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.revision_notes, 0, 0);
            t.setClickable(true);
            t.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentSubject != null) {
                        open_listing_page(currentSubject, "REVISION_NOTES");
                    } else {
                        showShortToast(infoMessageForFeatureUnavailability);
                    }

                }
            });
            return t;
        }
        return null;

    }

    /**
     * Returns a Test chip only when the subject has chapter tests, and null otherwise.
     */
    private TextView getSubjectSuggestedTest(final SubjectData currentSUbject) {

        if (currentSUbject.getHasChapterTest() == 1) {
            final TextViewRegular t = new TextViewRegular(
                    AppSearchActivity.this);
            LayoutParams layoutParam = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            t.setLayoutParams(layoutParam);
            t.setGravity(Gravity.CENTER_HORIZONTAL);
            t.setPadding(20, 20, 20, 20);

            int[] attrs = new int[] { android.R.attr.selectableItemBackground /*
                                                                             * index 0
                                                                             */};
            TypedArray ta = obtainStyledAttributes(attrs);
            Drawable drawableFromTheme = ta.getDrawable(0);
            ta.recycle();
            t.setBackgroundDrawable(drawableFromTheme);
            t.setText("Test");
            t.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.test_blue,
                    0, 0);
            t.setClickable(true);
            t.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    open_listing_page(currentSUbject, "CHAPTER_TEST");

                }
            });
            return t;
        }
        return null;

    }

    /**
     * Returns an NCERT chip only when isHasNcertSolution is true, and null otherwise.
     */
    private TextView getSubjectSuggestedNCERTSolution(
            final SubjectData currentSUbject) {
        if (currentSUbject.isHasNcertSolution()) {
            final TextViewRegular t = new TextViewRegular(
                    AppSearchActivity.this);
            LayoutParams layoutParam = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            t.setLayoutParams(layoutParam);
            t.setGravity(Gravity.CENTER_HORIZONTAL);
            t.setPadding(20, 20, 20, 20);

            int[] attrs = new int[] { android.R.attr.selectableItemBackground /*
                                                                             * index 0
                                                                             */};
            TypedArray ta = obtainStyledAttributes(attrs);
            Drawable drawableFromTheme = ta.getDrawable(0);
            ta.recycle();
            t.setBackgroundDrawable(drawableFromTheme);
            t.setText("NCERT Solution");
            t.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.ncert_solutions, 0, 0);
            t.setClickable(true);
            t.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    open_listing_page(currentSUbject, "NCERT");

                }
            });
            return t;
        }
        return null;

    }

    private void openNCERTSolutionActivity(Subject currentSUbject) {
        SearchData searchData = new SearchData();
        searchData.setSubjectId("" + currentSUbject.getId());
        searchData.setTextbookId("" + currentSUbject.getTextbooks().get(0).getId());
        searchData.setChapterId("" + currentSUbject.getTextbooks().get(0).getChapters().get(0).getChapterId());
        searchData.setChapterName(currentSUbject.getTextbooks().get(0).getChapters().get(0).getChapterName());
        searchData.setFeatureId("6");
    }

    /**
     * Returns a Study Material chip only when isHasStudyMaterial is true, and null otherwise.
     */
    private TextView getSubjectSuggestedStudyMaterial(
            final SubjectData currentSUbject) {

        if (currentSUbject.isHasStudyMaterial()) {
            final TextViewRegular t = new TextViewRegular(
                    AppSearchActivity.this);
            LayoutParams layoutParam = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            t.setLayoutParams(layoutParam);
            t.setGravity(Gravity.CENTER_HORIZONTAL);
            t.setPadding(20, 20, 20, 20);

            int[] attrs = new int[] { android.R.attr.selectableItemBackground /*
                                                                             * index 0
                                                                             */};
            TypedArray ta = obtainStyledAttributes(attrs);
            Drawable drawableFromTheme = ta.getDrawable(0);
            ta.recycle();
            t.setBackgroundDrawable(drawableFromTheme);
            t.setText("Study Material");
            t.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.study_material, 0, 0);
            t.setClickable(true);
            t.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    open_listing_page(currentSUbject, "STUDY_MATERIAL");

                }
            });
            return t;
        }
        return null;

    }

    /**
     * Always returns a chip. On tap it opens the Ask & Answer tab with the screen's current board
     * and grade, the subject's id and chapter "0".
     */
    private TextView getSubjectSuggestedAskAndAnswer(
            final SubjectData currentSubject) {

            final TextViewRegular t = new TextViewRegular(
                    AppSearchActivity.this);
            LayoutParams layoutParam = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            t.setLayoutParams(layoutParam);
            t.setGravity(Gravity.CENTER_HORIZONTAL);
            t.setPadding(20, 20, 20, 20);

            int[] attrs = new int[] { android.R.attr.selectableItemBackground /*
                                                                             * index 0
                                                                             */};
            TypedArray ta = obtainStyledAttributes(attrs);
            Drawable drawableFromTheme = ta.getDrawable(0);
            ta.recycle();
            t.setBackgroundDrawable(drawableFromTheme);
            t.setText("Ask & Answer");
            t.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.asknanswer_blue, 0, 0);
            t.setClickable(true);
            t.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle b = new Bundle();
                    b.putString("curriculumId", curriculamId);
                    b.putString("gradeId", gradeId);
                    b.putString("subjectId", "" + currentSubject.getSubjectId());
                    b.putString("chapterId", "0");
                    CommonUtils.openAskAndAnswerTab(AppSearchActivity.this, "0",
                            b);
                }
            });
            return t;
    }

    /**
     * Left empty; this screen sends its page views through the explicit tracking methods instead.
     */
    @Override
    public void sendInternalPageView() {
    }

    /**
     * Adds footerMessage only when the list holds exactly one footer, so repeated successes do not
     * attach it twice.
     */
    private void addFooterViewMessage() {
        if (listViewViewAllSearch.getFooterViewsCount() == 1) {
            footerMessage.setText("");
            listViewViewAllSearch.addFooterView(footerMessage);
        }
    }

    /**
     * Used when the chosen category came back empty: it switches to the test tab and requests its
     * first page with every cached adapter dropped.
     */
    private void setTestViewAll() {
        removeOldPromotedKeywordsFromSearchResult();
        showViewAllSearchScreen();
        chapterListAdapter = null;
        questionListAdapter = null;
        testListAdapter = null;
        pageRankChapter = 1;
        pageRankQuestion = 1;
        pageRankTest = 1;
        selectTab(TEST);
        getAllTestFromServer(query);
    }

    /**
     * Chapter counterpart of setTestViewAll.
     */
    private void setChapterViewAll() {
        removeOldPromotedKeywordsFromSearchResult();
        showViewAllSearchScreen();
        chapterListAdapter = null;
        questionListAdapter = null;
        testListAdapter = null;
        pageRankChapter = 1;
        pageRankQuestion = 1;
        pageRankTest = 1;
        selectTab(CHAPTER);
        getAllChapterFromServer(query);
    }

    /**
     * Question counterpart of setTestViewAll.
     */
    private void setQuestionViewAll() {
        removeOldPromotedKeywordsFromSearchResult();
        showViewAllSearchScreen();
        chapterListAdapter = null;
        questionListAdapter = null;
        testListAdapter = null;
        pageRankChapter = 1;
        pageRankQuestion = 1;
        pageRankTest = 1;
        selectTab(QUESTION);
        getAllQuestionFromServer(query);
    }

    /**
     * Holds the text view of one inflated question row.
     */
    private class ViewHolderQuestions {
        public TextView tvQuestionText;

        public ViewHolderQuestions(View view) {
            tvQuestionText = (TextView) view.findViewById(R.id.tvQuestionText);
        }
    }

    /**
     * Looks up the views of one chapter or test row and installs two toggles. The info icon shows
     * and hides the description; the row body shows and hides the option buttons. Each toggle
     * keeps its own state but both drive the shared separator, so closing one panel hides the
     * separator while the other is open.
     */
    public class ViewHolderChapters {
        public TextView tvChaperSearchResultType, tvChapterName;
        public TextView textViewStudyMaterial, textViewTest,
                textViewNcertSolution, textViewAskNAnswer;
        public HorizontalScrollView optionsContainer;
        public RelativeLayout chapterContainer;
        public ImageView imageViewInfo;
        public RelativeLayout descriptionContainer;
        public TextView tvDescription, tvTextBookName;

        public View separator;

        public ViewHolderChapters(View view) {
            tvChaperSearchResultType = (TextView) view
                    .findViewById(R.id.tvChaperSearchResultType);
            tvChapterName = (TextView) view.findViewById(R.id.tvChapterName);
            tvTextBookName = (TextView) view.findViewById(R.id.tvTextBookName);
            textViewStudyMaterial = (TextView) view
                    .findViewById(R.id.textViewStudyMaterial);
            textViewTest = (TextView) view.findViewById(R.id.textViewTest);
            textViewNcertSolution = (TextView) view
                    .findViewById(R.id.textViewNcertSolution);
            textViewAskNAnswer = (TextView) view
                    .findViewById(R.id.textViewAskNAnswer);
            optionsContainer = (HorizontalScrollView) view
                    .findViewById(R.id.optionsContainer);
            chapterContainer = (RelativeLayout) view
                    .findViewById(R.id.chapterContainer);
            imageViewInfo = (ImageView) view.findViewById(R.id.imageViewInfo);
            descriptionContainer = (RelativeLayout) view
                    .findViewById(R.id.description_container);
            tvDescription = (TextView) view.findViewById(R.id.tvdescription);
            separator = view.findViewById(R.id.separator);

            imageViewInfo.setOnClickListener(new OnClickListener() {
                private boolean isNotPressed = true;

                @Override
                public void onClick(View v) {
                    if (isNotPressed) {
                        descriptionContainer.setVisibility(View.VISIBLE);
                        separator.setVisibility(View.VISIBLE);
                        isNotPressed = false;
                    } else {
                        descriptionContainer.setVisibility(View.GONE);
                        separator.setVisibility(View.GONE);
                        isNotPressed = true;
                    }
                }
            });

            chapterContainer.setOnClickListener(new OnClickListener() {
                private boolean isNotPressed = true;

                @Override
                public void onClick(View v) {
                    if (isNotPressed) {
                        optionsContainer.setVisibility(View.VISIBLE);
                        separator.setVisibility(View.VISIBLE);
                        isNotPressed = false;
                    } else {
                        optionsContainer.setVisibility(View.GONE);
                        separator.setVisibility(View.GONE);
                        isNotPressed = true;
                    }
                }
            });

        }

    }

    /**
     * Allows filter launches again while the screen is in the foreground.
     */
    @Override
    protected void onResume() {
        canOpenFilterScreen = true;
        super.onResume();
    }

    /**
     * Blocks filter launches and unregisters the analytics that onStart registered.
     */
    @Override
    protected void onStop() {
        super.onStop();
        canOpenFilterScreen = false;
        AnalyticsHelper.UnregisterGA(AppSearchActivity.this);
    }

    /**
     * Registers analytics under the screen name; onStop undoes it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsHelper.registerGA(AppSearchActivity.this,"Search Activity");
    }

    /**
     * Blocks filter launches and dismisses the wait dialogs of the screen and its adapters.
     */
    @Override
    protected void onPause() {
        super.onPause();
        canOpenFilterScreen = false;
        hideAllPossibleDialogDuringFinishActivity();
    }

    /**
     * Each wait dialog is dismissed if showing, and its reference is then dropped.
     */
    private void hideAllPossibleDialogDuringFinishActivity() {
        if ((contentLoaderWaitDialog != null)
                && (contentLoaderWaitDialog.isShowing())) {
            contentLoaderWaitDialog.dismiss();
        }
        contentLoaderWaitDialog = null;
        if (chapterListAdapter != null) {
            if ((chapterListAdapter.contentLoaderWaitDialog != null)
                    && (chapterListAdapter.contentLoaderWaitDialog.isShowing())) {
                chapterListAdapter.contentLoaderWaitDialog.dismiss();
            }
            chapterListAdapter.contentLoaderWaitDialog = null;
        }

        if (testListAdapter != null) {
            if ((testListAdapter.contentLoaderWaitDialog != null)
                    && (testListAdapter.contentLoaderWaitDialog.isShowing())) {
                testListAdapter.contentLoaderWaitDialog.dismiss();
            }
            testListAdapter.contentLoaderWaitDialog = null;
        }

        if (trendingSearchAdapter != null) {
            if ((trendingSearchAdapter.contentLoaderWaitDialog != null)
                    && (trendingSearchAdapter.contentLoaderWaitDialog
                            .isShowing())) {
                trendingSearchAdapter.contentLoaderWaitDialog.dismiss();
            }
            trendingSearchAdapter.contentLoaderWaitDialog = null;
        }
    }

    /**
     * Back walks the panels in reverse order. View-all returns to the preview panel as it was last
     * filled; the preview returns to trending and refetches it; trending or the start state leaves
     * the screen.
     */
    @Override
    public void onBackPressed() {
        if (SEARCH_STATE == STATE_TRENDING) {
            super.onBackPressed();
        } else if (SEARCH_STATE == STATE_AUTO_SEARCH) {
            showTrendingSearchScreen();
            getCurrentTrendingSearches();
        } else if (SEARCH_STATE == STATE_VIEW_ALL) {
            showAutoSearchScreen();
            if (query != null) {
                if (!query.isEmpty()) {

                }
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * RESULT_OK carries the new filter as string ids that are parsed to ints, so a missing or
     * non-numeric id throws. DEFAULT_FILTER resets everything. Any other result code leaves the
     * filter untouched.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case FILTER_REQUESTCODE:

            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getExtras();
                String boardId = bundle.getString("boardId");
                String gradeId = bundle.getString("gradeId");
                String subjectId = bundle.getString("subjectId");
                String chapterId = bundle.getString("chapterId");
                boolean isBoardChange = bundle.getBoolean("is_board_change",
                        false);
                String chapterName = bundle.getString("passedChapterName");
                changeFilter(Integer.parseInt(boardId),
                        Integer.parseInt(gradeId), Integer.parseInt(subjectId),
                        Integer.parseInt(chapterId), chapterName, isBoardChange);
            } else if (resultCode == DEFAULT_FILTER) {
                // Reached when the filter screen returns DEFAULT_FILTER instead of RESULT_OK.
                defaultFilter();
            }

        default:
            break;
        }

    }

    /**
     * Restores the profile's board and grade, sets subject, textbook and chapter to "0", clears
     * all three filter flags and the chapter name, then reruns the current panel's request.
     */
    private void defaultFilter() {
        curriculamId = "" + CommonUtils.getAppBoardId();

        gradeId = ""
                + CommonUtils.getAppGradeId(
                        CommonUtils.getAppBoardId(),
                        QuavodorApplication.getInstance()
                                .getNewProfileData().getGradeId());

        subjectId = "0";
        textBookId = "0";
        chapterId = "0";
        chapterName = null;
        isFilterChanged = false;
        isFilterChanged2 = false;
        isBoardChange = false;
        subjectsList
                .addAll((QuavodorApplication.getInstance()
                        .getSubjectListForSearch()));
        applyFilter();
    }

    /**
     * Stores the chosen ids as strings and sets both filter-changed flags, so an empty reply to
     * the rerun request reopens the filter screen.
     */
    private void changeFilter(int boardId, int gradeId, int subjectId,
            int chapterId, String chapterName, boolean isBoardChange) {

        curriculamId = boardId + "";
        this.gradeId = gradeId + "";
        this.subjectId = subjectId + "";
        this.chapterId = chapterId + "";
        this.chapterName = chapterName;
        isFilterChanged = true;
        isFilterChanged2 = true;
        this.isBoardChange = isBoardChange;
        applyFilter();

    }

    /**
     * Reruns the request for the visible panel. Trending refetches; view-all runs a fresh weighted
     * search of all categories from page one; the preview panel is left as it is.
     */
    private void applyFilter() {
        GAAnalytics trackInstance = new GAAnalytics();
        GAEvent eventInstance = new GAEvent("Search", "Results", "Filter");
        AnalyticsHelper.trackGAEvent(trackInstance, eventInstance,AppSearchActivity.this);
        if (SEARCH_STATE == STATE_TRENDING) {
            getCurrentTrendingSearches();
        } else if (SEARCH_STATE == STATE_AUTO_SEARCH) {
            if (query != null) {
                if (!query.isEmpty()) {

                }
            }
        } else if (SEARCH_STATE == STATE_VIEW_ALL) {
            useWeightageCategory = 1;
            searchTask.cancelRequestByTag("SAERCH");
            removeOldPromotedKeywordsFromSearchResult();
            showViewAllSearchScreen();
            chapterListAdapter = null;
            questionListAdapter = null;
            testListAdapter = null;
            pageRankChapter = 1;
            pageRankQuestion = 1;
            pageRankTest = 1;
            getAllSearchDataFromServer(query);
        }

    }

    /**
     * Fills the view-all list from a reply. A weighted reply takes its tab from the priority
     * category and recomputes the hide flags. The counts set the load-more limits. An empty chosen
     * category redirects to another: chapter to test then question, test to chapter then question,
     * question to chapter then test. Otherwise its tab is selected, its page counter advanced, the
     * promoted header added, and the rows appended or shown.
     */
    private void onViewAllSearchSuccess(SearchResultData view_all_search_text_data) {
        String searchCategoryId = view_all_search_text_data.getCategoryId();
        boolean isLoadMoreCallTag = view_all_search_text_data.isInLoadMoreState();
        if (searchTask != null) {
            searchTask.cancelRequestByTag("SAERCH");
        }
        GAAnalytics trackInstance = new GAAnalytics();
        GAEvent eventInstance = new GAEvent("Search", "Jumplist", "View All");
        AnalyticsHelper.trackGAEvent(trackInstance, eventInstance,AppSearchActivity.this);
        if (useWeightageCategory == 1) {
            searchCategoryId = view_all_search_text_data
                    .getPriorityWeightCategory();
            useWeightageCategory = 0;
            this.hideNumberOfResultIfNoDataInRelatedSection(view_all_search_text_data);
        }
        hideProgressBar();
        addFooterViewMessage();
        // The count strings must be numeric: counts "0", "12", "3" give chaptersCount 0,
        // questionCount 12 and testCount 3.
        chaptersCount = Integer.parseInt(view_all_search_text_data
                .getChapterCount());
        questionCount = Integer.parseInt(view_all_search_text_data
                .getQuestionCount());
        testCount = Integer.parseInt(view_all_search_text_data.getTestCount());
        if (isFilterChanged2) {
            isFilterChanged2 = false;
        }
        showViewAllSearchScreen();
        // Example: category "1" with chapters 0 and tests 3 calls setTestViewAll, which requests
        // the first test page with category "4".
        if (searchCategoryId.equalsIgnoreCase(CHAPTER_CAT)) {

            if (chaptersCount == 0) {
                if (testCount > 0) {
                    setTestViewAll();
                } else {
                    setQuestionViewAll();
                }

            } else {
                selectTab(CHAPTER);
                GAAnalytics trackInstance2 = new GAAnalytics();
                GAEvent eventInstance2 = new GAEvent("Search", "Results",
                        "Chapter Tab");
                AnalyticsHelper.trackGAEvent(trackInstance2, eventInstance2,
                        AppSearchActivity.this);
                // Advances after each page shown, so after page 1 the next load-more asks for page
                // 2.
                pageRankChapter++;

                if (view_all_search_text_data.getFetureSubjectList() != null
                        || view_all_search_text_data.getFeatureStudy() != null
                        || view_all_search_text_data.getFeatureNcert() != null) {
                    promotedKeywordXmlView = getPromotedKeyWordView(view_all_search_text_data);
                    if (promotedKeywordXmlView != null) {
                        listViewViewAllSearch
                                .addHeaderView(promotedKeywordXmlView);
                    }
                }
                // A load-more reply is appended only when the adapter exists; otherwise the list
                // is emptied and the tab's adapter is set again.
                if (isLoadMoreCallTag) {
                    if (chapterListAdapter != null) {
                        chapterListAdapter
                                .updateListOfChapter(view_all_search_text_data);
                        chapterListAdapter.notifyDataSetChanged();
                        listViewViewAllSearch.onLoadMoreComplete();
                    }

                } else {
                    listViewViewAllSearch.setAdapter(null);
                    // The adapter is created only when null, so an existing one keeps its rows and
                    // the new reply's rows are not shown.
                    if (chapterListAdapter == null) {
                        chapterListAdapter = new ChapterListAdapter(
                                view_all_search_text_data, AppSearchActivity.this,
                                query, true, isBoardChange);
                    }
                    listViewViewAllSearch.setAdapter(chapterListAdapter);
                }
            }
        } else if (searchCategoryId.equalsIgnoreCase(TEST_CAT)) {

            if (testCount == 0) {
                if (chaptersCount > 0) {
                    setChapterViewAll();
                } else {
                    setQuestionViewAll();
                }

            } else {
                selectTab(TEST);
                GAAnalytics trackInstance2 = new GAAnalytics();
                GAEvent eventInstance2 = new GAEvent("Search", "Results",
                        "Test Tab");
                AnalyticsHelper.trackGAEvent(trackInstance2, eventInstance2,
                        AppSearchActivity.this);

                pageRankTest++;
                if (view_all_search_text_data.getFetureSubjectList() != null
                        || view_all_search_text_data.getFeatureStudy() != null
                        || view_all_search_text_data.getFeatureNcert() != null) {
                    promotedKeywordXmlView = getPromotedKeyWordView(view_all_search_text_data);
                    if (promotedKeywordXmlView != null) {
                        listViewViewAllSearch
                                .addHeaderView(promotedKeywordXmlView);
                    }
                }
                if (isLoadMoreCallTag) {
                    if (testListAdapter != null) {
                        testListAdapter
                                .updateListOfTest(view_all_search_text_data);
                        testListAdapter.notifyDataSetChanged();
                        listViewViewAllSearch.onLoadMoreComplete();
                    }
                } else {
                    listViewViewAllSearch.setAdapter(null);
                    if (testListAdapter == null) {
                        // Tests share ChapterListAdapter; the false argument sets them apart from
                        // chapters, which pass true.
                        testListAdapter = new ChapterListAdapter(
                                view_all_search_text_data, AppSearchActivity.this,
                                query, false, isBoardChange);
                    }
                    listViewViewAllSearch.setAdapter(testListAdapter);
                }
            }
        } else if (searchCategoryId.equalsIgnoreCase(QUESTION_CAT)) {
            // Questions redirect to chapters first and to tests only when there are no chapters.
            if (questionCount == 0) {
                if (chaptersCount > 0) {
                    setChapterViewAll();
                } else {
                    setTestViewAll();
                }
            } else {
                selectTab(QUESTION);
                GAAnalytics trackInstance2 = new GAAnalytics();
                GAEvent eventInstance2 = new GAEvent("Search", "Results",
                        "Question Tab");
                AnalyticsHelper.trackGAEvent(trackInstance2, eventInstance2,
                        AppSearchActivity.this);

                pageRankQuestion++;
                if (view_all_search_text_data.getFetureSubjectList() != null
                        || view_all_search_text_data.getFeatureStudy() != null
                        || view_all_search_text_data.getFeatureNcert() != null) {
                    promotedKeywordXmlView = getPromotedKeyWordView(view_all_search_text_data);
                    if (promotedKeywordXmlView != null) {
                        listViewViewAllSearch
                                .addHeaderView(promotedKeywordXmlView);
                    }
                }

                if (isLoadMoreCallTag) {
                    if (questionListAdapter != null) {
                        questionListAdapter
                                .updateListOfQuestions(view_all_search_text_data);
                        questionListAdapter.notifyDataSetChanged();
                        listViewViewAllSearch.onLoadMoreComplete();
                    }
                } else {
                    listViewViewAllSearch.setAdapter(null);
                    if (questionListAdapter == null) {
                        questionListAdapter = new QuestionListAdapter(
                                view_all_search_text_data, AppSearchActivity.this,
                                query);
                    }
                    listViewViewAllSearch.setAdapter(questionListAdapter);
                }
            }
        }

    }

    /**
     * Public and taking a View, the signature an android:onClick attribute needs. It restarts the
     * screen exactly as the retry row does.
     */
    public void gotoTrendingSearch(View view) {

        if (isNavigationFromDashBoard) {
            Intent intent = new Intent(AppSearchActivity.this,
                    AppSearchActivity.class);
            intent.putExtra("navigation_from", FROM_DASH_BOARD);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(AppSearchActivity.this,
                    AppSearchActivity.class);
            intent.putExtra("navigation_from", FROM_DASH_BOARD2);
            intent.putExtra("searchTerm", query);
            startActivity(intent);
            finish();
        }

    }

    /**
     * Shows a dialog whose cancel button closes it and whose OK button opens an external viewer
     * for chapRevNote's revision notes address as text/html. chapRevNote must be set before OK is
     * pressed.
     */
    private void openDialog() {
        final Dialog custom_pdf_dialog = new Dialog(
                this, R.style.CustomDialogTheme);

        custom_pdf_dialog.setCancelable(true);
        custom_pdf_dialog.setCanceledOnTouchOutside(true);
        View contentView = getLayoutInflater().inflate(R.layout.dialog_pdf,
                null);
        Button cancel_MediaButton = (Button) contentView
                .findViewById(R.id.button_cancel_pdf_dialog);
        cancel_MediaButton.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                if (custom_pdf_dialog != null
                        && custom_pdf_dialog.isShowing()) {
                    custom_pdf_dialog.dismiss();
                }
            }
        });

        Button ok_MediaButton = (Button) contentView
                .findViewById(R.id.button_ok_pdf_dialog);
        ok_MediaButton.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                String url = "http://docs.google.com/viewer?url="
                        + chapRevNote.getRevisionNotesHtml();
                Intent in = new Intent(android.content.Intent.ACTION_VIEW);
                in.setDataAndType(Uri.parse(url), "text/html");
                AppSearchActivity.this.startActivity(in);

                if (custom_pdf_dialog != null
                        && custom_pdf_dialog.isShowing()) {
                    custom_pdf_dialog.dismiss();
                }

            }
        });
        custom_pdf_dialog.setContentView(contentView);
        custom_pdf_dialog.show();
    }

}
