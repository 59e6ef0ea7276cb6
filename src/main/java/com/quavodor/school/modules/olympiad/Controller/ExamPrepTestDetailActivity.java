/*
 * Shows the detail screen for one exam-prep test as a list of card sections, with a difficulty bar
 * and an optional countdown for today's test. onCreate reads the test from the extras and then
 * either fetches the user's attempt stats or goes straight to loading. That path continues with
 * exam-analysis videos for pre-board tests, then the live class and its teacher when the test has
 * a class id. Every successful response rebuilds the cards from the current fields. A local
 * broadcast reruns the stats fetch, and the countdown runs between onResume and onPause.
 */
package com.quavodor.school.modules.olympiad.Controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.content.model.data.VideoDataStudyMaterial;
import com.quavodor.school.modules.content.model.manager.ContentManager;
import com.quavodor.school.modules.content.model.parser.ContentParser;
import com.quavodor.school.modules.dashboard.ServerTimerHelper;
import com.quavodor.school.modules.olympiad.Controller.adapters.ExamPrepTestDetailAdapter;
import com.quavodor.school.modules.olympiad.TestConstants;
import com.quavodor.school.modules.olympiad.TestManager;
import com.quavodor.school.modules.olympiad.TestParser;
import com.quavodor.school.modules.olympiad.model.AttemptHistoryData;
import com.quavodor.school.modules.olympiad.model.DoubtSessionCard;
import com.quavodor.school.modules.olympiad.model.ExamAnalysisCard;
import com.quavodor.school.modules.olympiad.model.RevisionTestCard;
import com.quavodor.school.modules.olympiad.model.TakeTestCard;
import com.quavodor.school.modules.olympiad.model.TestListingData;
import com.quavodor.school.modules.user.model.data.OnlineTutionData;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.SharedPrefUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

public class ExamPrepTestDetailActivity extends BaseActivity implements OnAPIResponseListener {
    private RecyclerView rcv;
    private ProgressBar progressbar;

    private TestListingData passedTestData;
    private ArrayList<TestListingData> testList = new ArrayList<>();
    private ExamPrepTestDetailAdapter testListAdapter;
    private String videoIdsFromContent;

    private CountDownTimer countDownTimer;
    /**
     * Countdown remaining in milliseconds, taken from the timeLeft extra. Each timer tick
     * subtracts 1000, and the value is kept across pause and resume.
     */
    private long timeLeft = 0;
    /**
     * Absolute SystemClock.elapsedRealtime deadline for the upload window, built from the
     * uploadtimeLeft extra. It stays 0 when that extra is absent.
     */
    private long uploadTimerEnd = 0;
    private long testEndTime = 0;
    /**
     * Server clock reading taken once in onCreate. isStartTimer compares the test start against
     * it, so it does not advance while the screen stays open.
     */
    private long severTimeInMillis = System.currentTimeMillis();
    private boolean isTodaysTestCard;
    private OnlineTutionData onlineTutionData = new OnlineTutionData();
    private int testCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        severTimeInMillis = ServerTimerHelper.getInstance().getCurrentTimeInMillis();
        initUi();
        getIntentData();
        setupToolbar();
        setHotnessStyleProgressbar();
        setLayoutManager();
        // Stats are fetched only when the passed test carries no attempts list. That response then
        // runs the same analysis and data loading as the else branch, so both paths end in
        // setAdapter.
        if (passedTestData != null && passedTestData.getAttemptsList() == null) {
            getTestStats();
        } else {
            if (passedTestData != null && this.testCategory == TestConstants.TEST_CATEGORY.PRE_BOARD_TESTS) {
                getExamAnalysisData();
            }
            getData();
        }

