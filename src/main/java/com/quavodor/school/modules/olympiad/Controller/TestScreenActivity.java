/*
 * Runs one test attempt: it reads the test's settings from the launching intent, requests the
 * questions, and shows one question per page in a pager. Answers from an earlier attempt are
 * attached to their questions before the pager is filled. Each time the page changes, the answer
 * on the page being left is normalised, stamped with the seconds spent on it, and posted to the
 * server. Pause and finish also post that save first, and the save response decides what comes
 * next: closing, or the finish request that leads to the attempt history screen. Daily dose tests
 * run without a timer and show a result sheet after each question.
 */
package com.quavodor.school.modules.olympiad.Controller;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.utilities.HtmlparsingUtil;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.content.model.manager.ContentManager;
import com.quavodor.school.modules.content.model.parser.ContentParser;
import com.quavodor.school.modules.content.widgets.NonSwipeableViewPager;
import com.quavodor.school.modules.mnOffline.model.data.OfflineData;
import com.quavodor.school.modules.mnOffline.utils.OfflineUtils;
import com.quavodor.school.modules.olympiad.TestConstants;
import com.quavodor.school.modules.olympiad.TestManager;
import com.quavodor.school.modules.olympiad.TestParser;
import com.quavodor.school.modules.olympiad.model.AttemptHistoryData;
import com.quavodor.school.modules.olympiad.model.QuestionHistoryData;
import com.quavodor.school.modules.olympiad.model.TestDrawerData;
import com.quavodor.school.modules.olympiad.model.TestQuestionData;
import com.quavodor.school.utils.SharedPrefUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;

/**
 * Shared state: currentPosition is the index of the page last selected, or -1 before any page is
 * selected. timeTaken counts the seconds since the last save. The pauseTest and finishTest flags
 * tell onAPIResponse what to do when a save response arrives.
 */
public class TestScreenActivity extends BaseActivity implements OnAPIResponseListener, TestQuestionDrawerFragment.HideToolBar, TestQuestionDrawerFragment.QuestionSelectionHandler {

