/*
 * Reads the chapter's ids and any search target from the intent and, unless opened from search,
 * records the chapter as a recent quick link. The solutions come from the cache manager when
 * cached, else from a SolutionManager request answered in onAPIResponse; either way they go into
 * the application content, setUpData takes the page list, and the solution fragment is added, or
 * the screen closes when there are no pages. setUpSpinner, setUpDrawer, updatePager and
 * updatePreviousPager work on the fragment's pager once it exists. The spinner's selected page is
 * the shared state: selectedPageQuestions rebuilds mQuestionList from it, which the pager and the
 * drawer rows follow in the same order, and getPageNo reports it.
 */
package com.quavodor.school.modules.content.controller.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.account.model.data.SubjectData;
import com.quavodor.school.modules.account.model.data.TextbookData;
import com.quavodor.school.modules.content.controller.adapters.TextbooksolutionPagerAdapter;
import com.quavodor.school.modules.content.controller.fragments.FragmentLesson;
import com.quavodor.school.modules.content.controller.fragments.FragmentTextBookSolution;
import com.quavodor.school.modules.content.model.data.ChapterNcertSolution;
import com.quavodor.school.modules.content.model.data.NcertQuestion;
import com.quavodor.school.modules.content.model.data.NcertQuestionPage;
import com.quavodor.school.modules.content.model.data.QuavodorContent;
import com.quavodor.school.modules.content.model.manager.SolutionManager;
import com.quavodor.school.modules.content.model.parser.SolutionParser;
import com.quavodor.school.modules.content.widgets.NonSwipeableViewPager;
import com.quavodor.school.modules.mnOffline.utils.OfflineUtils;
import com.quavodor.school.modules.quicklinks.model.data.QuickLinkData;
import com.quavodor.school.modules.quicklinks.model.manager.QuickLinkManager;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.SharedPrefUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Shows the textbook solutions of one chapter. The toolbar spinner picks a textbook page; the
 * solution fragment's pager shows that page's solutions one by one, and the right drawer lists
 * the page's questions to jump to.
 */
