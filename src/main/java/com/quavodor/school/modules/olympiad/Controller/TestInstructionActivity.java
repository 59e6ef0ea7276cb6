/*
 * Loads a test's instructions, shows the question count, the allowed time and optional HTML
 * instructions, and starts the test when the button is tapped. Test-generator (TG) tests first
 * turn the selected chapters into SLO ids and then request TG instructions, and other categories
 * request instructions through the olympiad TestManager. Each answer returns through
 * onAPIResponse, which maps the request tag to a stage and dispatches it. Starting depends on the
 * category: board papers fetch questions and open the solution screen, TG tests open
 * TestScreenActivity at once, and the rest call a start-test API whose JSON decides what
 * TestScreenActivity receives. Before these steps the application's offline data is updated with
 * the current test id and category.
 */
package com.quavodor.school.modules.olympiad.Controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.modules.content.controller.activities.BoardpaperSolutionActivity;
import com.quavodor.school.modules.content.controller.utils.TestUtility;
import com.quavodor.school.modules.content.model.data.BoardPaperSolution;
import com.quavodor.school.modules.content.model.data.QuavodorContent;
import com.quavodor.school.modules.content.model.manager.TestManager;
import com.quavodor.school.modules.dashboard.ServerTimerHelper;
import com.quavodor.school.modules.mnOffline.model.data.OfflineData;
import com.quavodor.school.modules.mnOffline.utils.OfflineUtils;
import com.quavodor.school.modules.olympiad.TestConstants;
import com.quavodor.school.modules.olympiad.TestParser;
import com.quavodor.school.modules.olympiad.model.AttemptHistoryData;
import com.quavodor.school.modules.olympiad.model.TestInstructionsData;
import com.quavodor.school.utils.SharedPrefUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TestInstructionActivity extends BaseActivity implements OnAPIResponseListener{

    private LinearLayout llInstructions;
    private WebView wvInstructions;
    TextView tvNoOfQues, tvTime;
    private Button fab;
    private int testId;
    /**
     * Defaults to "1" and is replaced from the "testType" intent string in onCreate; it is only
     * forwarded to TestScreenActivity.
     */
    private String testType = "1";
    private int testCategory;
    private TestInstructionsData testInstructions;
    /**
     * End time in milliseconds, compared with the server clock to get the seconds left for
     * pre-board tests; 0 when the intent has no value.
     */
    private long testEndTime = 0;
    private AttemptHistoryData attemptHistoryData;
    /**
     * Chapter selection map read from the intent for TG tests only; it feeds both the SLO id
     * request and the TG instructions request.
     */
    private HashMap<String, Integer> chapter_selected;
    private int testExpirationId;
    /**
     * Comma-separated SLO ids; assigned only in handleSloIdResponse and null before that.
     */
    private String sloIds;
    private String textBookId;
    int subjectId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_instructions);
        testType=Utils.parseString(getIntent().getStringExtra("testType"), "1");
        subjectId = getIntent().getIntExtra("subjectId", -1);
        testEndTime = getIntent().getLongExtra("testEndTime", 0);
        testCategory = getIntent().getIntExtra("test_category", -1);
        // The test id arrives as a string extra and falls back to 0 when missing or not a number.
        testId = Utils.parseInt(getIntent().getStringExtra("testId"), 0);
        testExpirationId = getIntent().getIntExtra("testExpirationId",0);
        // The intent must carry extras; a missing "attemptHistory" gives null, which keeps the
        // default button text and takes the time from the instructions instead.
        attemptHistoryData = (AttemptHistoryData)getIntent().getExtras().getSerializable("attemptHistory");
        setupToolbar();
        inizializeView();
        // The progress dialog stays up until a response, an error or a parse failure hides it.
        showProgressDialog(this);
        sendScreenView("TestInstructionActivity");
        TestManager contentMngr = new TestManager(new TestParser(), this);
        //For TG Tests
        if(testCategory == TestConstants.TEST_CATEGORY.CONST_TEST_GENERATOR){
            chapter_selected = (HashMap<String, Integer>) getIntent().getSerializableExtra("testId_key");
            textBookId = getIntent().getIntExtra("textbookID", 0) + "";
            putOfflineData();

            // On a fresh create sloIds has not been set yet, so this path asks for SLO ids first;
            // their answer arrives under "get_slo_id_tag".
            if(sloIds == null || sloIds.trim().equals("")){
                getSloIdsForChapters(contentMngr);
            }else{
                contentMngr.getTGInstructions(sloIds, textBookId, subjectId + "", chapter_selected);
            }
        }else{
            // Fully qualified because the content module's TestManager is the one imported; the
            // answer arrives under "request_tag_get_o_test_instructions".
            com.quavodor.school.modules.olympiad.TestManager testManager = new
                    com.quavodor.school.modules.olympiad.TestManager(new TestParser(), this);
            testManager.getInstructions("request_tag_get_o_test_instructions", testId, testCategory);
        }

    }

    private void inizializeView(){
        llInstructions = (LinearLayout) findViewById(R.id.llInstructions);
        wvInstructions = (WebView) findViewById(R.id.wvInstructions);
        tvNoOfQues = (TextView) findViewById(R.id.tvNoOfQues);
        tvTime = (TextView) findViewById(R.id.tvTime);
        fab = (Button) findViewById(R.id.fab);



        // An attempt history with status 1 relabels the start button "Resume".
        if(attemptHistoryData!=null&&attemptHistoryData.getStatus()==1){
            fab.setText("Resume");
        }

        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendGAEvents("Test", "Instructions", "Start");
                putOfflineData();
                //For Board Paper
                if(testCategory == TestConstants.TEST_CATEGORY.CONST_BOARD_PAPER_SOLUTION){
                    startBoardPaper();
                }else if(testCategory == TestConstants.TEST_CATEGORY.CONST_TEST_GENERATOR){
                    startTGTests();
                }else{
                    // The start request's answer comes back under "request_tag_start_o_test" and
                    // is read by parseStartTestRespone.
                    showProgressDialog(null);
                    com.quavodor.school.modules.olympiad.TestManager testManager = new
                            com.quavodor.school.modules.olympiad.TestManager(new TestParser(), TestInstructionActivity.this);
                    testManager.startTest("request_tag_start_o_test", testId, testExpirationId);
                }
            }
        });

    }


    /**
     * Needs testInstructions to have arrived; by then testId holds the test user id copied from
     * the TG instructions response. The test opens at question 1 with the full duration.
     */
    private void startTGTests() {
        Intent intent = new Intent(this, TestScreenActivity.class);
        intent.putExtra("testId", testId);
        intent.putExtra("Test_Duration", testInstructions.getDuration());
        intent.putExtra("CurrentQuestion", 1 );
        intent.putExtra("test_category", testCategory);
        intent.putExtra("subjectId", subjectId);
        intent.putExtra("testType", testType);
        startActivity(intent);
        finish();
    }

    private void startBoardPaper() {
        // The answer arrives under "board_paper_data" and goes to handleBoardPaperResponse.
        TestManager testManager = new
                TestManager(new TestParser(), this);
        //For board paper testCategory is 0
        testManager.getTestQuestions(String.valueOf(testId), testCategory , "board_paper_data");
        showProgressDialog(null);
        if(OfflineUtils.isValidOfflineUser){
            putOfflineData();
        }
    }

    /**
     * The response is written to shared preferences in every case, but the solution screen opens
     * only when it is a BoardPaperSolution; otherwise this screen stays open.
     */
    private void handleBoardPaperResponse(AppData appData){
        QuavodorContent obj = (QuavodorContent)appData;
        SharedPrefUtils.writeObject(obj,TestInstructionActivity.this);
        if(obj!=null&&obj instanceof BoardPaperSolution){
            QuavodorApplication.getInstance().setContent(obj);
            Intent intent = new Intent(this , BoardpaperSolutionActivity.class);
            intent.putExtra("subjectId",subjectId);
            openActivity(intent);
            finish();
        }


    }

    /**
     * Reads the application's offline data, sets this test's id and category, and stores it back,
     * so later steps see the current test.
     */
    private void putOfflineData(){
        OfflineData offlineData = QuavodorApplication.getInstance().getOfflineData();
        offlineData.setTestId(testId);
        offlineData.setTestCategory(testCategory);
        QuavodorApplication.getInstance().setOfflineData(offlineData);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void sendInternalPageView() {
    }

    public void sendInternalTracking() {
    }

    @Override
    protected void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setBackgroundColor(getResources().getColor(R.color.color_primary));

        if(SharedPrefUtils.getSwitchMode()) {
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.offline_color_theme));
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                sendGAEvents("Test", "Instructions", "Close");
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Tags map to stages 0 to 4 and an unknown tag maps to -1, which does nothing. A failed
     * response shows the common error handling and closes the screen; a null response only hides
     * the progress dialog.
     */
    @Override
    public void onAPIResponse(AppData appData, String reqTag) {
        if(appData != null){
            if(appData.isSucceeded()) {

                int stage = -1;
                switch(reqTag){
                    case "get_slo_id_tag": 		stage = 0; break;
                    case "request_tag_get_o_test_instructions":  stage = 1; break;
                    case "get_tg_instructions_tag": 		stage = 2; break;
                    case "request_tag_start_o_test":	 		stage = 3; break;
                    case "board_paper_data": stage = 4;break;
                }

                switch(stage){
                    case 0: handleSloIdResponse(appData); 		break;
                    // Plain instructions and TG instructions share one handler because both carry
                    // TestInstructionsData.
                    case 1: case 2:
                        hideProgressDialog();
                        testInstructions = (TestInstructionsData) appData.getData();

                        // Time priority: a pre-board test counts down to testEndTime, an attempt
                        // history supplies its time left, a TG duration is already in seconds, and
                        // any other duration is in minutes, so 30 becomes 1800 seconds.
                        if(testCategory == TestConstants.TEST_CATEGORY.PRE_BOARD_TESTS){
                            calculateTime((int) ((testEndTime - ServerTimerHelper.getInstance().getCurrentTimeInMillis()) / 1000L));
                        }
                        else if(attemptHistoryData != null){
                            calculateTime(attemptHistoryData.getTime_left());
                        }else{
                            if(testCategory == TestConstants.TEST_CATEGORY.CONST_TEST_GENERATOR)
                                calculateTime(testInstructions.getDuration());
                            else
                                calculateTime(testInstructions.getDuration() * 60);
                        }
                        // The count is concatenated with an empty string so setText receives text
                        // rather than an int resource id.
                        tvNoOfQues.setText(testInstructions.getNoOfQuestions() + "");

                        // Non-empty instructions replace the layout's instruction list with the
                        // web view.
                        if(!testInstructions.getInstructions().equals("")){
                            llInstructions.setVisibility(View.GONE);
                            wvInstructions.setVisibility(View.VISIBLE);
                            try {
                                // URLEncoder turns spaces into "+", so those are turned back into
                                // spaces before the percent-encoded HTML is handed to loadData.
                                wvInstructions.loadData(URLEncoder.encode(testInstructions.getInstructions(), "utf-8").replaceAll("\\+", " "), "text/html; charset=UTF-8", null);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                        if(reqTag.equalsIgnoreCase("get_tg_instructions_tag")){
                            // For TG tests the test user id replaces testId, and startTGTests
                            // later passes it to the test screen.
                            testId = testInstructions.getTestUserId();
                        }
                        break;
                    case 3: hideProgressDialog();
                        try {
                            parseStartTestRespone(appData.getData().toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 4 : hideProgressDialog();
                        handleBoardPaperResponse(appData);
                        break;
                }
            }else{
                hideProgressDialog();
                handleCommonErrors(appData);
                finish();
            }
        }else{
            hideProgressDialog();
        }
    }
    /**
     * Converts a duration in seconds to hours, minutes and seconds text
     * @param timeInSec
     */
    private void calculateTime(int timeInSec) {
        // Example: 3725 seconds gives 1 hour, 2 min and 5 secs, shown as "01 hour 02 min 05 secs
        // "; 3600 gives "01 hour " because zero parts are dropped, and a negative time leaves
        // every part non-positive, so the text is empty.
        int sc = timeInSec % 60;;
        int min = (timeInSec / 60) % 60;
        int hrs = (timeInSec / 60) / 60;
        tvTime.setText(getPaddedString(hrs, " hour ") + getPaddedString(min, " min ") + getPaddedString(sc, " secs "));
    }
    /**
     * Zero-pads single digit values and appends the unit; empty when the value is not positive
     * @param param
     * @param str
     */
    private synchronized String getPaddedString(int param, String str) {
        // Example: 7 with " min " gives "07 min ", 12 gives "12 min ", and 0 gives "".
        return param > 0 ? param < 10 ? "0" + param + str : param + str : "";
    }

    /**
     * Builds the comma-separated SLO id string from the response list and records the test in the
     * offline data before deciding how to continue.
     */
    private void handleSloIdResponse(AppData appData){
        TestManager contentMngr = new TestManager(new TestParser(), this);
        ArrayList slos = (ArrayList)appData.getData();
        sloIds = TestUtility.getCommaSeparatedSloIds(slos);

        putOfflineData();

        // A blank SLO list leaves nothing to test on, so the screen says so and closes; only a
        // non-blank list moves on to the TG instructions request.
        if(sloIds == null || sloIds.trim().equals("")){
            hideProgressDialog();
            showShortToast("No Questions Available.");
            finish();
        }else{
            contentMngr.getTGInstructions(sloIds, textBookId, subjectId + "", chapter_selected);
        }
    }


    private void getSloIdsForChapters(TestManager contentMngr) {
        contentMngr.getSloIdForChapters(chapter_selected, "get_slo_id_tag");
    }

    /**
     * Throws JSONException when the "status" key or any key inside data.TestUser is missing; the
     * stage 3 handler catches it. Status 1 opens TestScreenActivity with id, timeLeft and
     * currentQuestion, which fall back to 0, 0 and 1 when not numeric. Any other status shows the
     * response's message, or an empty toast if it has none.
     */
    private void parseStartTestRespone(String startTestRes) throws JSONException{
        JSONObject data = new JSONObject(startTestRes);
        new AppData();
        if(data.getInt("status") == 1){
            data = data.getJSONObject("data").getJSONObject("TestUser");
            int id = Utils.parseInt(data.getString("id"), 0);
            int timeLeft = Utils.parseInt(data.getString("timeLeft"), 0);
            int currentQues = Utils.parseInt(data.getString("currentQuestion"), 1);

            Intent intent = new Intent(TestInstructionActivity.this, TestScreenActivity.class);
            intent.putExtra("testId", testId);
            // Pre-board tests ignore timeLeft and send the seconds left until testEndTime by the
            // server clock.
            if(testCategory==TestConstants.TEST_CATEGORY.PRE_BOARD_TESTS)
                intent.putExtra("Test_Duration", (int)((testEndTime - ServerTimerHelper.getInstance().getCurrentTimeInMillis()) / 1000L));
            else
                intent.putExtra("Test_Duration", timeLeft);
            intent.putExtra("CurrentQuestion", currentQues );
            intent.putExtra("testUserId", id);
            intent.putExtra("test_category", testCategory);
            intent.putExtra("subjectId", subjectId);
            intent.putExtra("testType", testType);
            intent.putExtra("testExpirationId",testExpirationId);
            if(attemptHistoryData != null){
                Bundle bundle=new Bundle();
                bundle.putSerializable("attemptHistory", attemptHistoryData);
                intent.putExtras(bundle);
            }if(testCategory == TestConstants.TEST_CATEGORY.DAILY_DOSE_TESTS){
                intent.putExtra("textbookId", getIntent().getIntExtra("textbookId", 0));
                intent.putExtra("chapterId", getIntent().getIntExtra("chapterId", 0));
            }
            startActivity(intent);
            finish();
        }else{
            showShortToast(data.optString("message"));
        }
    }

    @Override
    public void onInternalServerError(String errMsg, String reqTag) {
        hideProgressDialog();
        showShortToast(errMsg);
        finish();
    }
    @Override
    public void onAPIParsingException(JSONException e, String reqTag) {
        hideProgressDialog();
        finish();
    }
}