    private Bundle savedInstanceState;
    private NonSwipeableViewPager viewPager;
    private RelativeLayout toolbar;
    /**
     * The questions response replaces this list, and setdata passes the same object to the pager
     * adapter. Changes made through either reference are therefore seen by both.
     */
    private ArrayList<TestQuestionData> testQuestionDataList = new ArrayList<TestQuestionData>();
    private TextView tvTimer;
    /**
     * Colours the toolbar and is passed to the question drawer.
     */
    private int subjectColorId = R.color.color_primary;
    private int subjectId, chapterId, testCategory, textbookId;
    private ImageView ivpauseTest, ivQuestion;
    /**
     * currentQues is a 1-based question number. totalTime, timeLeft and timeTaken are in seconds,
     * because startTimer multiplies timeLeft by 1000. warningTime is the remaining second at which
     * the timer text turns orange; it is initialised to 0.
     */
    private int currentQues = 0, totalTime = 0, timeTaken = 0, timeLeft = 0, warningTime = 0;
    private boolean pauseTest;
    private CountDownTimer countDownTimer;
    /**
     * finishTest is set while a finish is in progress, which blocks repeat Finish clicks.
     * first_time makes setdata start the timer only once and stops onResume from starting it
     * before the questions arrive.
     */
    private boolean finishTest, first_time = true;
    private ImageButton imNext, imPre;
    private Button btnFinish;
    /**
     * sessionId keeps its initial -1 in this class and is only passed on to the attempt history
     * screen.
     */
    private int currentPosition = -1, testId, sessionId = -1, testExpirationId, testUserId;
    private String testType = "1";
    private Button btn_view_solution, btn_next_questions, btn_show_report;
    private Dialog mBottomSheetDialog;
    private LinearLayout ll_answer_view;
    private TextView tv_answer;
    private ImageView iv_answer_type;
    private AttemptHistoryData attemptHistoryData;
    // moves the pager to the question whose id is received
    private ResultReceiver resultReceiver = new ResultReceiver(new Handler()) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            // Scans for the first question whose test question id matches the received one. If
            // none matches, the page stays where it is.
            for (int i = 0; i < testQuestionDataList.size(); i++) {
                if (testQuestionDataList.get(i).getTestQuestionId() == resultData.getInt("TestQuestionId")) {
                    viewPager.setCurrentItem(i);
                    break;
                }
            }
        }
    };

    @Override
    public void onQuestionSelect(int ID) {
        for(int i = 0; i < testQuestionDataList.size(); i++){
            if (testQuestionDataList.get(i).getTestQuestionId() == ID){
                viewPager.setCurrentItem(i);
                TestQuestionDrawerFragment drawerFragment = (TestQuestionDrawerFragment)getSupportFragmentManager()
                        .findFragmentByTag("FragmentAttached");
                if (drawerFragment != null){
                    getSupportFragmentManager().beginTransaction()
                            .remove(drawerFragment)
                            .commit();
                    toolbar.setVisibility(View.VISIBLE);
                }
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_screen);
        this.savedInstanceState = savedInstanceState;
        testType = getIntent().getStringExtra("testType");
        testId = getIntent().getIntExtra("testId", 0);
        testExpirationId = getIntent().getIntExtra("testExpirationId", 0);
        subjectId = getIntent().getIntExtra("subjectId", -1);
        textbookId = getIntent().getIntExtra("textbookId", 0);
        chapterId = getIntent().getIntExtra("chapterId", 0);
        totalTime = getIntent().getIntExtra("Test_Duration", 0);
        // Defaults to 1, the first question in 1-based terms.
        currentQues = getIntent().getIntExtra("CurrentQuestion",1);
        testUserId = getIntent().getIntExtra("testUserId", 0);
        testCategory = getIntent().getIntExtra("test_category", -1);
        timeLeft = totalTime;
        // After recreation, the remaining seconds replace the full duration, so the timer resumes
        // instead of restarting. The question number is the 1-based value stored by
        // onSaveInstanceState.
        if(savedInstanceState != null) {
            timeLeft = savedInstanceState.getInt("TimeLeft", 0);
            currentQues = savedInstanceState.getInt("CurrentQuestionPostion", 0);
        }
        // Under this check a restored 0 is raised to 1, so setdata opens the first question.
        if (OfflineUtils.validateUser()) {
            if (currentQues<1) {
                currentQues = 1;
            }
        }
        // May be null when no earlier attempt exists; setdata checks for that before using it.
        attemptHistoryData = (AttemptHistoryData) getIntent().getExtras().getSerializable("attemptHistory");
        inizializeUI();
        showProgressDialog(null);
        putOfflineData();
        // Test generator tests use a different request, but both use the same tag, so the response
        // is handled by the same branch.
        if (testCategory == TestConstants.TEST_CATEGORY.CONST_TEST_GENERATOR) {
            new TestManager(new TestParser(), this).getTGTestQuestions("request_tag_get_o_test_questions", "" + testId);
        } else {
            new TestManager(new TestParser(), this).getTestQuestions("request_tag_get_o_test_questions", "" + testId);
        }
        sendInternalTracking();
    }

    /**
     * Records the current test id and category in the application-wide offline data object.
     */
    private void putOfflineData() {
        OfflineData mOfflineData = QuavodorApplication.getInstance().getOfflineData();
        mOfflineData.setTestId(testId);
        mOfflineData.setTestCategory(testCategory);
        QuavodorApplication.getInstance().setOfflineData(mOfflineData);
    }

    @Override
    protected void onResume() {
        if(!first_time)
            startTimer();
        super.onResume();
    }

    @Override
    protected void onPause() {
        stopTimer();
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // This stores the 1-based question number under the same key onCreate reads back into
        // currentQues.
        outState.putInt("TimeLeft", timeLeft);
        outState.putInt("CurrentQuestionPostion", viewPager.getCurrentItem() + 1);
        super.onSaveInstanceState(outState);
    }

    /**
     * Starts a fresh countdown of timeLeft seconds that ticks once per second; daily dose tests
     * get no timer. Each tick shows the remaining time as HH:MM:SS. For example, 3725000 ms gives
     * 3725 s, so minutes is 62 and hours is 1; seconds becomes 5 and minutes becomes 2, and the
     * display reads "01:02:05".
     */
    public void startTimer() {
        if(testCategory != TestConstants.TEST_CATEGORY.DAILY_DOSE_TESTS) { // no timer for test category 8
            countDownTimer = null;
            countDownTimer = new CountDownTimer(timeLeft * 1000, 1000) {
                public void onTick(long millisUntilFinished) {
                    // These counters drive the per-question time in saveCurrentQuestion and the
                    // remaining time saved on rotation.
                    timeTaken++;
                    timeLeft--;
                    int seconds = (int) (millisUntilFinished / 1000);
                    int minutes = seconds / 60;
                    int hours = minutes / 60;

                    seconds = seconds % 60;
                    minutes = minutes % 60;
                    // Compares whole remaining seconds with warningTime, so the colour changes on
                    // the one tick that lands on that value.
                    if ((int) (millisUntilFinished / 1000) == warningTime) {
                        tvTimer.setTextColor(Color.parseColor("#ff6c00"));
                    }
                    tvTimer.setText(getPaddedString(hours) + ":" + getPaddedString(minutes) + ":" + getPaddedString(seconds));
                }

                // When time runs out, the test ends just as if End had been chosen in the close
                // dialog.
                public void onFinish() {
                    sendGAEvents("Test", "Close_Popup", "End");
                    finishTest();
                }
            };
            countDownTimer.start();
        }
    }

    private void stopTimer() {
        if (countDownTimer != null)
            countDownTimer.cancel();
    }

    /**
     * Pads to at least two digits: 7 becomes "07" and 12 stays "12". Hours of 100 or more show all
     * their digits.
     */
    private synchronized String getPaddedString(int time) {
        if (time < 10)
            return "0" + time;
        else
            return time + "";
    }

    /**
     * Binds the views and wires every button and pager listener. It must run before setdata, which
     * uses viewPager, imNext and btnFinish.
     */
    private void inizializeUI() {
        viewPager = (NonSwipeableViewPager) findViewById(R.id.viewpager);
        tvTimer = (TextView) findViewById(R.id.tvTimer);
        ivpauseTest = (ImageView) findViewById(R.id.ivPauseTest);
        ivQuestion = (ImageView) findViewById(R.id.ivQuestion);
        imNext = (ImageButton) findViewById(R.id.imNext);
        imPre = (ImageButton) findViewById(R.id.imPre);
        btnFinish = (Button) findViewById(R.id.btnFinish);
        toolbar = (RelativeLayout)findViewById(R.id.toolbar);
        // The subject colour is applied first; in switch mode the offline theme colour replaces
        // it.
        toolbar.setBackgroundColor(getResources().getColor(subjectColorId));

        if (SharedPrefUtils.getSwitchMode()) {
            if (toolbar != null) {
                toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.offline_color_theme));
            }
        }

        // Daily dose tests show a plain "Test" header in place of the timer, hide the pause and
        // drawer buttons, and turn off pager paging, so movement happens only through the buttons.
        if(testCategory == TestConstants.TEST_CATEGORY.DAILY_DOSE_TESTS){
            tvTimer.setText("Test");
            ivpauseTest.setVisibility(View.GONE);
            ivQuestion.setVisibility(View.GONE);
            imPre.setVisibility(View.VISIBLE);
            viewPager.setPagingEnabled(false);
        }

        imNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In a daily dose test, Next opens the result sheet instead of moving on; that
                // sheet's Next button does the moving.
                if (testCategory == TestConstants.TEST_CATEGORY.DAILY_DOSE_TESTS) {
                    showQuestionStatusScreen();
                } else {
                    // ViewPager clamps the index to the last page, so pressing past the end stays
                    // on the last page.
                    viewPager.setCurrentItem(currentPosition + 1);
                }
            }
        });

        imPre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the first page, index -1 is clamped to 0.
                viewPager.setCurrentItem(currentPosition - 1);
            }
        });

        ivQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves first for testType "1", so the answer on the current page is normalised
                // and posted before the drawer lists it.
                if(testType.equalsIgnoreCase("1")){
                    saveCurrentQuestion(currentPosition);
                }
                // Builds one drawer entry per question. An entry is reviewed when its history has
                // the review flag, and attempted when its history has a non-empty chosen option. A
                // question with no history is neither.
                ArrayList<TestDrawerData> questionDataList = new ArrayList<TestDrawerData>();
                for(int x = 0; x < testQuestionDataList.size(); x++){
                    TestDrawerData testDrawerData = new TestDrawerData();
                    testDrawerData.setTestQuestionId(testQuestionDataList.get(x).getTestQuestionId());
                    testDrawerData.setTestQuestionFlow(testQuestionDataList.get(x).getTestQuestionFlow());
                    if(testQuestionDataList.get(x).getLastresumedQuestionHistory() != null && testQuestionDataList.get(x).getLastresumedQuestionHistory().getIsReview()){
                        testDrawerData.setIsReviewed(true);
                    }else{
                        testDrawerData.setIsReviewed(false);
                    }

                    if(testQuestionDataList.get(x).getLastresumedQuestionHistory() != null && !testQuestionDataList.get(x).getLastresumedQuestionHistory().getChoosenOption().equals("")){
                        testDrawerData.setIsAttempted(true);
                    }else{
                        testDrawerData.setIsAttempted(false);
                    }
                    testDrawerData.setTestSectionId(testQuestionDataList.get(x).getTestSectionId());
                    testDrawerData.setTestPartId(testQuestionDataList.get(x).getTestPartId());
                    testDrawerData.setTestPartName(testQuestionDataList.get(x).getTestPartName());
                    questionDataList.add(testDrawerData);
                }
                FragmentManager mFragmentManager = getSupportFragmentManager();
                FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
                // The current question's part id tells the drawer which part to open at. The tag
                // "FragmentAttached" is how onBackPressed and onQuestionSelect find and remove the
                // drawer again.
                mFragmentTransaction.replace(R.id.frag_placeholder, TestQuestionDrawerFragment.newInstance(questionDataList, subjectColorId, questionDataList.get(currentPosition).getTestPartId()), "FragmentAttached");
                mFragmentTransaction.commit();
            }
        });

        btnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Daily dose tests show the result sheet here. Other tests start finishing only if
                // a finish is not already running.
                if (testCategory == TestConstants.TEST_CATEGORY.DAILY_DOSE_TESTS) {
                    showQuestionStatusScreen();
                } else {
                    if (!finishTest )
                        finishTest();
                }
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                MLog.d("getposition", "  Position  " + position + "  PositionOffset    " + positionOffset);
            }

            // currentPosition still holds the page being left, so the save is applied to that page
            // before it is updated. The very first selection saves nothing because currentPosition
            // is -1. On the last page, Next is swapped for Finish.
            @Override
            public void onPageSelected(int position) {
                if(testType.equalsIgnoreCase("1")){
                    saveCurrentQuestion(currentPosition);
                }
                if(currentPosition > position){ // for back
                    sendGAEvents("Test", "Test_Content", "Slide");
                    sendGAEvents("Test", "Test_Content", "Previous");
                }else{
                    sendGAEvents("Test", "Test_Content", "Slide");
                    sendGAEvents("Test", "Test_Content", "Next");
                }
                currentPosition = position;
                if (position == testQuestionDataList.size()-1) {
                    imNext.setVisibility(View.GONE);
                    btnFinish.setVisibility(View.VISIBLE);
                    btnFinish.setText("Finish");
                } else {
                    imNext.setVisibility(View.VISIBLE);
                    btnFinish.setVisibility(View.GONE);
                }
                // In daily dose tests, Previous is hidden on the first page and shown on every
                // other page.
                if(testCategory == TestConstants.TEST_CATEGORY.DAILY_DOSE_TESTS){
                    if(position == 0){
                        imPre.setVisibility(View.GONE);
                    }else{
                        imPre.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        ivpauseTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendGAEvents("Test", "Test_Header", "Close");
                showClosePopUp();

            }
        });
    }

    /**
     * Normalises the chosen answer for question types 4 and 2, then records timeTaken and timeLeft
     * on the question and posts it. The response comes back under
     * "request_tag_save_o_test_questions", where the pause and finish flags choose the next step.
     * Position -1 means no page has been shown yet, so nothing is saved.
     */
    private void saveCurrentQuestion(int currentPosition) {
        if (currentPosition != -1) {
            TestQuestionData testQuestionData = ((TestScreenViewPagerAdapter) viewPager.getAdapter()).getTestQuestionDataList().get(currentPosition);
            // Type 4 answers have the form part#option, joined by "|". Options are grouped by
            // part, parts are put in ascending order, and options are sorted within each part. For
            // example, "2#5|1#3|2#1" groups into {2:[5,1], 1:[3]} and becomes "1#3|2#1,5".
            if (testQuestionData.getType() == 4){
                if (testQuestionData.getLastresumedQuestionHistory() != null && !testQuestionData.getLastresumedQuestionHistory().getChoosenOption().equals("")){
                    String choosenOption = testQuestionData.getLastresumedQuestionHistory().getChoosenOption();
                    Integer key = 0, value = 0;

                    Map<Integer, ArrayList<Integer>> partMap = new HashMap<Integer, ArrayList<Integer>>();
                    String[] choosenOptions = choosenOption.split("\\|");
                    for (int i = 0 ; i < choosenOptions.length ; i++) {
                        // Every piece must contain "#" with whole numbers on both sides. Otherwise
                        // indexing or parseInt throws.
                        String[] keyValueArr = choosenOptions[i].split("#");
                        key = Integer.parseInt(keyValueArr[0]);
                        value = Integer.parseInt(keyValueArr[1]);

                        if( partMap.containsKey(key) ) {
                            ArrayList<Integer> integers = partMap.get(key);
                            integers.add(value);
                            partMap.put(key, integers);
                        } else {
                            ArrayList<Integer> list = new ArrayList<Integer>();
                            list.add(value);
                            partMap.put(key, list);
                        }
                    }
                    // Copying into a TreeMap puts the part numbers in ascending order, since
                    // HashMap iteration order is not defined.
                    Map<Integer, ArrayList<Integer>> part1Map = new TreeMap<Integer, ArrayList<Integer>>(partMap);
                    String orderedAnswerpartWise = "";
                    for(int partValue : part1Map.keySet()) {
                        ArrayList<Integer> arrayList = part1Map.get(partValue);
                        Collections.sort(arrayList);
                        String temporder = "";
                        for (int temp = 0 ; temp < arrayList.size() ; temp++) {
                            temporder += arrayList.get(temp) + ",";
                        }
                        // Each option list loses its trailing comma and each part ends with "|";
                        // the final "|" is stripped when the result is stored.
                        orderedAnswerpartWise += partValue + "#" + temporder.substring(0, temporder.length() - 1) + "|";
                    }
                    testQuestionData.getLastresumedQuestionHistory().setChoosenOption(orderedAnswerpartWise.substring(0, orderedAnswerpartWise.length() - 1));
                    MLog.e("TestScreenActivity-----------PartMapSize", partMap.size() + "");
                }
            }
            // Type 2 answers are comma-separated option numbers, sorted as numbers. For example,
            // "3,1,2" becomes "1,2,3" and "10,2" becomes "2,10".
            if (testQuestionData.getType() == 2) {
                if (testQuestionData.getLastresumedQuestionHistory() != null && !testQuestionData.getLastresumedQuestionHistory().getChoosenOption().equals("")) {
                    String[] order = testQuestionData.getLastresumedQuestionHistory().getChoosenOption().split("\\,");
                    String sortedOptions = "";
                    ArrayList<Integer> orderData = new ArrayList<Integer>();
                    for (int i = 0; i < order.length; i++) {
                        orderData.add(Integer.parseInt(order[i]));

                    }
                    Collections.sort(orderData);
                    for (int g = 0; g < orderData.size(); g++) {
                        sortedOptions += orderData.get(g) + ",";
                    }
                    testQuestionData.getLastresumedQuestionHistory().setChoosenOption(sortedOptions.substring(0, sortedOptions.length() - 1));
                }

            }
            // The seconds counted since the last save are charged to this question. Resetting the
            // counter lets the next question start from 0.
            testQuestionData.setTimeTaken(timeTaken);
            testQuestionData.setTimeLeft(timeLeft);
            timeTaken = 0;
            // The adapter's list is the same object as testQuestionDataList, so the normalised
            // answer set above is the one posted.
            new TestManager(new TestParser(), this).postSaveQuestionResponse("request_tag_save_o_test_questions",
                    ((TestScreenViewPagerAdapter) viewPager.getAdapter()).getTestQuestionDataList().get(currentPosition), testUserId, testId, testExpirationId, testCategory);
        }
    }

    @Override
    protected void setupToolbar() {
        super.setupToolbar();
    }

    @Override
    public void onBackPressed() {
        TestQuestionDrawerFragment drawerFragment = (TestQuestionDrawerFragment)getSupportFragmentManager()
                .findFragmentByTag("FragmentAttached");
        if (drawerFragment != null){
            getSupportFragmentManager().beginTransaction()
                    .remove(drawerFragment)
                    .commit();
            toolbar.setVisibility(View.VISIBLE);
        }else {
            showClosePopUp();
        }
    }

    /**
     * Builds the leave dialog with cancel, pause and end actions. Pause is hidden for test
     * generator and pre-board tests. The unattempted count includes questions with no history and
     * those with an empty chosen option.
     */
    private void showClosePopUp() {
        final Dialog closeDialog = new Dialog(this);
        closeDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        closeDialog.setContentView(R.layout.dialog_leave_test);
        LinearLayout llCloseButton = (LinearLayout)closeDialog.findViewById(R.id.llCloseButton);
        Button btnCancel = (Button)closeDialog.findViewById(R.id.btnCancel);
        Button btnPause = (Button)closeDialog.findViewById(R.id.btnPause);
        if (testCategory == TestConstants.TEST_CATEGORY.CONST_TEST_GENERATOR || testCategory==TestConstants.TEST_CATEGORY.PRE_BOARD_TESTS){
            btnPause.setVisibility(View.GONE);
        }
        Button btnEnd = (Button)closeDialog.findViewById(R.id.btnEnd);
        int unAttemptedCount = 0;
        for (int i = 0; i < testQuestionDataList.size(); i++){
            if (testQuestionDataList.get(i).getLastresumedQuestionHistory() == null ||
                    testQuestionDataList.get(i).getLastresumedQuestionHistory().getChoosenOption().equals("")){
                unAttemptedCount++;
            }
        }
        TextView tvUnAttemptedQues = (TextView)closeDialog.findViewById(R.id.tvUnattemptedQues);
        // Replaces the "$" placeholder in the layout text with the count. A count of 0 hides the
        // line.
        tvUnAttemptedQues.setText(tvUnAttemptedQues.getText().toString().replace("$", unAttemptedCount+""));
        if (unAttemptedCount == 0)
            tvUnAttemptedQues.setVisibility(View.GONE);
        else if(unAttemptedCount == 1){
            tvUnAttemptedQues.setText(tvUnAttemptedQues.getText().toString().replace("$", unAttemptedCount+""));
            // For a single question, the plural "questions" in the text becomes "question".
            tvUnAttemptedQues.setText(tvUnAttemptedQues.getText().toString().replace("questions", "question"));

        }
        // Pause sets pauseTest before saving, so the save response broadcasts the pause message
        // and closes. For other test types the screen closes at once, without a save or a
        // broadcast.
        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendGAEvents("Test", "Close_Popup", "Pause");
                showProgressDialog(null);
                pauseTest = true;
                if (testType.equalsIgnoreCase("1")) {
                    saveCurrentQuestion(currentPosition);
                } else
                    finish();
            }
        });

        // The Cancel button and the close area both just dismiss the dialog.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendGAEvents("Test", "Close_Popup", "Cancel");
                closeDialog.dismiss();
            }
        });
        llCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendGAEvents("Test", "Close_Popup", "Cancel");
                closeDialog.dismiss();
            }
        });
        // End follows the same path as the Finish button and timer expiry.
        btnEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendGAEvents("Test", "Close_Popup", "End");
                finishTest();
            }
        });
        closeDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        closeDialog.show();
    }

    /**
     * For testType "1" the current question is saved first, and the save response sends the finish
     * request for the whole list. testType "2" sends the descriptive finish request directly. Any
     * other type closes the screen. The flag set here is what makes the save response continue
     * into finishing.
     */
    private void finishTest() {
        showProgressDialog(null);
        finishTest = true;
        if (testType.equalsIgnoreCase("1")) {
            saveCurrentQuestion(currentPosition);
        } else if (testType.equalsIgnoreCase("2")) {
            new TestManager(new TestParser(), this).finish_descriptive_test_request("request_tag_finish_o_mcq_test", testId);
        } else {
            finish();
        }



    }

    @Override
    public void onAPIResponse(AppData appData, String tag) {
        if (appData != null && appData.isSucceeded()) {
            if (tag.equals("request_tag_get_o_test_questions")) {
                testQuestionDataList = (ArrayList<TestQuestionData>) appData.getData();
                // Daily dose tests fetch bookmark states first; that response then calls setdata.
                if (testCategory == TestConstants.TEST_CATEGORY.DAILY_DOSE_TESTS){
                    getQuestionBookmarhedStatus();
                }else{
                    setdata();
                }

            }else if(tag.equals("req_tag_get_bookmark_content")){
                setBookmarkedQuesStatus(appData);
            }
            else if (tag.equals("request_tag_save_o_test_questions")) {
                // Pausing broadcasts "pause_test" and closes once the current answer is stored.
                if (pauseTest){
                    hideProgressDialog();
                    notifyFinish(true);
                    finish();
                } else if (finishTest) {
                    // The flag is cleared as the finish request carrying every question is sent.
                    finishTest = false;
                    new TestManager(new TestParser(), this).finish_mcq_test_request("request_tag_finish_o_mcq_test", ((TestScreenViewPagerAdapter) viewPager.getAdapter()).getTestQuestionDataList(), testUserId, testId, testExpirationId, testCategory);
                }
            } else if (tag.equals("request_tag_finish_o_mcq_test")) {
                hideProgressDialog();
                if (testType.equalsIgnoreCase("1")) {
                    Intent intent = new Intent(this, AttemptHistoryActivity.class);
                    intent.putExtra("testId", testId);
                    intent.putExtra("test_category", testCategory);
                    intent.putExtra("subjectId", subjectId);
                    intent.putExtra("sessionId", sessionId);
                    startActivity(intent);
                    notifyFinish(false);
                }
                if (!testType.equalsIgnoreCase("1"))
                    notifyFinish(false);
                finish();
            }
        } else {
            if (appData != null) {
                hideProgressDialog();
                showShortToast(appData.getErrorMessage());
                finish();
            } else {
                hideProgressDialog();
                finish();
            }
        }
    }

    /**
     * Marks each question whose getId value appears in the returned list, then builds the pages.
     * Both branches end in setdata.
     */
    private void setBookmarkedQuesStatus(AppData appData) {
        ArrayList<Integer> bookmarkedQuesIdList = (ArrayList<Integer>) appData.getData();
        if (bookmarkedQuesIdList.size() > 0){
            for (int i = 0; i < testQuestionDataList.size(); i++){
                if (bookmarkedQuesIdList.contains(testQuestionDataList.get(i).getId())){
                    testQuestionDataList.get(i).setBookmark(true);
                }
            }
            setdata();
        }else{
            setdata();
        }

    }

    /**
     * Joins the question ids with commas and no trailing comma; ids 11, 12 and 13 give "11,12,13".
     * A request is sent only when the joined string is non-empty, and its response is what
     * continues on to setdata.
     */
    private void getQuestionBookmarhedStatus() {
        String questions = "";
        for (int i = 0;i <testQuestionDataList.size() ; i++) {
            if (i != (testQuestionDataList.size() - 1)) {
                questions = questions + testQuestionDataList.get(i).getId() + ",";
            } else {
                questions = questions + testQuestionDataList.get(i).getId();
            }
        }
        if (!questions.equals(""))
            new ContentManager(new ContentParser(), this).getBookMarkedQuestionsStatus("req_tag_get_bookmark_content", 3, subjectId + "", questions);
    }

    /**
     * Builds the pages once the questions, and for daily dose tests the bookmarks, are known.
     * Prior answers are attached first so each page opens with them filled in. Then the pager
     * jumps to the saved question and the timer starts on the first load.
     */
    private void setdata(){

        Map<Integer, TestQuestionData> testQuesIdToTestQuestionDataMap = new HashMap<Integer, TestQuestionData>();

        for (int i = 0; i < testQuestionDataList.size(); i++){
            testQuesIdToTestQuestionDataMap.put(testQuestionDataList.get(i).getTestQuestionId(), testQuestionDataList.get(i));
        }

        if(attemptHistoryData != null && attemptHistoryData.getQuestionHistory() != null && attemptHistoryData.getQuestionHistory().size() > 0){
            for (int i = 0 ; i < attemptHistoryData.getQuestionHistory().size(); i++){
                // History entries whose question is not in the list are ignored. If two entries
                // share a question id, the later one wins.
                TestQuestionData testQuestionData = testQuesIdToTestQuestionDataMap.get(attemptHistoryData.getQuestionHistory().get(i).getTestQuestionId());
                if(testQuestionData != null){
                    testQuestionData.setLastresumedQuestionHistory(attemptHistoryData.getQuestionHistory().get(i));
                }
            }
        }

        TestScreenViewPagerAdapter adapter = new TestScreenViewPagerAdapter(getSupportFragmentManager(), testQuestionDataList);
        viewPager.setAdapter(adapter);
        // Any other start question is reached with setCurrentItem; for example, currentQues 3
        // selects page 2. That path lets onPageSelected set currentPosition and the Next/Finish
        // buttons.
        if(currentQues != 1){
            viewPager.setCurrentItem(currentQues - 1);
        }else{
            // On this path onPageSelected is not called, so currentPosition and the buttons are
            // set here directly. With a one-question test, Finish shows at once.
            if (!testQuestionDataList.isEmpty()) {
                currentPosition = currentQues - 1;
                ((TestScreenViewPagerAdapter) viewPager.getAdapter()).getTestQuestionDataList().get(currentPosition).getTestPartName();
                ((TestScreenViewPagerAdapter) viewPager.getAdapter()).getTestQuestionDataList().get(currentPosition).getTestQuestionFlow();
            }
            if(currentPosition  == testQuestionDataList.size() - 1){
                imNext.setVisibility(View.GONE);
                btnFinish.setVisibility(View.VISIBLE);
                btnFinish.setText("Finish");
            }else{
                imNext.setVisibility(View.VISIBLE);
                btnFinish.setVisibility(View.GONE);
            }
        }
        hideProgressDialog();

        // Later timer restarts happen in onResume.
        if (first_time) {
            startTimer();
            first_time = false;
        }
    }

    @Override
    public void onInternalServerError(String message, String tag) {
        hideProgressDialog();
        showShortToast(message);
        finish();
    }

    @Override
    public void onAPIParsingException(JSONException jsonException, String tag) {
        hideProgressDialog();
        showShortToast(jsonException.toString());
        finish();
    }

    /**
     * Looks up the page view tagged "fragment:" plus the position and returns the tag of its
     * parent view as the Fragment. It returns null when no such view is present in the pager.
     */
    public Fragment getFragment(int position) {
        final String FRAGMENT_TAG_PREFIX = "fragment:";

        View fragmentView = this.viewPager.findViewWithTag(FRAGMENT_TAG_PREFIX + position);
        if (fragmentView == null)
            return null;

        return (Fragment) ((View) fragmentView.getParent()).getTag();
    }

    /**
     * Creates a TestScreenFragment for each position from the shared question list.
     * FragmentStatePagerAdapter may destroy and recreate off-screen pages, so each page is rebuilt
     * from the list's current data.
     */
    public class TestScreenViewPagerAdapter extends FragmentStatePagerAdapter {

        List<TestQuestionData> testQuestionDataList;

        public TestScreenViewPagerAdapter(FragmentManager fm, List<TestQuestionData> testQuestionDataList) {
            super(fm);
            this.testQuestionDataList = testQuestionDataList;
        }

        public List<TestQuestionData> getTestQuestionDataList() {
            return testQuestionDataList;
        }

        @Override
        public Fragment getItem(int position) {
            // The activity's test type, category and subject, textbook and chapter ids are passed
            // to every page.
            return TestScreenFragment.create(testQuestionDataList.get(position), position, testType, testCategory, subjectId, textbookId, chapterId);
        }

        @Override
        public int getCount() {
            return testQuestionDataList.size();
        }

    }

    @Override
    public void hideToolBar() {
        toolbar.setVisibility(View.GONE);
    }

    /**
     * Sends an in-process broadcast whose message is "pause_test" when b is true and
     * "finish_descriptive_test_tag" otherwise. It carries the category and the test id as a
     * string.
     */
    private void notifyFinish(boolean b){
        Intent intent = new Intent();
        intent.setAction("finish_descriptive_test_tag");
        if (b)
            intent.putExtra("message", "pause_test");
        else
            intent.putExtra("message", "finish_descriptive_test_tag");
        intent.putExtra("TestType", testCategory);
        intent.putExtra("testId_key", String.valueOf(testId));
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Daily dose result sheet. It is built on first use and reused afterwards, with only the Next
     * label refreshed. The current question is then graded: type 5 shows the solution style, and
     * no history counts as skipped. Otherwise a case-insensitive match with the answer marks it
     * correct with status 1, and a mismatch marks it wrong with status 0.
     */
    private void showQuestionStatusScreen(){
        if (mBottomSheetDialog != null) {
            if (viewPager.getCurrentItem() == testQuestionDataList.size() - 1) {
                // The label is only text; the click listener in openBottomSheetNew decides by
                // position whether to finish or advance.
                btn_next_questions.setText("Finish");
            } else {
                btn_next_questions.setText("Next Question");
            }
            mBottomSheetDialog.show();
        }else{
            openBottomSheetNew();
        }
        mBottomSheetDialog.show();

       TestQuestionData testQuestionData = ((TestScreenViewPagerAdapter) viewPager.getAdapter()).getTestQuestionDataList().get(viewPager.getCurrentItem());
       if ( testQuestionData.getType() != 5) {
           if (testQuestionData.getLastresumedQuestionHistory() != null ) {
               if (testQuestionData.getLastresumedQuestionHistory().getChoosenOption().equalsIgnoreCase(testQuestionData.getAnswer())) {
                   testQuestionData.setQuesStatus(1);
                   correctAnswer();
                } else {
                   inCorrectANswer();
                   testQuestionData.setQuesStatus(0);
               }
           }else {
               skip();
           }
       }else{
           viewSolution();
       }
    }

    /**
     * Correct styling: tick icon, then the tick colour for the banner and the solution button text
     * and 4 px border. The button backgrounds must be GradientDrawable for these casts to succeed.
     */
    private void correctAnswer(){
        iv_answer_type.setImageDrawable(getResources().getDrawable(R.drawable.right_vector));
        tv_answer.setText("Correct Answer");
        btn_view_solution.setTextColor(getResources().getColor(R.color.correctanswer_tick));
        ll_answer_view.setBackgroundColor(getResources().getColor(R.color.correctanswer_tick));
        GradientDrawable gradientDrawable = (GradientDrawable) btn_view_solution.getBackground();
        gradientDrawable.setStroke(4, getResources().getColor(R.color.correctanswer_tick));
        GradientDrawable gradientDrawable1 = (GradientDrawable) btn_next_questions.getBackground();
        gradientDrawable1.setStroke(4, getResources().getColor(R.color.black));
    }

    /**
     * Wrong answer styling, laid out the same way with the wrong-answer icon and colour.
     */
    private void inCorrectANswer(){
        iv_answer_type.setImageDrawable(getResources().getDrawable(R.drawable.wrong_vector));
        tv_answer.setText("Wrong Answer");
        btn_view_solution.setTextColor(getResources().getColor(R.color.wrongtanswer_tick));
        ll_answer_view.setBackgroundColor(getResources().getColor(R.color.wrongtanswer_tick));
        GradientDrawable gradientDrawable = (GradientDrawable) btn_view_solution.getBackground();
        gradientDrawable.setStroke(4, getResources().getColor(R.color.wrongtanswer_tick));
        GradientDrawable gradientDrawable1 = (GradientDrawable) btn_next_questions.getBackground();
        gradientDrawable1.setStroke(4, getResources().getColor(R.color.black));
    }

    /**
     * Skipped styling, with the skip icon and colour.
     */
    private void skip(){
        iv_answer_type.setImageDrawable(getResources().getDrawable(R.drawable.skip));
        tv_answer.setText("Question Skipped");
        btn_view_solution.setTextColor(getResources().getColor(R.color.skip_question));
        ll_answer_view.setBackgroundColor(getResources().getColor(R.color.skip_question));
        GradientDrawable gradientDrawable = (GradientDrawable) btn_view_solution.getBackground();
        gradientDrawable.setStroke(4, getResources().getColor(R.color.skip_question));
        GradientDrawable gradientDrawable1 = (GradientDrawable) btn_next_questions.getBackground();
        gradientDrawable1.setStroke(4, getResources().getColor(R.color.black));
    }

    /**
     * Solution-only styling for type 5 questions; it reuses the skip icon with the solution
     * colour.
     */
    private void viewSolution(){
        iv_answer_type.setImageDrawable(getResources().getDrawable(R.drawable.skip));
        tv_answer.setText("View Solution");
        btn_view_solution.setTextColor(getResources().getColor(R.color.view_solution));
        ll_answer_view.setBackgroundColor(getResources().getColor(R.color.view_solution));
        GradientDrawable gradientDrawable = (GradientDrawable) btn_view_solution.getBackground();
        gradientDrawable.setStroke(4, getResources().getColor(R.color.view_solution));
        GradientDrawable gradientDrawable1 = (GradientDrawable) btn_next_questions.getBackground();
        gradientDrawable1.setStroke(4, getResources().getColor(R.color.black));
    }


    /**
     * Inflates the result sheet and stores its views in the fields that the four styling methods
     * change. The dialog fills the window and is anchored to the bottom.
     */
    public void openBottomSheetNew() {
        View view = getLayoutInflater().inflate(R.layout.bottomsheet_testscreen, null);
        btn_view_solution = (Button) view.findViewById(R.id.btn_view_solution);
        btn_next_questions = (Button) view.findViewById(R.id.btn_next_questions);
        btn_show_report = (Button) view.findViewById(R.id.btn_show_report);
        ll_answer_view = (LinearLayout) view.findViewById(R.id.ll_answer_view);
        tv_answer = (TextView) view.findViewById(R.id.tv_answer);
        iv_answer_type = (ImageView) view.findViewById(R.id.iv_answer_type);
        mBottomSheetDialog = new Dialog(this, R.style.MaterialDialogSheet);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.setCancelable(true);
        mBottomSheetDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);

        if (viewPager.getCurrentItem() == testQuestionDataList.size() - 1) {
            btn_next_questions.setText("Show Report");
        } else {
            btn_next_questions.setText("Next Question");
        }

        btn_view_solution.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the solution for the question currently on screen.
                TestQuestionData testQuestionData = testQuestionDataList.get(viewPager.getCurrentItem());
                openBottomSheet(testQuestionData);
            }
        });

        btn_next_questions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the last question this runs the finish flow inline. Type "1" saves the answer
                // and lets the save response send the finish request; other types close. On
                // earlier questions the pager advances with animation, and onPageSelected saves
                // the question just answered.
                mBottomSheetDialog.dismiss();
                if (viewPager.getCurrentItem() == testQuestionDataList.size() - 1) {
                    if (!finishTest) {
                        showProgressDialog(null);
                        finishTest = true;
                        if (testType.equalsIgnoreCase("1")) {
                            saveCurrentQuestion(currentPosition);
                        } else {
                            finish();
                        }
                    }
                }else{
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                }
            }
        });

        // Show Report closes the screen without any request.
        btn_show_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Shows the solution in a WebView inside a bottom sheet. A solution containing "<math" is
     * appended to the index.html template from assets plus closing tags; any other solution is
     * loaded alone. Both are passed through manipulateHtml before loading.
     */
    public void openBottomSheet(TestQuestionData testQuestionData){
        View view = getLayoutInflater().inflate(R.layout.bottom_sheet, null);
        String html = Utils.getAssetFileAsString(this, "index.html");
        WebView wvSolution = (WebView)view.findViewById(R.id.wvSolution);
        wvSolution.getSettings().setJavaScriptEnabled(true);
        wvSolution.getSettings().setDefaultTextEncodingName("utf-8");
        wvSolution.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        wvSolution.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        final Dialog dialog = new Dialog(this,R.style.MaterialDialogSheet);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
        if (testQuestionData.getSolution().contains("<math")) {
            html = html + "</div></body></html>";
            String htmlString = html + testQuestionData.getSolution();
            wvSolution.loadDataWithBaseURL(null, HtmlparsingUtil.manipulateHtml(htmlString), "text/html",
                    "UTF-8", null);
        } else{
            wvSolution.loadDataWithBaseURL(null, HtmlparsingUtil.manipulateHtml("" + testQuestionData.getSolution()), "text/html",
                    "UTF-8", null);
        }
        // The listener is attached to both the root view and the WebView, so a downward swipe on
        // either one can dismiss the sheet.
        view.setOnTouchListener(new MyTouchListener(wvSolution, dialog));
        wvSolution.setOnTouchListener(new MyTouchListener(wvSolution, dialog));

    }

    /**
     * Swipe-to-dismiss for the solution sheet. It reacts only while the WebView is scrolled to the
     * top, so scrolling the content up is not taken as a dismiss. For example, a press at y 100
     * released at y 180 moves 80, which is over 50, so the dialog is cancelled.
     */
    public class MyTouchListener implements View.OnTouchListener {

        WebView wvSolution;
        Dialog mBottomSheetDialog;
        float touchDownY = 0f;
        public  MyTouchListener(WebView wvSolution, Dialog mBottomSheetDialog){
            this.wvSolution = wvSolution;
            this.mBottomSheetDialog = mBottomSheetDialog;
        }
        public boolean onTouch(View v, MotionEvent event) {
            if(wvSolution.getScrollY() == 0){
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // save touch coordinates
                        touchDownY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // dismiss on a downward swipe of more than 50px
                        float touchUpY = event.getY();
                        if (touchUpY > touchDownY) {
                            float d = Math.abs(touchUpY - touchDownY);
                            if (d > 50) {
                                mBottomSheetDialog.cancel();
                            }
                        }
                }
            }

            // Returning false leaves the event unconsumed, so the WebView still scrolls and
            // handles taps.
            return false;
        }
    }

    @Override
    public void sendInternalPageView() {

    }

    /**
     * Called once from onCreate; its body is empty.
     */
    public void sendInternalTracking() {
    }
}