public class TextBookSolutionActivity extends BaseActivity implements FragmentLesson.FragmentCallBackHandler,
        OnAPIResponseListener {

    private static final String TAG = "TextBookSolutionActivity";
    /**
     * Tag given to the solutions request; onAPIResponse does not check it.
     */
    private static final String REQUEST_TAG = "textbook_solutions_content_request";

    /**
     * Replaced by the passed subject's id when a subject comes in the intent.
     */
    public int mSubjectId;
    public Spinner mIcsSpinner;
    private int mTextbookId;
    private int mChapterId;
    /**
     * Grade and board are only handed to OfflineUtils before a network fetch.
     */
    private int mGradeId;
    private int mBoardId;
    /**
     * From search: the page and question to open at; "" and -1 otherwise.
     */
    private String mPassedPageNo = "";
    /**
     * -1 means no question to jump to.
     */
    private int mPassedQuestionId = -1;
    /**
     * Also keeps the chapter from being recorded as a recent quick link.
     */
    private boolean mPassedFromSearch;
    private SubjectData mCurrentSubject;
    private TextbookData mCurrentTextbook;

    private ChapterNcertSolution mSolutionContent;
    private List<NcertQuestionPage> mQuestionPageList;
    /**
     * Starts empty so the drawer has no rows before a page is selected; replaced, not changed, by
     * selectedPageQuestions.
     */
    private List<NcertQuestion> mQuestionList = new ArrayList<>();
    private FragmentTextBookSolution mSolutionFragment;
    private ProgressBar mProgressBar;
    private TextView mSpinnerTv;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    /**
     * Reads mQuestionList at each call, so it needs only a notify after the list is replaced.
     */
    private final QuestionDrawerAdapter mDrawerAdapter = new QuestionDrawerAdapter();

    @Override
    public void sendInternalPageView() {
        sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("textbook_solution_chapter_details")
                .setSubjectId(mSubjectId)
                .setTextBookId(mTextbookId)
                .setChapterId(mChapterId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Any failure during set-up, such as an intent without extras making getExtras return
        // null, is logged and closes the screen.
        try {
            getIntentValues();
            setContentView(R.layout.s_textbooksolution);
            mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
            CommonUtils.setProgressBarColor(this, mProgressBar);
            setUpActionBar();
            loadContent();
        } catch (Exception ex) {
            MLog.e(TAG, ex.getMessage());
            finish();
        }
    }

    private void getIntentValues() {
        Bundle extras = getIntent().getExtras();
        mPassedFromSearch = extras.getBoolean("passed_from_search", false);
        mPassedQuestionId = extras.getInt("questionId", -1);
        String pageNo = extras.getString("pageNo");
        // Trimmed so the case-insensitive match in setUpSpinner compares trimmed page numbers on
        // both sides.
        mPassedPageNo = pageNo == null ? "" : pageNo.trim();
        mSubjectId = extras.getInt("subjectId", 0);
        mTextbookId = extras.getInt("textbookID", 0);
        mChapterId = extras.getInt("chapter1d", 0);
        mGradeId = extras.getInt("gradeId", 0);
        mBoardId = extras.getInt("boardId", 0);
        if (extras.containsKey("passedSubject")) {
            // A non-null passed subject overrides the subjectId extra.
            mCurrentSubject = (SubjectData) extras.getSerializable("passedSubject");
            if (mCurrentSubject != null)
                mSubjectId = mCurrentSubject.getSubjectId();
        }
        if (extras.containsKey("passedTextbook")) {
            mCurrentTextbook = (TextbookData) extras.getSerializable("passedTextbook");
        }
        // Recorded with "Chapter" and "Textbook Solutions" as title and subtitle when the intent
        // gives none.
        if (!mPassedFromSearch) {
            QuickLinkData link = QuickLinkData.getTextbookSolutionLink(QuickLinkData.getRecentTypeInstance(),
                    extras.getString("title", "Chapter"), extras.getString("subTitle", "Textbook Solutions"),
                    extras.getString("imageUrl", null), mSubjectId, mTextbookId, mChapterId);
            new QuickLinkManager().addRecentQuickLinkData(link);
        }
    }

    private void setUpActionBar() {
        setupToolbar();
        View actionBarView = findViewById(R.id.rlActionBarView);
        mIcsSpinner = (Spinner) actionBarView.findViewById(R.id.ics_spinner);
        // Hidden until setUpSpinner has pages to show.
        mIcsSpinner.setVisibility(View.GONE);
        mSpinnerTv = (TextView) actionBarView.findViewById(R.id.tvSpinnerText);
        mSpinnerTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIcsSpinner.performClick();
            }
        });
    }

    @Override
    protected void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tlbSearch);
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        }
        // In switch mode the toolbar is set to its offline look.
        if (SharedPrefUtils.getSwitchMode()) {
            CommonUtils.setToolbarOfflineMode(this, "");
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
                finish();
                return true;
            // The menu button opens or closes the question drawer.
            case R.id.right_dragger:
                toggleDrawer();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void toggleDrawer() {
        // Does nothing until setUpDrawer has run.
        if (mDrawerLayout == null)
            return;
        if (mDrawerLayout.isDrawerOpen(Gravity.END))
            mDrawerLayout.closeDrawers();
        else
            mDrawerLayout.openDrawer(Gravity.END);
    }

    /**
     * The cached reply is used first; otherwise the solutions are requested and arrive in
     * onAPIResponse.
     */
    private void loadContent() {
        // Cached per subject, textbook and chapter.
        String cachedContent = QuavodorApplication.getInstance().getCacheManager()
                .getNcertContent(this, mSubjectId, mTextbookId, mChapterId);
        if (!TextUtils.isEmpty(cachedContent)) {
            QuavodorContent content = null;
            try {
                content = new SolutionParser().parsedNcertTextbookSolData(cachedContent);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            QuavodorApplication.getInstance().setContent(content);
            setUpData();
            initializeFragment();
        } else {
            showProgressBar(mProgressBar);
            OfflineUtils.putOfflineData(mSubjectId, mTextbookId, mChapterId, mGradeId, mBoardId, "", -1, -1);
            // The parser gets the ids too; the parsed reply comes back through onAPIResponse or
            // one of the two error callbacks.
            new SolutionManager(new SolutionParser(this, mSubjectId, mTextbookId, mChapterId), this)
                    .fetchSolutionModuleDataFromNw(this, mTextbookId, mChapterId, REQUEST_TAG);
        }
    }

    private void setUpData() {
        QuavodorContent content = QuavodorApplication.getInstance().getContent();
        // When the application holds other content, getNcertSolutionObj is used; it can close the
        // screen and return null, which leaves the page list null and makes initializeFragment
        // close the screen too.
        mSolutionContent = content instanceof ChapterNcertSolution ? (ChapterNcertSolution) content : getNcertSolutionObj();
        mQuestionPageList = mSolutionContent == null ? null : mSolutionContent.getQuestionPageList();
    }

    private void initializeFragment() {
        // Both a null and an empty page list close the screen.
        if (mQuestionPageList == null || mQuestionPageList.isEmpty()) {
            Toast.makeText(this, getResources().getString(R.string.no_data_found), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        mSolutionFragment = new FragmentTextBookSolution();
        // Only committed here; the fragment's pager exists later.
        getSupportFragmentManager().beginTransaction().replace(R.id.ll_fragment1, mSolutionFragment).commit();
    }

    @Override
    public void onAPIResponse(AppData data, String requestTag) {
        // The progress bar is hidden on every outcome, including a null reply.
        hideProgressBar(mProgressBar);
        if (data == null)
            return;
        // Cast before the success check because the error branch reads the error message from the
        // same object.
        QuavodorContent content = (QuavodorContent) data;
        if (data.isSucceeded()) {
            QuavodorApplication.getInstance().setContent(content);
            // Saved to shared preferences only when the user is not a valid offline user.
            if (!OfflineUtils.isValidOfflineUser)
                SharedPrefUtils.writeObject(content, this);
            setUpData();
            initializeFragment();
        } else if (!TextUtils.isEmpty(content.getErrorMessage())) {
            CommonUtils.handleErrorCases(content, this);
            finish();
        }
    }

    @Override
    public void onInternalServerError(String message, String requestTag) {
        hideProgressBar(mProgressBar);
        // Only a toast; the screen stays open.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAPIParsingException(JSONException e, String requestTag) {
        hideProgressBar(mProgressBar);
        e.printStackTrace();
        // Unlike a server error, a parsing failure closes the screen.
        Toast.makeText(this, getResources().getString(R.string.no_data_found), Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Fills the page spinner. From search, the searched page is selected; a single page cannot be
     * opened.
     */
    public void setUpSpinner() {
        mIcsSpinner.setVisibility(View.VISIBLE);
        // The spinner gets a fixed width of 150 dp, converted to pixels.
        mIcsSpinner.getLayoutParams().width = CommonUtils.convertDpToPixel(150, this);
        mIcsSpinner.setAdapter(new LabelledSpinnerAdapter<NcertQuestionPage>(this, mQuestionPageList, mIcsSpinner) {
            @Override
            String label(NcertQuestionPage page) {
                return "Page " + page.getPageNo();
            }
        });
        int selected = 0;
        // From search, the first page whose trimmed number equals the passed one, ignoring case,
        // is selected; no match keeps the first page. Example: passed "12" with pages "11" and "12
        // " selects index 1.
        if (mPassedFromSearch && !mPassedPageNo.isEmpty()) {
            for (int i = 0; i < mQuestionPageList.size(); i++) {
                if (mQuestionPageList.get(i).getPageNo().trim().equalsIgnoreCase(mPassedPageNo)) {
                    selected = i;
                    break;
                }
            }
        }
        mIcsSpinner.setSelection(selected, false);
        // The label is set directly for this first selection.
        mSpinnerTv.setText("Page " + mQuestionPageList.get(selected).getPageNo());
        // With one page the spinner loses its background and the touch listener consumes every
        // touch, so the list cannot be opened by touching it.
        if (mQuestionPageList.size() == 1)
            mIcsSpinner.setBackgroundResource(0);
        mIcsSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mQuestionPageList.size() == 1;
            }
        });
        mIcsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mSpinnerTv.setText("Page " + mQuestionPageList.get(position).getPageNo());
                // Each selection reloads the pager from its first question, or the searched one,
                // then resets the fragment's drawer state.
                updatePager();
                if (mSolutionFragment != null) {
                    mSolutionFragment.drawerReset();
                    mSolutionFragment.updatedpage = 0;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Sets the right drawer, which lists the selected page's questions.
     */
    public void setUpDrawer() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.s_textbooksolution_drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.lv_textbook_question_drawer);
        mDrawerList.setAdapter(mDrawerAdapter);
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row position equals pager position because the drawer rows and the pager's list
                // both come from the same mQuestionList.
                if (mSolutionFragment != null && mSolutionFragment.mPager != null)
                    mSolutionFragment.mPager.setCurrentItem(position, false);
                mDrawerLayout.closeDrawers();
            }
        });
        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerClosed(View drawerView) {
                // Every close of the drawer resets the fragment's drawer state.
                if (mSolutionFragment != null)
                    mSolutionFragment.drawerReset();
            }
        });
    }

    /**
     * Shows the selected page's solutions, from its first question, or from search the searched
     * one.
     */
    public void updatePager() {
        // Does nothing until the fragment and its pager exist.
        if (mSolutionFragment == null || mSolutionFragment.mPager == null)
            return;
        NonSwipeableViewPager pager = mSolutionFragment.mPager;
        // This call also replaces mQuestionList and refreshes the drawer.
        List<NcertQuestion> questions = selectedPageQuestions();
        TextbooksolutionPagerAdapter adapter = (TextbooksolutionPagerAdapter) pager.getAdapter();
        if (adapter == null) {
            // The first call sets the adapter; later calls swap its list, rebuild the pages and go
            // back to the first question.
            pager.setAdapter(new TextbooksolutionPagerAdapter(this, questions));
        } else {
            adapter.setQuestionList(questions);
            adapter.notifyDataSetChanged();
            pager.setCurrentItem(0, false);
        }
        // The search flags are not cleared here, so every page shown later that holds the passed
        // question also opens at it. Example: ids 40, 41, 42 with 42 passed opens item 2.
        if (mPassedFromSearch && mPassedQuestionId != -1) {
            for (int i = 0; i < questions.size(); i++) {
                if (questions.get(i).getQuesId() == mPassedQuestionId) {
                    pager.setCurrentItem(i, false);
                    break;
                }
            }
        }
        showCurrentSolution();
    }

    /**
     * Shows the previous page's solutions from its last question.
     */
    public void updatePreviousPager() {
        if (mSolutionFragment == null || mSolutionFragment.mPager == null)
            return;
        NonSwipeableViewPager pager = mSolutionFragment.mPager;
        List<NcertQuestion> questions = selectedPageQuestions();
        // A new adapter, then the last question; an empty page gives -1, which ViewPager clamps to
        // 0.
        pager.setAdapter(new TextbooksolutionPagerAdapter(this, questions));
        pager.setCurrentItem(questions.size() - 1, false);
        showCurrentSolution();
    }

    /**
     * Once the pager has built the current page, the fragment completes it (formulas, videos).
     */
    private void showCurrentSolution() {
        final NonSwipeableViewPager pager = mSolutionFragment.mPager;
        // Posted so the current page has been built when the fragment looks it up by its "view"
        // tag.
        pager.post(new Runnable() {
            @Override
            public void run() {
                int current = pager.getCurrentItem();
                // setSolution is skipped when closing or when the page view is not found, but
                // buttonDissable runs either way.
                if (!isFinishing() && pager.findViewWithTag("view" + current) != null)
                    mSolutionFragment.setSolution(current);
                mSolutionFragment.buttonDissable();
            }
        });
    }

    private List<NcertQuestion> selectedPageQuestions() {
        // A new list on every call: random questions first, then exercise questions; this order is
        // shared by the pager and the drawer.
        List<NcertQuestion> questions = new ArrayList<>();
        // Null when no page is selected, which gives an empty list.
        NcertQuestionPage page = (NcertQuestionPage) mIcsSpinner.getSelectedItem();
        if (page != null) {
            questions.addAll(page.getAllRandomQuestions());
            questions.addAll(page.getAllExerciseQuestions());
        }
        mQuestionList = questions;
        mDrawerAdapter.notifyDataSetChanged();
        return questions;
    }

    public List<NcertQuestion> getList() {
        return mQuestionList;
    }

    /**
     * The solutions saved when they were last fetched; without them the screen closes.
     */
    public ChapterNcertSolution getNcertSolutionObj() {
        ChapterNcertSolution solution = SharedPrefUtils.getChapterncertsolution(getApplicationContext());
        // Without a saved copy, a user who is not a valid offline user gets a toast, the screen
        // closes and null is returned; a valid offline user gets null set as content instead.
        if (solution == null && !OfflineUtils.isValidOfflineUser) {
            Toast.makeText(this, "Sorry! Something went wrong. Please try again later.", Toast.LENGTH_LONG).show();
            finish();
        } else {
            QuavodorApplication.getInstance().setContent(solution);
        }
        return solution;
    }

    public int getSubjId() {
        return mSubjectId;
    }

    public int getTextId() {
        return mTextbookId;
    }

    public int getChaptId() {
        return mChapterId;
    }

    /**
     * The selected page's number, or "" before the pages are loaded.
     */
    public String getPageNo() {
        // Works before setUpActionBar too: a null spinner or no selection gives "".
        Object page = mIcsSpinner == null ? null : mIcsSpinner.getSelectedItem();
        return page instanceof NcertQuestionPage ? ((NcertQuestionPage) page).getPageNo() : "";
    }

    @Override
    public int getSubjectId() {
        return mSubjectId;
    }

    @Override
    public SubjectData getCurrSubject() {
        return mCurrentSubject;
    }

    @Override
    public TextbookData getCurrentBook() {
        return mCurrentTextbook;
    }

    @Override
    public List<String> getLessonNameList() {
        return null;
    }

    /**
     * There are no lessons to slide to on this screen.
     */
    @Override
    public void slideContent(int position) {
    }

    @Override
    public void sendBackReturnIntent() {
        // Returns RESULT_OK with an empty intent, then closes.
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }

    /**
     * The drawer rows: "Q<no>" for each question of the selected page.
     */
    private class QuestionDrawerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Counts mQuestionList at each call, so rows follow the selected page after a notify.
            return mQuestionList.size();
        }

        @Override
        public NcertQuestion getItem(int position) {
            return mQuestionList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the question id.
            return getItem(position).getQuesId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            // Recycled rows are reused, so the views below are hidden again each time.
            if (row == null)
                row = LayoutInflater.from(parent.getContext()).inflate(R.layout.question_drawer_list_item, parent, false);
            // The shared row layout's header, flag and option views are hidden, leaving only the
            // label, which uses the question number, not the id: number 3 shows "Q3".
            row.findViewById(R.id.text_header).setVisibility(View.GONE);
            row.findViewById(R.id.flag).setVisibility(View.GONE);
            row.findViewById(R.id.option).setVisibility(View.GONE);
            ((TextView) row.findViewById(R.id.text_child)).setText("Q" + getItem(position).getQuesNo());
            return row;
        }
    }
}
