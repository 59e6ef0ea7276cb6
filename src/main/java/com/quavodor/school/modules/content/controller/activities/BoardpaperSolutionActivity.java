/*
 * The paper is read in onCreate, from the application content or else the copy in shared
 * preferences, and the screen closes at once when it has no sections. Set-up of the spinner and
 * pager waits for onStart, when the question fragment's pager exists, and runs only once. From
 * then on the spinner's selected section decides what is shown: updatePager and
 * updatePreviousPager copy its questions into mQuestionList, which the inner pager adapter and
 * getList read, and then queue a refresh of the fragment's buttons.
 */
package com.quavodor.school.modules.content.controller.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.modules.account.model.data.SubjectData;
import com.quavodor.school.modules.account.model.data.TextbookData;
import com.quavodor.school.modules.content.controller.fragments.FragmentBoardPaperQuestion;
import com.quavodor.school.modules.content.controller.fragments.FragmentLesson;
import com.quavodor.school.modules.content.model.data.BoardPaperSolution;
import com.quavodor.school.modules.content.model.data.BoardPapersQuestions;
import com.quavodor.school.modules.content.model.data.BoardQuestionsSectionList;
import com.quavodor.school.modules.content.model.data.QuavodorContent;
import com.quavodor.school.modules.content.widgets.NonSwipeableViewPager;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.FileUtils;
import com.quavodor.school.utils.SharedPrefUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a board paper's questions with their solutions, section by section. The toolbar spinner
 * picks the section; the question fragment's pager shows its questions, each flipping to its
 * solution. The paper comes from the application content set by the test instruction screen.
 */
public class BoardpaperSolutionActivity extends BaseActivity implements FragmentLesson.FragmentCallBackHandler {

    public Spinner mIcsSpinner;
    /**
     * The MathJax page put in front of question and solution HTML that holds formulas.
     */
    public String mathJx;
    /**
     * Shows the selected section's label; tapping it opens the spinner.
     */
    private TextView mSpinnerTv;
    private FragmentBoardPaperQuestion mQuestionFragment;
    /**
     * Non-null and non-empty once onCreate has gone past its check.
     */
    private List<BoardQuestionsSectionList> mSections;
    /**
     * Starts empty so the pager shows no pages before the first update; it is replaced, never
     * changed in place, which the identity check in onItemSelected relies on.
     */
    private List<BoardPapersQuestions> mQuestionList = new ArrayList<>();
    /**
     * onStart runs every time the screen comes back, so this keeps the spinner and adapter from
     * being set up twice.
     */
    private boolean mPagerSetUp;

