/*
 * Shows the results of a finished topic test and records the lesson's progress. onCreate reads the
 * lesson and its subject, textbook and chapter ids from the launching intent and measures the
 * screen width. addViews then builds the report: a summary table, filled by setTabularData from
 * the counts that setCorrectIncorrectCount tallies, followed by one row per question rendered by
 * ViewHolderQuestionWiseReport. Last, setUpStatus checks the stored lesson status and, unless it
 * is 1, sends the result from a background thread, with AllQuesRight picking the pass flag and
 * setting correctcount. Every step reads currentLesson, so it must be set before addViews and
 * setUpStatus run.
 */
package com.quavodor.school.modules.content.controller.activities;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Spanned;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.quavodor.school.R;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.db.LessonProgressDao;
import com.quavodor.school.modules.content.controller.adapters.ViewHolderQuestionWiseReport;
import com.quavodor.school.modules.content.model.data.Lesson;
import com.quavodor.school.modules.content.model.data.McQuestion;
import com.quavodor.school.modules.content.model.manager.StudyModuleManager;
import com.quavodor.school.modules.content.model.parser.StudyModuleParser;
import com.quavodor.school.modules.content.widgets.EllipsizingTextView;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.SharedPrefUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class TopicTestReportActivity extends BaseActivity implements OnAPIResponseListener {

    /**
     * The lesson whose flash test questions, with their chosen options, drive every count and
     * every row on this screen.
     */
    public Lesson currentLesson;
    /**
     * Handed to EllipsizingTextView through setHashMap in addViews before any question row is
     * built, so the rows and this activity share one map.
     */
    public HashMap<Integer, Spanned> hashMapElicpseText = new HashMap<Integer, Spanned>();
    /**
     * One flag per question, all false once addViews has run; it stays null until then.
     */
    public List<Boolean> showWebView = null;
    /**
     * Ids from the launching intent, each 0 when its extra is missing; all three are used for the
     * status lookup and sent with the progress data.
     */
    public int passedSubject, passedTextBookId, passedChapterId;
    /**
     * Tallies for the summary table; as fields they start at 0 and are only ever incremented, by
     * setCorrectIncorrectCount.
     */
    int skipped_count, correct_count, incorrect_count;
    /**
     * Number of questions answered right, written by AllQuesRight and sent with the progress data;
     * it holds a real value only after AllQuesRight has run.
     */
    private int correctcount;
    /**
     * Screen width in pixels from the default display, passed to every
     * ViewHolderQuestionWiseReport.
     */
    private int deviceWidth = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s_topic_test_report);
        currentLesson = (Lesson) getIntent().getSerializableExtra(
                "passedSubject");
        passedSubject = getIntent().getIntExtra("subjectId", 0);
        passedTextBookId = getIntent().getIntExtra("textbookID", 0);
        passedChapterId = getIntent().getIntExtra("chapter1d", 0);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        deviceWidth = size.x;
        // addViews needs deviceWidth from the lines above, and the progress send in setUpStatus
        // starts last, on its own thread.
        addViews();
        setupToolbar();
        setUpStatus();
    }

    /**
     * Holds the four summary TextViews of the inflated tabular layout so setTabularData can fill
     * them.
     */
    class ViewHolderDetailedReport {
        public TextView textViewTotalQuestion, textViewCorrect,
                textViewIncorrect, textViewSkipped;

        public ViewHolderDetailedReport(View view) {
            this.textViewTotalQuestion = (TextView) view
                    .findViewById(R.id.textViewTotalQues);
            this.textViewCorrect = (TextView) view
                    .findViewById(R.id.textViewCorrect);
            this.textViewIncorrect = (TextView) view
                    .findViewById(R.id.textViewIncorrect);
            this.textViewSkipped = (TextView) view
                    .findViewById(R.id.textViewSkipped);
        }
    }

    /**
     * Wraps one inflated report row, whose container receives a single question's view.
     */
    class ViewHolderReportRow {
        public LinearLayout linearLayoutRowContainer;

        public ViewHolderReportRow(View viewOfReportRow) {
            this.linearLayoutRowContainer = (LinearLayout) viewOfReportRow
                    .findViewById(R.id.lay_row_container);

        }
    }

    @Override
    public void sendInternalPageView() {
        // Reports a page view under the name topic_test_report through the internal tracking
        // manager.
        sendInternalTracking(InternalTrackingManager.getInstance().
                getPageViewTrackingInstance("topic_test_report"));
    }
    /**
     * on pause of activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * on resume of activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * for setting up toolbar
     */
    @Override
    protected void setupToolbar() {
        // Uses the layout's tlbSearch toolbar as the action bar with zero content insets; when
        // SharedPrefUtils reports switch mode, CommonUtils then restyles it for offline mode with
        // the same title.
        Toolbar toolbar = (Toolbar) findViewById(R.id.tlbSearch);
        toolbar.setContentInsetsAbsolute(0,0);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            (actionBar).setDisplayHomeAsUpEnabled(true);
            (actionBar).setTitle("Test report");
        }
        if(SharedPrefUtils.getSwitchMode()) {
            CommonUtils.setToolbarOfflineMode(TopicTestReportActivity.this, "Test report");
        }
    }

    /**
     * for setting up menu options
     * 
     * @param item
     *            menu item
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in setupToolbar ends this activity.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setUpStatus() {
        // Looks up the stored status by chapter, subject, textbook and lesson id; the result is
        // sent only when that status is not 1.
        LessonProgressDao dbaccess = new LessonProgressDao();
        int status = dbaccess.getLessonStatus(passedChapterId,
                passedSubject, passedTextBookId, currentLesson
                .getLessonId());
        if (status != 1) {
            // The manager call runs on a new thread so it stays off the main thread.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {

                    StudyModuleManager studyModuleManager = new StudyModuleManager(
                            new StudyModuleParser(),
                            TopicTestReportActivity.this);
                    // Check all ques correctly
                    if (AllQuesRight()) {
                        // The condition is evaluated before the call's arguments, so correctcount
                        // has already been updated by AllQuesRight when it is passed; 1 here marks
                        // every question right, the 0 in the else branch marks at least one miss.
                        studyModuleManager
                                .sendTopicTestProgressDataInSlo(
                                        TopicTestReportActivity.this,
                                        passedSubject,
                                        passedTextBookId,
                                        passedChapterId,
                                        currentLesson.getLessonId(),
                                        1, correctcount);

                    } else {

                        studyModuleManager
                                .sendTopicTestProgressDataInSlo(
                                        TopicTestReportActivity.this,
                                        passedSubject,
                                        passedTextBookId,
                                        passedChapterId,
                                        currentLesson.getLessonId(),
                                        0, correctcount);
                    }
                }
            });
            thread.start();
        }
    }

    /**
     * Starts correctcount at the question count and subtracts one per question whose chosen option
     * does not match. getAnswer() is 1-based and getChoosenOption() 0-based, so an answer of 3
     * matches chosen option 2, and a skipped question, stored as -1, matches no answer of 1 or
     * more. With 3 questions and one miss, correctcount ends at 2 and the method returns false; an
     * empty list gives 0 == 0 and returns true.
     */
    private boolean AllQuesRight() {
        List<?> testQues = currentLesson.getFlashTestQuestions();
        correctcount = testQues.size();
        for (int i = 0; i < currentLesson
                .getFlashTestQuestions().size(); i++) {

            // The list is typed List<?> here, so each element is cast to McQuestion.
            McQuestion mcQuestion = (McQuestion) testQues
                    .get(i);
            boolean isCorrectAnswer = false;

            int correctOption = mcQuestion.getAnswer() - 1;

            if (correctOption == mcQuestion.getChoosenOption())
                isCorrectAnswer = true;

            if (!isCorrectAnswer) {

                correctcount--;

            }

        }
        if (correctcount == currentLesson.getFlashTestQuestions()
                .size())
            return true;
        else
            return false;
    }

    /**
     * Builds the whole report inside reportItemContainer: any existing children are cleared, the
     * summary table goes first, and one row per question is appended below it.
     */
    private void addViews() {

        LinearLayout linearLayoutReportContainer = (LinearLayout) findViewById(R.id.reportItemContainer);

        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewOfTabularLayout = inflater.inflate(
                R.layout.e_tabular_layout, null);

        ViewHolderDetailedReport viewHolderDetailedReport = new ViewHolderDetailedReport(
                viewOfTabularLayout);
        setTabularData(viewHolderDetailedReport, viewOfTabularLayout);

        linearLayoutReportContainer.removeAllViews();
        linearLayoutReportContainer.addView(viewOfTabularLayout);

        // One false flag per question, created before any question row is built.
        showWebView = new ArrayList<Boolean>();
        EllipsizingTextView.setHashMap(hashMapElicpseText);
        for (int i = 0; i < currentLesson.getFlashTestQuestions().size(); i++)
            showWebView.add(i, false);

        for (int i = 0; i < currentLesson
                .getFlashTestQuestions().size(); i++) {

            LayoutInflater inflaterReportRow = (LayoutInflater) this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View viewOfReportRow = inflaterReportRow.inflate(
                    R.layout.e_test_report_row, null);

            ViewHolderReportRow viewHolderReportRow = new ViewHolderReportRow(
                    viewOfReportRow);

            LayoutInflater inflaterQuesWiseReport = (LayoutInflater) this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View viewOfQuesWiseReport = inflaterQuesWiseReport.inflate(
                    R.layout.e_question_wise_report, null);

            // Each question gets its own holder built with this activity and the screen width;
            // showHideSolutionView runs before getQuestionWiseReport fills the holder, and the
            // returned holder's questionView is what gets placed in the row.
            ViewHolderQuestionWiseReport quesWiseViewHolder = new ViewHolderQuestionWiseReport(
                    viewOfQuesWiseReport, TopicTestReportActivity.this,
                    deviceWidth);

            quesWiseViewHolder.showHideSolutionView(
                    quesWiseViewHolder, i);

            quesWiseViewHolder = quesWiseViewHolder
                    .getQuestionWiseReport(
                            quesWiseViewHolder,
                            i,
                            currentLesson
                                    .getFlashTestQuestions().get(i));

            viewHolderReportRow.linearLayoutRowContainer
                    .addView(quesWiseViewHolder.questionView);
            linearLayoutReportContainer.addView(viewOfReportRow);
        }

    }

    private void setTabularData(
            ViewHolderDetailedReport viewHolderDetailedReport,
            View viewOfTabularLayout) {
        // The tally must run first, because the three count fields are still 0 until
        // setCorrectIncorrectCount has run; the total shown is the question list size.
        setCorrectIncorrectCount();
        viewHolderDetailedReport.textViewTotalQuestion.setText(""
                + currentLesson.getFlashTestQuestions().size());
        viewHolderDetailedReport.textViewCorrect.setText(""
                + correct_count);
        viewHolderDetailedReport.textViewIncorrect.setText(""
                + incorrect_count);

        viewHolderDetailedReport.textViewSkipped.setText(""
                + skipped_count);

    }

    /**
     * Sorts each question into one bucket: chosen option -1 is skipped; otherwise the question is
     * correct when the option equals getAnswer() minus 1 and incorrect when it does not. With
     * answer 2, choosing 1 is correct, choosing 0 is incorrect and -1 is skipped, so after this
     * single run the three counts add up to the question total.
     */
    private void setCorrectIncorrectCount() {

        for (int i = 0; i < currentLesson.getFlashTestQuestions()
                .size(); i++) {

            McQuestion mcQuestion = currentLesson
                    .getFlashTestQuestions().get(i);
            int correctOption = mcQuestion.getAnswer() - 1;
            int choosenOption = mcQuestion.getChoosenOption();
            if (choosenOption != -1) {

                if (correctOption != choosenOption)
                    incorrect_count = incorrect_count + 1;
                else
                    correct_count = correct_count + 1;

            } else
                skipped_count = skipped_count + 1;
        }

    }

    /**
     * The three listener callbacks have empty bodies, so API results delivered to this activity
     * change nothing on screen.
     */
    @Override
    public void onAPIResponse(AppData result, String logTAG) {

    }

    @Override
    public void onInternalServerError(String result, String logTAG) {

    }

    @Override
    public void onAPIParsingException(JSONException e, String logTAG) {

    }

}