        // Registered last and removed in onDestroy, so a finished descriptive test refreshes the
        // stats for the whole life of the screen.
        registerReceiver();
    }

    private void getTestStats() {
        showProgressbar();
        String userId = QuavodorApplication.getInstance().getNewProfileData().getUserId() + "";

        // The tag routes the response to the stats branch of onAPIResponse.
        new TestManager(new TestParser(), this).getTestUserStats(userId, passedTestData.getTestid(), "get_o_test_stats_tag");
    }

    private void getExamAnalysisData() {
        // Only the first video marker in the post notes is extracted, and the request is skipped
        // when there is none.
        videoIdsFromContent = fetchVideoIdsFromAllSlos(passedTestData);
        if (!TextUtils.isEmpty(videoIdsFromContent)) {
            new TestManager(new TestParser(), this).fetchStudyContentVideos(videoIdsFromContent, "get_videos_req_tag");
        }
    }

    /**
     * Card kind codes. Each section has its header at an even code, followed by its item at the
     * next odd code.
     */
    public interface TestPackDetailItemType {
            int REVISION_HEADER = 0;
        int REVISION_TEST = 1;
        int TAKE_TEST_HEADER = 2;
        int TAKE_TEST = 3;
        int EXAM_ANALYSIS_HEADER = 4;
        int EXAM_ANALYSIS = 5;
        int DOUBT_SESSION_HEADER = 6;
        int DOUBT_SESSION = 7;
    }

    public interface TestPackDetailItemFlow {
        int REVISION_HEADER_FLOW = 0;
        int REVISION_TEST_FLOW = 1;
        int TAKE_TEST_HEADER_FLOW = 2;
        int TAKE_TEST_FLOW = 3;
        int EXAM_ANALYSIS_HEADER_FLOW = 4;
        int EXAM_ANALYSIS_FLOW = 5;
        int DOUBT_SESSION_HEADER_FLOW = 6;
        int DOUBT_SESSION_FLOW = 7;
    }

    /**
     * Rebuilds the card list from scratch on each call. Revision and take-test header/item pairs
     * are always added. A doubt-session pair is added only once live-class session data has
     * arrived, and an exam-analysis pair only for pre-board tests, so a pre-board test with a live
     * session yields eight entries. A new adapter is attached each time, so the list reflects
     * whatever responses have landed so far.
     */
    private void setAdapter() {
        testList.clear();
        TestListingData revisionHeaderTestData = new TestListingData();
        revisionHeaderTestData.setTestCardType(new RevisionTestCard(true));

        TestListingData revisionTestData = new TestListingData();
        revisionTestData.setTestCardType(new RevisionTestCard(false));
        testList.add(revisionHeaderTestData);
        testList.add(revisionTestData);

        TestListingData testHeaderTestData = new TestListingData();
        testHeaderTestData.setTestCardType(new TakeTestCard(true));

        TestListingData testTestData = new TestListingData();
        testTestData.setTestCardType(new TakeTestCard(false));
        testList.add(testHeaderTestData);
        testList.add(testTestData);

        if (this.onlineTutionData != null && this.onlineTutionData.getSessionData() != null && passedTestData != null) {
            TestListingData doubtHeaderTestData = new TestListingData();
            doubtHeaderTestData.setTestCardType(new DoubtSessionCard(true));

            TestListingData doubtTestData = new TestListingData();
            doubtTestData.setTestCardType(new DoubtSessionCard(false));
            testList.add(doubtHeaderTestData);
            testList.add(doubtTestData);
        }

        if (testCategory == TestConstants.TEST_CATEGORY.PRE_BOARD_TESTS) {
            TestListingData analysisHeaderTestData = new TestListingData();
            analysisHeaderTestData.setTestCardType(new ExamAnalysisCard(true));

            TestListingData analysisTestData = new TestListingData();
            analysisTestData.setTestCardType(new ExamAnalysisCard(false));
            testList.add(analysisHeaderTestData);
            testList.add(analysisTestData);
        }

        passedTestData.setTestCategory(testCategory);
        // The adapter gets the upload time still remaining. For example, an uploadtimeLeft extra
        // of 600000 read 60000 ms ago leaves 540000. Without that extra the deadline is 0 and the
        // difference is negative.
        testListAdapter = new ExamPrepTestDetailAdapter(this, testList, passedTestData, onlineTutionData, uploadTimerEnd - SystemClock.elapsedRealtime(), testEndTime);
        rcv.setAdapter(testListAdapter);
    }


    private void setLayoutManager() {
        // A fixed size and no item animator let the per-second notifyItemChanged on the first card
        // redraw in place, without a change animation.
        rcv.setNestedScrollingEnabled(true);
        rcv.setHasFixedSize(true);
        rcv.setItemAnimator(null);
    }

    @Override
    public void initUi() {
        setContentView(R.layout.activity_exam_prep_test_detail);

        rcv = (RecyclerView) findViewById(R.id.rcv);
        progressbar = (ProgressBar) findViewById(R.id.progressBar);
        CommonUtils.setProgressBarColor(this, progressbar);
    }

    private void getIntentData() {
        Bundle mIntent = this.getIntent().getExtras();
        if (mIntent == null) {
            return;
        }
        Set<String> keys = mIntent.keySet();
        for (String key : keys) {
            switch (key) {
                case "testData":
                    passedTestData = (TestListingData) mIntent.getSerializable("testData");
                    break;
                case "test_category":
                    testCategory = mIntent.getInt("test_category");
                    break;
                case "timeLeft":
                    timeLeft = mIntent.getLong("timeLeft");
                    break;
                case "testEndTime":
                    testEndTime = mIntent.getLong("testEndTime");
                    break;
                case "uploadtimeLeft":
                    // Stored as an elapsedRealtime deadline rather than a duration, so setAdapter
                    // can derive the remaining time whenever it runs. Changes to the wall clock do
                    // not affect it.
                    uploadTimerEnd = SystemClock.elapsedRealtime() + mIntent.getLong("uploadtimeLeft");
                    break;
                case "isTodaysTestCard":
                    isTodaysTestCard = mIntent.getBoolean("isTodaysTestCard");
                    break;

            }
        }
    }

    @Override
    protected void setupToolbar() {
        Toolbar toobar = (Toolbar) findViewById(R.id.tlbSearch);
        toobar.setTitle(passedTestData != null ? passedTestData.getTestname() : "");
        toobar.setTitleTextColor(Color.WHITE);
        toobar.setNavigationIcon(R.drawable.arrow_back);
        toobar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        if (SharedPrefUtils.getSwitchMode() && toobar != null) {
            toobar.setBackgroundColor(ContextCompat.getColor(this, R.color.offline_color_theme));
        }
    }

    // Difficulty bar: grey track with a blue-to-red gradient clipped to the difficulty level.
    private void setHotnessStyleProgressbar() {
        ProgressBar progress = (ProgressBar) findViewById(R.id.progress);
        Drawable[] layers = new Drawable[3];
        layers[0] = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{Color.parseColor("#FFBEBEBE"), Color.parseColor("#FFBEBEBE")});
        layers[1] = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{Color.parseColor("#FFBEBEBE"), Color.parseColor("#FFBEBEBE")});
        layers[2] = new ClipDrawable(
                new GradientDrawable(
                        GradientDrawable.Orientation.LEFT_RIGHT,
                        new int[]{0xFF0000FF, 0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000}
                ),
                Gravity.START,
                ClipDrawable.HORIZONTAL
        );
        LayerDrawable layerDrawable = new LayerDrawable(layers);
        // ProgressBar finds its layers by these ids. The progress level sets how much of the clip
        // layer shows, revealing the gradient from the start edge.
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.secondaryProgress);
        layerDrawable.setId(2, android.R.id.progress);
        progress.setProgressDrawable(layerDrawable);
        // Difficulty is scaled by 100/5, so level 3 gives 60 and level 5 gives 100. A zero or
        // negative level, or no test data, falls back to 80.
        int level = passedTestData != null ? passedTestData.getDifficultyLevel() : 0;
        if (level > 0) {
            progress.setProgress((level * 100) / 5);
        } else {
            progress.setProgress(80);
        }
    }

    private void showProgressbar() {
        if (progressbar != null) {
            progressbar.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgressbar() {
        if (progressbar != null) {
            progressbar.setVisibility(View.GONE);
        }
    }

    /**
     * Collects every number inside [[VIDEO:n]] markers, in order. For example, "a [[VIDEO:42]] b
     * [[VIDEO:7]]" gives [42, 7]. A marker without digits does not match and is skipped.
     */
    public List<Integer> getVideoIdsFromContent(String source) {
        List<Integer> videoIdList = new ArrayList<>();
        String REGEX = "\\[\\[VIDEO:(\\d+)\\]\\]";
        Pattern pattern = Pattern.compile(REGEX);
        Matcher matcher = pattern.matcher(source);
        while (matcher.find()) {
            videoIdList.add(Integer.parseInt(matcher.group(1)));
        }
        return videoIdList;
    }

    /**
     * The stats map is keyed by test id. The passed test's attempts are replaced only by a
     * non-empty list, so an empty or missing entry keeps the current value.
     */
    private void handleSingleTestStatsResponse(AppData appData) {
        if (appData == null) {
            return;
        }
        HashMap<String, List<AttemptHistoryData>> testStatsMap = (HashMap<String, List<AttemptHistoryData>>) appData.getData();
        if (testStatsMap != null && testStatsMap.size() > 0) {
            List<AttemptHistoryData> attemptsList = testStatsMap.get(passedTestData.getTestid());
            if (attemptsList != null && attemptsList.size() > 0) {
                passedTestData.setAttemptsList(attemptsList);
            }
        }
    }

    @Override
    public void onAPIResponse(AppData appData, String tag) {
        hideProgressbar();
        // After merging stats this continues the loading chain. A successful stats response also
        // reaches the success branch below, so setAdapter runs for it as well.
        if (tag.equals("get_o_test_stats_tag")) {
            handleSingleTestStatsResponse(appData);
            if (passedTestData != null && this.testCategory == TestConstants.TEST_CATEGORY.PRE_BOARD_TESTS) {
                getExamAnalysisData();
            }
            getData();
        }

        if (tag.equals("get_videos_req_tag") && appData != null && appData.isSucceeded()) {
            // Video ids from the notes are matched by position against the returned map. Each
            // video found sets the post-notes video URL and thumbnail URL from its base path, and
            // a later match overwrites an earlier one.
            List<Integer> videoIdList = getVideoIdsFromContent(passedTestData.getPostNotes());
            HashMap<Integer, VideoDataStudyMaterial> data = (HashMap<Integer, VideoDataStudyMaterial>) appData.getData();
            for (int i = 0; data != null && i < data.size(); i++) {
                VideoDataStudyMaterial videoData = data.get(videoIdList.get(i));
                if (videoData != null) {
                    passedTestData.setPostNotesVideoUrl(videoData.getFullVideoPath() + videoData.getVideoFileName());
                    passedTestData.setPostNotesVideoThumbnailUrl(videoData.getFullVideoPath() + videoData.getThumbnailPath());
                }
            }
        }

        // Any successful response, including stats and videos, rebuilds the cards. Failures go to
        // the shared error handling.
        if (appData != null && appData.isSucceeded()) {
            switch (tag) {
                case "req_tag_get_live_class":
                    // When the live class has session data, the teacher profile is requested next.
                    // The cards are built once now and again when the profile arrives.
                    onlineTutionData = (OnlineTutionData) appData.getData();
                    if (this.onlineTutionData != null && this.onlineTutionData.getSessionData() != null) {
                        getTeacherProfile();
                    }
                    break;
                case "req_tag_get_live_class_teacher_profile":
                    // Only the teacher fields are copied, so the session data already held in
                    // onlineTutionData is kept.
                    OnlineTutionData liveClassDataForProfile = (OnlineTutionData) appData.getData();
                    this.onlineTutionData.setTeacherName(liveClassDataForProfile.getTeacherName());
                    this.onlineTutionData.setTeacherQualification(liveClassDataForProfile.getTeacherQualification());
                    this.onlineTutionData.setTeacherProfileImage(liveClassDataForProfile.getTeacherProfileImage());
                    break;
            }
            setAdapter();
        } else {
            handleCommonErrors(appData);
        }
    }

    @Override
    public void onInternalServerError(String message, String tag) {
        showLongToast(message);
        hideProgressbar();
    }

    @Override
    public void onAPIParsingException(JSONException parsingException, String tag) {
        showLongToast(parsingException.getMessage());
        hideProgressbar();
    }

    private void getData() {
        // A class id that is empty or "0" means no live class, so the cards are built at once.
        // Otherwise building waits for the live-class response.
        if (passedTestData != null && !TextUtils.isEmpty(passedTestData.getClassId()) && !passedTestData.getClassId().equalsIgnoreCase("0")) {
            getLiveClassData();
        } else {
            setAdapter();
        }
    }

    /**
     * Cuts from the first "[[VIDEO:" up to the next "]]" and keeps the part after the colon, so "x
     * [[VIDEO:42]] y" gives "42". Notes without the marker give an empty string.
     */
    private String fetchVideoIdsFromAllSlos(TestListingData data) {
        String allVideoIds = "";

        if (!TextUtils.isEmpty(data.getPostNotes())
                && data.getPostNotes().contains("[[VIDEO:")) {
            String source = data.getPostNotes().substring(data.getPostNotes().indexOf("[[VIDEO:"), data.getPostNotes().indexOf("]]", data.getPostNotes().indexOf("[[VIDEO:")));

            allVideoIds = allVideoIds
                    + source.split(":")[1].split("]")[0];
        }
        return allVideoIds;
    }

    private void getLiveClassData() {
        showProgressbar();
        // The parser is given the current onlineTutionData object.
        new ContentManager(new ContentParser(onlineTutionData), this)
                .getLiveClassData(passedTestData.getClassId(), "req_tag_get_live_class");
    }

    private void getTeacherProfile() {
        if (this.onlineTutionData != null && this.onlineTutionData.getSessionData() != null) {
            showProgressbar();
            String professorId = this.onlineTutionData.getSessionData().getProfessorId() + "";

            new ContentManager(new ContentParser(), this)
                    .getLiveClassTeacherProfile(professorId, "req_tag_get_live_class_teacher_profile");
        }
    }

    public void startTodaysTestTimer() {
        // The timer starts only once the server time has reached the parsed start date.
        // Otherwise the display is still refreshed once.
        calculateTime();
        if (!isStartTimer()) {
            return;
        }

        // Counts down from the current timeLeft, ticking each second. onTick decrements the field
        // itself instead of using millisUntilFinished, and onFinish cancels the timer and pushes
        // zeros to the adapter.
        countDownTimer = new CountDownTimer(timeLeft, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timeLeft = timeLeft - 1000;
                calculateTime();
            }

            @Override
            public void onFinish() {
                stopTimer();
                notifyAdapter(0, 0, 0, 0);
            }
        };
        countDownTimer.start();
    }

    /**
     * Splits timeLeft into clock parts. For example, 3725000 ms is 3725 s, which gives 5 s, 2 min
     * and 1 h. Hours are not wrapped at 24.
     */
    private void calculateTime() {
        long secondsToDisplay;
        long minutesToDisplay;
        long hoursToDisplay;

        long inSeconds = timeLeft / 1000;
        secondsToDisplay = inSeconds % 60;

        inSeconds = inSeconds / 60;
        minutesToDisplay = inSeconds % 60;

        inSeconds = inSeconds / 60;
        hoursToDisplay = inSeconds;
        notifyAdapter(secondsToDisplay, minutesToDisplay, hoursToDisplay, timeLeft);
    }

    /**
     * Parses the start date as yyyy-MM-dd HH:mm:ss in the device's default time zone. Returns true
     * when the captured server time is at or after that date. No test data, or a missing or
     * unparsable date, returns false.
     */
    private boolean isStartTimer() {
        if (passedTestData == null) {
            return false;
        }
        try {
            String startTime = passedTestData.getTestStartDate();
            Date startDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(startTime);
            if (new Date(severTimeInMillis).equals(startDate) || new Date(severTimeInMillis).after(startDate)) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume starts a fresh timer from the remaining timeLeft, and onPause cancels it, so
        // at most one timer runs at a time.
        if (isTodaysTestCard) {
            startTodaysTestTimer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopTimer();
    }

    private void stopTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Only position 0 is refreshed, and only for today's test card. Otherwise the adapter just
     * stores the values.
     */
    private void notifyAdapter(long secondsToDisplay, long minutesToDisplay, long hoursToDisplay, long timeLeft) {
        if (testListAdapter != null) {
            testListAdapter.setTimerValues(secondsToDisplay, minutesToDisplay, hoursToDisplay, this.timeLeft);
            if (isTodaysTestCard) {
                testListAdapter.notifyItemChanged(0);
            }
        }
    }

    BroadcastReceiver mFinshTestReceiver;

    @Override
    protected void onDestroy() {
        unregisterReceiver();
        super.onDestroy();
    }

    private void registerReceiver() {
        // Reloads attempt stats when the message extra equals the finish tag. The filter admits
        // only that action.
        mFinshTestReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String message = intent.getStringExtra("message");
                intent.getIntExtra("TestType", -1);
                if (message.equalsIgnoreCase("finish_descriptive_test_tag")) {
                    getTestStats();
                }
            }
        };
        IntentFilter filterr = new IntentFilter();
        filterr.addAction("finish_descriptive_test_tag");
        LocalBroadcastManager.getInstance(this).registerReceiver(mFinshTestReceiver, filterr);

    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException. It is
     * caught so that onDestroy still reaches super.
     */
    private void unregisterReceiver() {
        try {
            if (mFinshTestReceiver != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(mFinshTestReceiver);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendInternalPageView() {

    }
}