    @Override
    public void sendInternalPageView() {
        sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("board_paper_solutions")
                .setSubjectId(getSubjectId()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.s_boardpaper_solution);
        // Without a MathJax file the prefix is "", so formula HTML is loaded without it.
        String mathJaxPage = FileUtils.getMathJaxFile(this);
        mathJx = mathJaxPage == null ? "" : mathJaxPage;
        setupToolbar();
        mIcsSpinner = (Spinner) findViewById(R.id.ics_spinner);
        mSpinnerTv = (TextView) findViewById(R.id.tvSpinnerText);
        mSpinnerTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIcsSpinner.performClick();
            }
        });

        BoardPaperSolution solution = getBoardPaperSolutionObj();
        mSections = solution == null ? null : solution.getSection();
        // Finishing here leaves mQuestionFragment null, which makes onStart skip set-up.
        if (mSections == null || mSections.isEmpty()) {
            Toast.makeText(this, getResources().getString(R.string.no_data_found), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        mQuestionFragment = new FragmentBoardPaperQuestion();
        // The transaction is only committed here, so the fragment's views are not usable until
        // onStart.
        getSupportFragmentManager().beginTransaction().replace(R.id.ll_fragment1, mQuestionFragment).commit();
    }

    /**
     * The fragment's views exist from here on, so the sections and the pager are set up now.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // If the pager is still null nothing is marked done, and the next onStart tries again.
        if (!mPagerSetUp && mQuestionFragment != null && mQuestionFragment.mPagernonswipe != null) {
            mPagerSetUp = true;
            setUpSpinner();
            updatePager();
        }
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
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setUpSpinner() {
        mIcsSpinner.setAdapter(new LabelledSpinnerAdapter<BoardQuestionsSectionList>(this, mSections, mIcsSpinner) {
            @Override
            String label(BoardQuestionsSectionList section) {
                return "Section " + section.getSectionNo();
            }
        });
        // No animation; the label text is set by hand for this first selection because the
        // selection listener is added only below.
        mIcsSpinner.setSelection(0, false);
        mSpinnerTv.setText("Section " + mSections.get(0).getSectionNo());
        // With one section the spinner loses its background and the touch listener consumes every
        // touch, so the list cannot be opened by touching it.
        if (mSections.size() == 1)
            mIcsSpinner.setBackgroundResource(0);
        mIcsSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mSections.size() == 1;
            }
        });
        mIcsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The label follows every selection. The check below compares lists by reference:
                // when updatePager or updatePreviousPager already loaded this section's list,
                // nothing is redone. A section whose list is null gives a new empty list each
                // time, so it is always reloaded.
                mSpinnerTv.setText("Section " + mSections.get(position).getSectionNo());
                // Moves by the fragment's buttons set the pager themselves after the selection.
                if (selectedSectionQuestions() != mQuestionList) {
                    updatePager();
                    // Runs after the pager has been reloaded, for section changes made from the
                    // spinner.
                    mQuestionFragment.drawerReset();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Shows the selected section from its first question.
     */
    public void updatePager() {
        // Only called after set-up, so mQuestionFragment and its pager are non-null here.
        NonSwipeableViewPager pager = mQuestionFragment.mPagernonswipe;
        mQuestionList = selectedSectionQuestions();
        // The cast assumes the pager has no adapter yet or one of this class.
        QuestionPagerAdapter adapter = (QuestionPagerAdapter) pager.getAdapter();
        if (adapter == null) {
            pager.setAdapter(new QuestionPagerAdapter());
        } else {
            // With getItemPosition returning POSITION_NONE, this makes the pager drop every page
            // and build them again from the new list.
            adapter.notifyDataSetChanged();
        }
        // Without smooth scrolling, straight to the first question.
        pager.setCurrentItem(0, false);
        refreshButtons();
    }

    /**
     * Shows the selected (previous) section from its last question.
     */
    public void updatePreviousPager() {
        NonSwipeableViewPager pager = mQuestionFragment.mPagernonswipe;
        mQuestionList = selectedSectionQuestions();
        // A fresh adapter rather than a notify, so the pager starts from the new list. For an
        // empty section the item is -1, which ViewPager clamps to 0.
        pager.setAdapter(new QuestionPagerAdapter());
        pager.setCurrentItem(mQuestionList.size() - 1, false);
        refreshButtons();
    }

    private void refreshButtons() {
        // Posted so the fragment updates its buttons after the pager has handled the change;
        // skipped when the screen is closing.
        mQuestionFragment.mPagernonswipe.post(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing())
                    mQuestionFragment.buttonDissable();
            }
        });
    }

    private List<BoardPapersQuestions> selectedSectionQuestions() {
        BoardQuestionsSectionList section = (BoardQuestionsSectionList) mIcsSpinner.getSelectedItem();
        // The selected item is null while the adapter is empty.
        if (section == null || section.getQuestionslist() == null)
            return new ArrayList<>();
        return section.getQuestionslist();
    }

    /**
     * The questions of the selected section.
     */
    public List<BoardPapersQuestions> getList() {
        return mQuestionList;
    }

    /**
     * The paper held by the application, else the copy saved by the instruction screen.
     */
    public BoardPaperSolution getBoardPaperSolutionObj() {
        QuavodorContent content = QuavodorApplication.getInstance().getContent();
        if (content instanceof BoardPaperSolution)
            return (BoardPaperSolution) content;
        BoardPaperSolution saved = SharedPrefUtils.getBoardPaperSolution(getApplicationContext());
        // Putting the restored copy back into the application makes later calls take the first
        // branch.
        if (saved != null)
            QuavodorApplication.getInstance().setContent(saved);
        return saved;
    }

    @Override
    public int getSubjectId() {
        // 0 when the intent has no subjectId.
        return getIntent().getIntExtra("subjectId", 0);
    }

    @Override
    public SubjectData getCurrSubject() {
        return null;
    }

    @Override
    public TextbookData getCurrentBook() {
        return null;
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
        // Returns RESULT_OK with an empty intent before closing.
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }

    /**
     * One page per question of the section, showing the question; the fragment flips a page to
     * the solution through the tags "mainview", "view" and "text" plus the position.
     */
    private class QuestionPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Read live from mQuestionList, so any change to that field must be followed by a
            // notify or a new adapter.
            return mQuestionList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page counts as changed, so notifyDataSetChanged rebuilds them all.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View mainView = LayoutInflater.from(BoardpaperSolutionActivity.this)
                    .inflate(R.layout.e_ncertquestion, container, false);
            mainView.setTag("mainview" + position);
            WebView webView = (WebView) mainView.findViewById(R.id.e_ncertquestionweb);
            webView.setTag("view" + position);
            // JavaScript is needed for the MathJax page to render formulas.
            webView.getSettings().setJavaScriptEnabled(true);
            CommonUtils.setWebViewContentFontSize(webView.getSettings(), BoardpaperSolutionActivity.this);
            TextView label = (TextView) mainView.findViewById(R.id.e_ncertquestion_txt);
            label.setTag("text" + position);
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.webview_content_text_size));

            BoardPapersQuestions question = mQuestionList.get(position);
            // Label is "Q" plus the question id, e.g. id 7 shows "Q7:".
            label.setText("Q" + question.getQuestionId() + ":");
            String html = question.getQuestionhtml() == null ? "" : question.getQuestionhtml();
            // Only HTML with a math element gets the MathJax prefix; the suffix appended after it
            // closes div, body and html elements.
            if (html.contains("<math"))
                html = mathJx + html + "</div></body></html>";
            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            container.addView(mainView);
            return mainView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the view returned by instantiateItem.
            container.removeView((View) object);
        }
    }
}
