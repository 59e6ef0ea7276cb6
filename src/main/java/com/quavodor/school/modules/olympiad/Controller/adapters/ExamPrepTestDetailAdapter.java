/*
 * Shows one test's detail screen as a RecyclerView list of section headers and cards: a take-test
 * card, a revision-notes card, a post-exam analysis video card and a live doubt-session card. The
 * list items only choose each row's view type. Every card's content comes from the single test
 * record and the single tutoring record given to the constructor. Server time is compared with the
 * test's start and end strings to decide which controls are visible and clickable. An upload
 * countdown, anchored to the elapsed-realtime clock at construction, restarts on each bind of the
 * take-test card and triggers a full rebind when it ends. Taps open instructions, reports,
 * solutions, upload, video, web view or an external class app, and mContext is cast to
 * BaseActivity throughout.
 */
package com.quavodor.school.modules.olympiad.Controller.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.common.VideoActivity;
import com.quavodor.school.modules.account.model.manager.AccountManager;
import com.quavodor.school.modules.dashboard.CountDownTimerHelper;
import com.quavodor.school.modules.dashboard.ServerTimerHelper;
import com.quavodor.school.modules.olympiad.Controller.AttemptHistoryActivity;
import com.quavodor.school.modules.olympiad.Controller.ExamPrepTestDetailActivity;
import com.quavodor.school.modules.olympiad.Controller.TestInstructionActivity;
import com.quavodor.school.modules.olympiad.Controller.TestRefresherActivity;
import com.quavodor.school.modules.olympiad.Controller.UploadAnswerActivity;
import com.quavodor.school.modules.olympiad.Controller.ViewSolutionsReportActivityNew;
import com.quavodor.school.modules.olympiad.TestConstants;
import com.quavodor.school.modules.olympiad.model.AttemptHistoryData;
import com.quavodor.school.modules.olympiad.model.TestListingData;
import com.quavodor.school.modules.olympiad.model.TestPackItem;
import com.quavodor.school.modules.olympiad.utils.TimeUtils;
import com.quavodor.school.modules.onlinetution.controller.SessionVideoActivity;
import com.quavodor.school.modules.onlinetution.controller.WebViewActivity;
import com.quavodor.school.modules.onlinetution.model.data.LiveClassControl;
import com.quavodor.school.modules.onlinetution.model.data.SessionData;
import com.quavodor.school.modules.onlinetution.model.util.SessionUtil;
import com.quavodor.school.modules.user.model.data.OnlineTutionData;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.SharedPrefUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each CountDownTimerHelper created in setTestData gets this adapter as its finish callback. The
 * context must be a BaseActivity, because the binders and click handlers cast it for toasts,
 * dialogs and navigation.
 */
public class ExamPrepTestDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements CountDownTimerHelper.FinishUploadTimer {
    private static final String TAG = ExamPrepTestDetailAdapter.class.getSimpleName();
    private Context mContext;
    private long secondsemaining, minuteRemaining, houRemaining;
    /**
     * The constructor replaces this empty list with the caller's reference, so the caller and the
     * adapter share one list. Any change to it needs a RecyclerView notify call before it shows on
     * screen.
     */
    private ArrayList<TestListingData> testDetailItemArrayList = new ArrayList<>();
    ImageLoader imageLoader;
    private TestListingData passedTestData;
    /**
     * Starts at device time, then the constructor overwrites it once with ServerTimerHelper's
     * time. Only the exam-analysis card reads it, so rebinding never moves its lock decision
     * forward.
     */
    private long severTimeInMillis = System.currentTimeMillis();
    /**
     * The upload window length in milliseconds as given at construction. Zero or less means
     * setTestData never starts a countdown.
     */
    private long uploadTimeLeft = 0;
    /**
     * An absolute deadline on the elapsed-realtime clock, which is unaffected by wall-clock
     * changes. Each bind subtracts the current elapsed time from it to get how much of the upload
     * window is left.
     */
    private long uploadTimerEnd = 0;
    /**
     * Passed unchanged to the instruction screen as the testEndTime extra. No visibility decision
     * in this adapter reads it.
     */
    private long testEndTime = 0;
    private OnlineTutionData onlineTutionData; 
    
    public ExamPrepTestDetailAdapter(Context mContext, ArrayList<TestListingData> data, TestListingData passedTestData, OnlineTutionData onlineTutionData, long uploadTimeLeft, long testEndTime) {
        this.mContext = mContext;
        this.testDetailItemArrayList = data;
        this.passedTestData = passedTestData;
        this.onlineTutionData = onlineTutionData;
        imageLoader = QuavodorApplication.getInstance().getImageLoader();
        severTimeInMillis = ServerTimerHelper.getInstance().getCurrentTimeInMillis();
        this.uploadTimeLeft = uploadTimeLeft;
        // The deadline is fixed here, once. The countdown then continues correctly across rebinds
        // and scrolling instead of restarting from the full length each time.
        this.uploadTimerEnd = SystemClock.elapsedRealtime() + uploadTimeLeft;
        this.testEndTime = testEndTime;
    }

    @Override
    public int getItemViewType(int position) {
        // Each item's card type must be a TestPackItem. The type it reports is the value that both
        // onCreateViewHolder and onBindViewHolder switch on.
        return ((TestPackItem) testDetailItemArrayList.get(position).getTestCardType()).getTestPackDataItemType();
    }

    public TestListingData getItem(int position) {
        // Returns null for a null or empty list. A non-empty list still needs the position to be
        // within bounds.
        if (testDetailItemArrayList != null && testDetailItemArrayList.size() > 0) {
            return testDetailItemArrayList.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return testDetailItemArrayList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vi;
        View view;
        // All four header types share one layout and one holder class. Their text is set later, in
        // onBindViewHolder.
        switch (viewType) {
            // row headers
            case ExamPrepTestDetailActivity.TestPackDetailItemType.REVISION_HEADER:
            case ExamPrepTestDetailActivity.TestPackDetailItemType.EXAM_ANALYSIS_HEADER:
            case ExamPrepTestDetailActivity.TestPackDetailItemType.DOUBT_SESSION_HEADER:
            case ExamPrepTestDetailActivity.TestPackDetailItemType.TAKE_TEST_HEADER:
                view = LayoutInflater.from(mContext).inflate(R.layout.m_db_rows_header_layout, parent, false);
                vi = new RowHeaderViewHolder(view);
                break;
            // revision test
            case ExamPrepTestDetailActivity.TestPackDetailItemType.REVISION_TEST:
                view = LayoutInflater.from(mContext).inflate(R.layout.view_test_packs_revision_test_layout, parent, false);
                vi = new RevisionTestViewHolder(view);
                break;
            // exam analysis
            case ExamPrepTestDetailActivity.TestPackDetailItemType.EXAM_ANALYSIS:
                view = LayoutInflater.from(mContext).inflate(R.layout.view_test_packs_exam_analysis_layout, parent, false);
                vi = new ExamAnalysisViewHolder(view);
                break;
            // live class
            case ExamPrepTestDetailActivity.TestPackDetailItemType.DOUBT_SESSION:
                view = LayoutInflater.from(mContext).inflate(R.layout.view_test_packs_doubt_session_layout, parent, false);
                vi = new DoubtSessionViewHolder(view);
                break;
            // take test
            case ExamPrepTestDetailActivity.TestPackDetailItemType.TAKE_TEST:
                view = LayoutInflater.from(mContext).inflate(R.layout.view_test_packs_take_test_layout, parent, false);
                vi = new TakeTesViewHolder(view);
                break;
            // Any view type not listed above yields a null holder, so every item must carry one of
            // the listed types.
            default:
                vi = null;
        }
        return vi;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each cast below relies on the holder that onCreateViewHolder made for the same type.
        // Header rows only need their string resource; content rows delegate to a binder that
        // reads the constructor's records.
        switch (getItemViewType(position)) {
            case ExamPrepTestDetailActivity.TestPackDetailItemType.EXAM_ANALYSIS_HEADER:
                ((RowHeaderViewHolder) holder).rowHeaderTv.setText(mContext.getResources().getString(R.string.exam_analysis_tests));
                break;
            case ExamPrepTestDetailActivity.TestPackDetailItemType.EXAM_ANALYSIS:
                setExamAnalysisData(holder);
                break;
            case ExamPrepTestDetailActivity.TestPackDetailItemType.DOUBT_SESSION_HEADER:
                ((RowHeaderViewHolder) holder).rowHeaderTv.setText(mContext.getResources().getString(R.string.doubt_session));
                break;
            case ExamPrepTestDetailActivity.TestPackDetailItemType.DOUBT_SESSION:
                setLiveClassData(holder);
                break;
            case ExamPrepTestDetailActivity.TestPackDetailItemType.TAKE_TEST_HEADER:
                ((RowHeaderViewHolder) holder).rowHeaderTv.setText(mContext.getResources().getString(R.string.take_tests));
                break;
            case ExamPrepTestDetailActivity.TestPackDetailItemType.TAKE_TEST:
                setTestData(holder);
                break;
            case ExamPrepTestDetailActivity.TestPackDetailItemType.REVISION_HEADER:
                ((RowHeaderViewHolder) holder).rowHeaderTv.setText(mContext.getResources().getString(R.string.revision_tests));
                break;
            case ExamPrepTestDetailActivity.TestPackDetailItemType.REVISION_TEST:
                setRevisionTestData(holder);
                break;
        }
    }

    private void setTestData(RecyclerView.ViewHolder holder) {
        // With no test record, the card stays as inflated or as a previous bind left it.
        if (passedTestData == null)
            return;
        TakeTesViewHolder takeTesViewHolder = (TakeTesViewHolder) holder;
        // Holders are recycled, so a countdown from an earlier bind must be stopped before a new
        // one drives the same three switchers. Without this, two timers would write digits into
        // them at once.
        if (takeTesViewHolder.uploadCountDownTimer != null) {
            takeTesViewHolder.uploadCountDownTimer.cancel();
        }
        // Example: constructed with uploadTimeLeft 600000 and bound 120 seconds later, remaining
        // is 480000, so the countdown starts at eight minutes. Bound after ten minutes, remaining
        // is zero or less and no timer starts.
        long remainingUploadTime = uploadTimerEnd - SystemClock.elapsedRealtime();
        if (uploadTimeLeft > 0 && remainingUploadTime > 0) {
            CountDownTimerHelper helper = new CountDownTimerHelper(((BaseActivity) mContext));
            helper.setColor(Color.WHITE);
            // The adapter receives onUploadTimerFinish when this countdown reaches zero.
            helper.setUploadTimer(this);
            takeTesViewHolder.uploadCountDownTimer = helper.setTimer(remainingUploadTime, takeTesViewHolder.tvSeconds, takeTesViewHolder.tvMinute, takeTesViewHolder.tvhours);
        }
        takeTesViewHolder.tvTestName.setText(passedTestData.getTestname());
        takeTesViewHolder.tvTestStartDate.setText("Date: "+TimeUtils.getFormattedDate(passedTestData.getTestStartDate()));
        String time = TimeUtils.getTestTime(passedTestData.getTestStartDate(), passedTestData.getTestEndDate());
        takeTesViewHolder.tvTestStartTime.setText("Time: "+time);

        List<AttemptHistoryData> attemptList = passedTestData.getAttemptsList();
        // Trimmed because setTakeTestView compares the type with the exact strings "1" and "2".
        String testType = passedTestData.getType().trim();
        // Only these two categories set up the buttons. Any other category leaves both buttons as
        // inflated or as last bound.
        switch (passedTestData.getTestCategory()){
            case TestConstants.TEST_CATEGORY.TEST_PREP_TESTS:
                setTakeTestView(passedTestData, testType, attemptList, holder, takeTesViewHolder.btnTakeTestLower);
                break;
            case TestConstants.TEST_CATEGORY.PRE_BOARD_TESTS:
                setUploadButtonVisility(passedTestData,takeTesViewHolder.btnTakeTestUpper,takeTesViewHolder.btnTakeTestLower,takeTesViewHolder.cardView,takeTesViewHolder.llTimerParent);
                break;
        }
        // Opens the upload screen with the first attempt's testUserId. It needs at least one
        // recorded attempt and otherwise shows a short toast. This button's visibility is set only
        // in the pre-board path.
        takeTesViewHolder.btnTakeTestUpper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(passedTestData != null && passedTestData.getAttemptsList() != null && passedTestData.getAttemptsList().size() > 0) {
                    Intent i = new Intent(mContext, UploadAnswerActivity.class);
                    i.putExtra("uploadAnswers", true);
                    i.putExtra("testId", passedTestData.getTestid());
                    i.putExtra("testUserId", passedTestData.getAttemptsList().get(0).getTestUserId());
                    ((BaseActivity) mContext).startActivity(i);
                }else {
                    ((BaseActivity) mContext).showShortToast("Please Take Test First");
                }
            }
        });
    }

    /**
     * Drives the category-9 card from three server-time windows. Before start, and at exactly
     * end + 1 h, every control is hidden. Inside [start, end + 1 h) the upload controls show.
     * After end + 1 h only "View Solutions" shows.
     */
    private void setUploadButtonVisility(TestListingData passedTestData, Button btnTakeTestUpper, Button btnTakeTestLower, View cardView,LinearLayout llTimerParent ) {
        try {
            String startTime = passedTestData.getTestStartDate();
            String endTime = passedTestData.getTestEndDate();
            // SimpleDateFormat parses in the device's default time zone, so both strings are read
            // as local wall-clock times before they are compared with server milliseconds.
            java.text.DateFormat df = new java.text.SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            long testEndMillis = df.parse(endTime).getTime();
            // Example: an end of 10:00:00 gives endTimePlusHour 11:00:00. At server time 10:30 the
            // upload controls still show; at 11:00:01 only View Solutions remains.
            long endTimePlusHour = testEndMillis + (60 * 60 * 1000);

            long testStartMillis = df.parse(startTime).getTime();
            Date serverNow = new Date(ServerTimerHelper.getInstance().getCurrentTimeInMillis());
            long sevTimeInMillis = serverNow.getTime();


            // && binds tighter than ||, so this reads: now equals start, or now lies strictly
            // between start and end + 1 h.
            if (sevTimeInMillis == testStartMillis || sevTimeInMillis > testStartMillis && sevTimeInMillis < endTimePlusHour) {
                btnTakeTestUpper.setVisibility(View.VISIBLE);
                llTimerParent.setVisibility(View.VISIBLE);
                // The listener dispatches on the button's tag, so the tag set just below decides
                // the action. While the button is invisible, the listener stays attached but
                // cannot be tapped.
                btnTakeTestLower.setOnClickListener(handleTestCardClick(passedTestData));
                // Take Test appears only before the test's own end, not end + 1 h, and only while
                // no attempt exists. After an attempt is recorded, only the upload path remains
                // inside the window.
                if (sevTimeInMillis < testEndMillis && (passedTestData.getAttemptsList() == null || passedTestData.getAttemptsList().size() == 0)) {
                    btnTakeTestLower.setVisibility(View.VISIBLE);
                    btnTakeTestLower.setText("Take Test");
                    btnTakeTestLower.setTag("Take Test");
                } else {
                    btnTakeTestLower.setVisibility(View.INVISIBLE);
                }
            } else if (sevTimeInMillis > endTimePlusHour){
                btnTakeTestLower.setVisibility(View.VISIBLE);
                btnTakeTestLower.setText("View Solutions");
                btnTakeTestLower.setTag("View Solutions");
                // The "View Solutions" tag routes this click to ViewSolutions through
                // handleTestCardClick.
                btnTakeTestLower.setOnClickListener(handleTestCardClick(passedTestData));
                btnTakeTestUpper.setVisibility(View.INVISIBLE);
                llTimerParent.setVisibility(View.INVISIBLE);
            }else {
                btnTakeTestLower.setVisibility(View.INVISIBLE);
                btnTakeTestLower.setOnClickListener(null);
                btnTakeTestUpper.setVisibility(View.INVISIBLE);
                llTimerParent.setVisibility(View.INVISIBLE);
            }

        } catch (ParseException ex) {
            ex.printStackTrace();
        }
    }

    private void setTakeTestView(TestListingData passedTestData, String testType, List<AttemptHistoryData> attemptList, RecyclerView.ViewHolder holder, Button button) {
        TakeTesViewHolder takeTesViewHolder = (TakeTesViewHolder) holder;
// Type "2" always offers Take Test whatever the attempts are. Type "1" depends on the first
// attempt's status. Any other type sets no text or tag here.
if(testType.equals("2")) {
    button.setText("Take Test");
    button.setTag("Take Test");
    takeTesViewHolder.cardView.setTag("Take Test");
} else if (testType.equals("1")) {
            // Status 1 maps to Resume and status 2 to View Report. Any other status sets nothing,
            // so the button and card keep their earlier text and tags.
            if (attemptList != null && attemptList.size() != 0) {
                if (attemptList.size() > 0) {
                    if (attemptList.get(0).getStatus() == 1) {                                                //test in progress
                        button.setText("Resume");
                        button.setTag("Resume");
                        takeTesViewHolder.cardView.setTag("Resume");
                    } else if (attemptList.get(0).getStatus() == 2) {                                         //test completed
                        button.setText("View Report");
                        button.setTag("View Report");
                        takeTesViewHolder.cardView.setTag("View Report");
                    }
                }
            } else {                                                                           //test not started yet
                button.setText("Take Test");
                button.setTag("Take Test");
                takeTesViewHolder.cardView.setTag("Take Test");
            }
        }
        // Whichever tag was chosen, the start-time check still decides whether the button and card
        // respond to taps.
        setButtonVisility(passedTestData,button,takeTesViewHolder.cardView);
    }

    private void setButtonVisility(TestListingData passedTestData, Button button, View cardView) {
        try {
            String startTime = passedTestData.getTestStartDate();
            java.text.DateFormat df = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Parsed in the default time zone like the pre-board variant. Only the start matters
            // here; this method applies no end cutoff.
            Date serverStartDate = df.parse(startTime);

            Date serverNow = new Date(ServerTimerHelper.getInstance().getCurrentTimeInMillis());

            // This is now >= start. Example: with a start of 09:00:00, a server time of exactly
            // 09:00:00 already shows the button and wires both listeners.
            if (serverNow.equals(serverStartDate) || serverNow.after(serverStartDate)) {
                button.setVisibility(View.VISIBLE);
                button.setOnClickListener(handleTestCardClick(passedTestData));
                cardView.setOnClickListener(handleTestCardClick(passedTestData));
            } else {
                // Before the start, both listeners are cleared as well as the button hidden, so a
                // recycled card cannot launch a test early through a tap on the card.
                button.setVisibility(View.INVISIBLE);
                button.setOnClickListener(null);
                cardView.setOnClickListener(null);
            }
        } catch (Exception e) {}
    }

    /**
     * flag true disables the button; false enables it.
     */
    private void setViewDisabled(Button button, boolean flag) {
        if(flag){
            button.setEnabled(false);
        }else{
            button.setEnabled(true);
        }
    }

    private void setLiveClassData(RecyclerView.ViewHolder holder) {
        // With no tutoring data, the card stays as inflated or as last bound.
        if (onlineTutionData == null)
            return;
        DoubtSessionViewHolder liveClassViewHolder = (DoubtSessionViewHolder) holder;
        // The teacher image is fetched through the shared Volley ImageLoader taken in the
        // constructor.
        liveClassViewHolder.userImgv.setImageUrl(onlineTutionData.getTeacherProfileImage(), imageLoader);
        liveClassViewHolder.tvProfileName.setText(onlineTutionData.getTeacherName());
        liveClassViewHolder.tvTeacherQualification.setText(onlineTutionData.getTeacherQualification());
        SessionData sessionData = onlineTutionData.getSessionData();
        // With no session, the teacher details are still filled in, but the time label and buttons
        // keep their previous state.
        if (sessionData != null) {
            if (sessionData.getStartTime() == 2524663800000L) {                       //placeholder start time: class not scheduled yet
                // Every listener is cleared so a recycled card cannot act on an earlier session.
                liveClassViewHolder.tvTimeLabel.setVisibility(View.INVISIBLE);
                liveClassViewHolder.tvTime.setText("Coming soon");
                liveClassViewHolder.btnStartClass.setVisibility(View.INVISIBLE);
                liveClassViewHolder.llLiveClass.setVisibility(View.VISIBLE);
                liveClassViewHolder.btnWatchRecording.setVisibility(View.INVISIBLE);
                liveClassViewHolder.btnStartClass.setOnClickListener(null);
                liveClassViewHolder.cardView.setOnClickListener(null);
                liveClassViewHolder.btnWatchRecording.setOnClickListener(null);
            } else {
                liveClassViewHolder.tvTime.setText(TimeUtils.getTestTime(sessionData.getStartTime()));
                // Session times are checked against SharedPrefUtils.getCurrentTime, not the
                // ServerTimerHelper clock the test cards use.
                long time = SharedPrefUtils.getCurrentTime();
                // Example: start 1000 and finish 5000. Time 3000 on a non-free session takes the
                // live branch. Time 6000 takes the recording branch. Time 500, time exactly 5000,
                // or a free session at 3000 falls to the last branch.
                if (!sessionData.getIsFreeClass() && Math.abs(time) >= Math.abs(sessionData.getStartTime()) && Math.abs(time) < Math.abs(sessionData.getSessionFinishTimeInMilies())) { //current time b/w start and end time
                    liveClassViewHolder.btnStartClass.setOnClickListener(handleStartClassClick(sessionData));
                    liveClassViewHolder.cardView.setOnClickListener(handleStartClassClick(sessionData));
                    liveClassViewHolder.btnStartClass.setVisibility(View.VISIBLE);
                    liveClassViewHolder.llLiveClass.setVisibility(View.INVISIBLE);
                    liveClassViewHolder.btnWatchRecording.setVisibility(View.GONE);
                    liveClassViewHolder.btnWatchRecording.setOnClickListener(null);
                } else if (Math.abs(time) > Math.abs(sessionData.getSessionFinishTimeInMilies())) { //session watch recording live class
                    liveClassViewHolder.btnStartClass.setVisibility(View.GONE);
                    liveClassViewHolder.llLiveClass.setVisibility(View.INVISIBLE);
                    liveClassViewHolder.btnWatchRecording.setVisibility(View.VISIBLE);
                    liveClassViewHolder.llLiveClass.setVisibility(View.INVISIBLE);
                    liveClassViewHolder.btnStartClass.setOnClickListener(null);
                    liveClassViewHolder.btnWatchRecording.setOnClickListener(onClickWatchRecroding(sessionData));
                    liveClassViewHolder.cardView.setOnClickListener(onClickWatchRecroding(sessionData));
                } else {
                    liveClassViewHolder.btnStartClass.setVisibility(View.INVISIBLE);
                    liveClassViewHolder.llLiveClass.setVisibility(View.VISIBLE);
                    liveClassViewHolder.btnWatchRecording.setVisibility(View.INVISIBLE);
                    liveClassViewHolder.btnStartClass.setOnClickListener(null);
                    liveClassViewHolder.cardView.setOnClickListener(null);
                    liveClassViewHolder.btnWatchRecording.setOnClickListener(null);
                }
            }
        }
    }


    private View.OnClickListener onClickWatchRecroding(final SessionData sessionData) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LiveClassControl liveClassControl = SharedPrefUtils.getLiveClassControl();
                // When the attendee URL contains either of the two hosts checked here and the
                // matching LiveClassControl value is empty, the attendee URL opens in the web view
                // instead of a recording.
                if ((sessionData.getSmapAttendeeUrl().contains("live.learntron.net") && liveClassControl.getLiveLearntronNet().isEmpty()) || (sessionData.getSmapAttendeeUrl().contains("live.quavodor.com") && liveClassControl.getLiveQuavodorCom().isEmpty())) {
                    goToWebViewActivity(sessionData);
                } else if (sessionData.getMnRecordingUrl() != null && !sessionData.getMnRecordingUrl().equalsIgnoreCase("null") && !sessionData.getMnRecordingUrl().isEmpty()) {
                    Intent intent = new Intent(mContext, SessionVideoActivity.class);
                    intent.putExtra("videoUrl", sessionData.getMnRecordingUrl());
                    intent.putExtra("sessionId", sessionData.getClassId());
                    mContext.startActivity(intent);
                } else {
                    Toast.makeText(mContext, "Recording of this class will be available shortly", Toast.LENGTH_LONG).show();
                }
            }
        };
    }

    private boolean showPaidAlert(SessionData sessionData) {
        if (!sessionData.getIsFreeClass()) {
            CommonUtils.paidAlert(((BaseActivity) mContext).getSupportFragmentManager());
            return true;
        }
        return true;
    }

    private void setRevisionTestData(RecyclerView.ViewHolder holder) {
        if (passedTestData == null)
            return;
        RevisionTestViewHolder revisionTestViewHolder = (RevisionTestViewHolder) holder;
        // Both lines are built from the test record alone. Tapping the card opens the refresher
        // screen with that record.
        revisionTestViewHolder.tvStartDate.setText("Revision Notes for the syllabus covered in " + passedTestData.getTestname());
        revisionTestViewHolder.tvStartTime.setText("Solved Questions");
        revisionTestViewHolder.cardView.setOnClickListener(handleRefresherCardClick());
    }

    private void setExamAnalysisData(RecyclerView.ViewHolder holder) {
        if (passedTestData == null)
            return;
        ExamAnalysisViewHolder examAnalysisViewHolder = (ExamAnalysisViewHolder) holder;
        try {
            String startTime = passedTestData.getTestStartDate();
            String endTime = passedTestData.getTestEndDate();
            // Parsed in the default time zone; a malformed string jumps to the catch below.
            java.text.DateFormat df = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date testEndDate = df.parse(endTime);
            Date testStartDate = df.parse(startTime);
            // This is the server time captured in the constructor, so rebinding the same adapter
            // never changes whether the card is locked.
            Date serverNow = new Date(severTimeInMillis);
            // Unlock is one hour after the test end. Example: an end of 10:00:00 unlocks only
            // strictly after 11:00:00, because after() excludes equality.
            Date unlockDate = new java.util.Date(testEndDate.getTime() + (60 * 60 * 1000));

            if (serverNow.after(unlockDate)) {
                // The countdown label shows only while the card is still locked.
                examAnalysisViewHolder.tvCTimeLabel.setVisibility(View.GONE);
            } else {
                examAnalysisViewHolder.tvCTimeLabel.setVisibility(View.VISIBLE);
            }
            // While locked, or when no thumbnail URL exists, the fallback drawable replaces any
            // image a recycled holder was showing.
            if (!TextUtils.isEmpty(passedTestData.getPostNotesVideoThumbnailUrl())) {
                if(serverNow.after(unlockDate))
                Utils.fetchImageFromNetwork(passedTestData.getPostNotesVideoThumbnailUrl(), examAnalysisViewHolder.popularVideosThumbIv);
                else {
                    examAnalysisViewHolder.popularVideosThumbIv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.fallback_dashboard_top));
                }
            } else {
                examAnalysisViewHolder.popularVideosThumbIv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.fallback_dashboard_top));
            }
            examAnalysisViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A locked card ignores taps. Once unlocked, it opens the post-notes video URL
                    // with FLAG_ACTIVITY_NEW_TASK added. The comparison reuses the Date objects
                    // captured at bind time.
                    if(serverNow.after(unlockDate)) {
                        Bundle bundle = new Bundle();
                        Intent intent = new Intent(mContext, VideoActivity.class);
                        bundle.putString("passedVideoPath", passedTestData.getPostNotesVideoUrl());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);}
                }
            });
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private View.OnClickListener handleRefresherCardClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // The whole test record is put into the bundle as a Serializable under testData.
                bundle.putSerializable("testData", passedTestData);
                ((BaseActivity) mContext).openActivity(TestRefresherActivity.class, bundle);
            }
        };
    }

    private View.OnClickListener handleStartClassClick(final SessionData sessionData) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null session makes the tap do nothing.
                if (sessionData == null)
                    return;
                // For a non-free session, a SessionUtil result of 2 starts the class and any other
                // result shows a not-yet-started toast. A free session shows the paid-class dialog
                // instead.
                if (!sessionData.getIsFreeClass()) {
                    int sessionType = SessionUtil.isUpcomingOrActiveSession(sessionData.getStartTime(), sessionData.getSessionFinishTimeInMilies());
                    if (sessionType == 2) {
                        startClass(sessionData);
                    } else {
                        Toast.makeText(mContext, "This class is yet to start!", Toast.LENGTH_LONG).show();
                    }
                } else {
                    CommonUtils.paidAlert(((BaseActivity) mContext).getSupportFragmentManager());
                }
            }
        };
    }

    private void startClass(SessionData sessionData) {
        LiveClassControl liveClassControl = SharedPrefUtils.getLiveClassControl();
        // The attend event is recorded before LiveClassControl is checked. It is therefore logged
        // even when the class is blocked and only the control's error message appears.
        trackWebEngageAttendEvent(sessionData);

        if (liveClassControl.isShowLiveClass()) {
            boolean isPackageInstalled = false;
            PackageManager packageManager = mContext.getPackageManager();
            String applicationName = getPackageName(liveClassControl);

            // The attendee URL must be non-empty and not the literal "null". A URL containing the
            // host checked below goes through the external app; any other URL opens in the in-app
            // web view.
            if (sessionData != null && !sessionData.getSmapAttendeeUrl().isEmpty() && !sessionData.getSmapAttendeeUrl().equalsIgnoreCase("null")) {
                if (sessionData.getSmapAttendeeUrl().contains("live.wiziq.com")) {
                    goToWiziqClass(sessionData, liveClassControl, isPackageInstalled, packageManager, applicationName);
                } else {
                    goToWebViewActivity(sessionData);
                }
            } else {
                // The toast is centred on screen rather than shown at the default position.
                Toast toast =  Toast.makeText(mContext, "Class link not generated.", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        } else {
            Toast.makeText(mContext, liveClassControl.getErrorMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void goToWebViewActivity(SessionData sessionData) {
        // Connectivity is checked first. When offline, a long toast is shown instead of
        // navigating.
        if (Utils.isInternetConnected(mContext)) {
            Intent intent = new Intent(((BaseActivity) mContext), WebViewActivity.class);
            intent.putExtra("webUrl", sessionData.getSmapAttendeeUrl());
            ((BaseActivity) mContext).openActivity(intent);
        } else {
            ((BaseActivity) mContext).showLongToast("No Internet Access! Please check your network settings and try again.");
        }
    }

    private void goToWiziqClass(SessionData sessionData, LiveClassControl liveClassControl, boolean isPackageInstalled, PackageManager packageManager, String applicationName) {
        // A linear scan of the installed applications for the chosen package name. The
        // isPackageInstalled argument only serves as the starting flag. A null name never matches,
        // so the store page opens.
        List<ApplicationInfo> packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

        for (int i = 0; i < packages.size(); i++) {
            ApplicationInfo packageInfo = packages.get(i);
            if (applicationName != null && packageInfo.packageName.equals(applicationName)) {
                isPackageInstalled = true;
                break;
            }
        }
        if (isPackageInstalled) {
            String baseUrl = sessionData.getSmapAttendeeUrl();
            String url = liveClassControl.getDeepLinkURLScheme() + baseUrl;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            ((BaseActivity) mContext).openActivity(intent);
        } else {
            goToMarketPlace(liveClassControl);
        }
    }

    private void goToMarketPlace(LiveClassControl liveClassControl) {
        String mobileAppName = mContext.getPackageName();
        // The market: URI needs an app that can handle it. If opening it throws
        // ActivityNotFoundException, the store's https page for the same package id opens instead.
        try {
            ((BaseActivity) mContext).openActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + liveClassControl.getPackageId())));
        } catch (ActivityNotFoundException anfe) {
            ((BaseActivity) mContext).openActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + liveClassControl.getPackageId())));
        }
    }

    /**
     * Takes the first non-null, non-empty value of the three LiveClassControl fields, in the order
     * listed, and returns null when all three are empty.
     */
    private String getPackageName(LiveClassControl liveClassControl) {
        String packageName = null;
        if (liveClassControl.getLiveLearntronNet() != null && !liveClassControl.getLiveLearntronNet().isEmpty()) {
            packageName = liveClassControl.getLiveLearntronNet();
        } else if (liveClassControl.getLiveQuavodorCom() != null && !liveClassControl.getLiveQuavodorCom().isEmpty()) {
            packageName = liveClassControl.getLiveQuavodorCom();
        } else if (liveClassControl.getLiveWiziqCom() != null && !liveClassControl.getLiveWiziqCom().isEmpty()) {
            packageName = liveClassControl.getLiveWiziqCom();
        }
        return packageName;
    }

    /**
     * The subject, chapter and class ids are turned into strings, while course and grade values go
     * in as returned. The event name is a fixed string.
     */
    private void trackWebEngageAttendEvent(SessionData sessionData) {
        Map<String, Object> webEngageAttendLiveClass = new HashMap<>();

        webEngageAttendLiveClass.put("CourseId", QuavodorApplication.getInstance().getCourseId());
        webEngageAttendLiveClass.put("Course_Name", new AccountManager().getCourseNameById(QuavodorApplication.getInstance().getCourseId()));
        webEngageAttendLiveClass.put("Grade_Id", QuavodorApplication.getInstance().getLoggedInUserGradeId());
        webEngageAttendLiveClass.put("SubjectId", "" + sessionData.getSubjectId());
        webEngageAttendLiveClass.put("Chapter", "" + sessionData.getChapterId());
        webEngageAttendLiveClass.put("Class ID", "" + sessionData.getClassId());
        Utils.trackWebEngageEvent("Attend Live Class", webEngageAttendLiveClass);
    }

    /**
     * Each holder keeps its own countdown reference so setTestData can cancel it when this holder
     * is rebound.
     */
    public class TakeTesViewHolder extends RecyclerView.ViewHolder {
        private View cardView;
        private final TextView tvTestName, tvTestStartDate, tvTestStartTime;
        private final Button btnTakeTestUpper;
        private final Button btnTakeTestLower;

        public TextSwitcher tvhours;
        public TextSwitcher tvMinute;
        public TextSwitcher tvSeconds;

        private LinearLayout llTimerParent;
        private CountDownTimer uploadCountDownTimer;

        public TakeTesViewHolder(View cardView) {
            super(cardView);
            this.cardView = cardView;
            tvTestName = (TextView) cardView.findViewById(R.id.tvTestName);
            tvTestStartDate = (TextView) cardView.findViewById(R.id.tvTestStartDate);
            tvTestStartTime = (TextView) cardView.findViewById(R.id.tvTestStartTime);
            btnTakeTestUpper = (Button) cardView.findViewById(R.id.btnTakeTestUpper);
            btnTakeTestLower = (Button) cardView.findViewById(R.id.btnTakeTestLower);
            // The switchers and their parent are looked up through itemView, which super(cardView)
            // set to the same view as cardView.
            tvhours = (TextSwitcher) itemView.findViewById(R.id.tvhours);
            tvMinute = (TextSwitcher) itemView.findViewById(R.id.tvMinute);
            tvSeconds = (TextSwitcher) itemView.findViewById(R.id.tvSeconds);
            llTimerParent = (LinearLayout) itemView.findViewById(R.id.llTimerParent);
        }
    }

    /**
     * The action is chosen from the tapped view's tag at click time. "View Report" and "View
     * Solutions", compared case-insensitively, pick their screens. Any other non-null tag opens
     * the instructions, and a view with no tag does nothing.
     */
    private View.OnClickListener handleTestCardClick(final TestListingData passedTestData) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() != null) {
                    String str = (String) v.getTag();
                    if (str != null && str.equalsIgnoreCase("View Report")) {
                        showReport(passedTestData, passedTestData.getAttemptsList());
                    } else if (str != null && str.equalsIgnoreCase("View Solutions"))
                        ViewSolutions();
                    else {
                        startInstructionActivity();
                    }

                }
            }
        };
    }
    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * The doubt-session card views; setLiveClassData toggles their visibility and listeners to
     * match the session window.
     */
    public class DoubtSessionViewHolder extends RecyclerView.ViewHolder {
        private View cardView;
        private final TextView tvTime, tvTimeLabel, tvProfileName, tvTeacherQualification;
        private final Button btnStartClass;
        private final Button btnWatchRecording;
        private final LinearLayout llLiveClass;
        private NetworkImageView userImgv;

        public DoubtSessionViewHolder(View cardView) {
            super(cardView);
            this.cardView = cardView;
            tvTime = (TextView) cardView.findViewById(R.id.tvTime);
            tvTimeLabel = (TextView) cardView.findViewById(R.id.tvTimeLabel);
            userImgv = (NetworkImageView) cardView.findViewById(R.id.userImgv);
            tvProfileName = (TextView) cardView.findViewById(R.id.tvProfileName);
            tvTeacherQualification = (TextView) cardView.findViewById(R.id.tvTeacherQualification);
            btnStartClass = (Button) cardView.findViewById(R.id.btnStartClass);
            btnWatchRecording = (Button) cardView.findViewById(R.id.btnWatchRecording);
            llLiveClass = (LinearLayout) cardView.findViewById(R.id.llLiveClass);
        }
    }

    public class RevisionTestViewHolder extends RecyclerView.ViewHolder {
        private View cardView;
        private final TextView tvTestName, tvStartDate, tvStartTime;

        public RevisionTestViewHolder(View cardView) {
            super(cardView);
            this.cardView = cardView;
            tvTestName = (TextView) cardView.findViewById(R.id.tvTestName);
            tvStartDate = (TextView) cardView.findViewById(R.id.tvStartDate);
            tvStartTime = (TextView) cardView.findViewById(R.id.tvStartTime);
        }
    }

    public class ExamAnalysisViewHolder extends RecyclerView.ViewHolder {
        private View cardView;
        private ImageView popularVideosThumbIv;
        private TextView tvCTimeLabel;

        public ExamAnalysisViewHolder(View cardView) {
            super(cardView);
            this.cardView = cardView;
            popularVideosThumbIv = (ImageView) cardView.findViewById(R.id.popularVideosThumbIv);
            tvCTimeLabel = (TextView) cardView.findViewById(R.id.tvCTimeLabel);
        }
    }

    /**
     * One holder type serves all four section headers; only rowHeaderTv changes between them.
     */
    private class RowHeaderViewHolder extends RecyclerView.ViewHolder {
        private final TextView rowHeaderTv;

        public RowHeaderViewHolder(View view) {
            super(view);
            rowHeaderTv = (TextView) view.findViewById(R.id.rowHeaderTv);
        }
    }

    private void showTestReport(TestListingData passedTestData, boolean isSkipAvailable) {
        Intent intent = new Intent(mContext, AttemptHistoryActivity.class);
        // The string test id is parsed to an int, with 0 when parsing fails. The test category
        // goes along with it.
        intent.putExtra("testId", Utils.parseInt(passedTestData.getTestid(), 0));
        intent.putExtra("test_category", passedTestData.getTestCategory());
        ((BaseActivity)mContext).openActivity(intent);
    }

    private void showReport(TestListingData passedTestData, List<AttemptHistoryData> attemptList) {
        // Without access flag "1" after trimming, the tap does nothing. With access, a single
        // attempt still in status 1 shows a toast, an empty list shows the same toast, and any
        // other list opens the attempt history.
        if (passedTestData.getHasAccess().trim().equals("1")) {
            if (attemptList != null && attemptList.size() != 0) {

                if (attemptList.size() == 1) {
                    if (attemptList.get(0).getStatus() == 1) {      //report disabled
                        showToast(mContext, "None of the tests attempted yet");
                    } else {
                        showTestReport(passedTestData, false);
                    }
                } else {
                    showTestReport(passedTestData, false);
                }
            } else {
                showToast(mContext, "None of the tests attempted yet");
            }
        }
    }

    private void ViewSolutions() {
        Intent intent = new Intent(mContext, ViewSolutionsReportActivityNew.class);
        // Uses the adapter's test record, parsed to an int with 0 as the fallback. The solutions
        // flag and FLAG_ACTIVITY_NEW_TASK are set on the intent.
        intent.putExtra("testId", Utils.parseInt(passedTestData.getTestid(), 0));
        intent.putExtra("ViewSolutions",true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ((BaseActivity)mContext).openActivity(intent);
    }

    private void startInstructionActivity() {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

        String endDate = Utils.parseString(passedTestData.getTestEndDate(),"");
        long endDateMillis = 0;
        if(!TextUtils.isEmpty(endDate))
        try {
            endDateMillis = simpleDateFormat.parse(endDate).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(mContext, TestInstructionActivity.class);
        intent.putExtra("testId", passedTestData.getTestid());
        intent.putExtra("testType", passedTestData.getType());
        // testEndTime is the constructor's value, not one derived from the test's end-date string.
        intent.putExtra("testEndTime", testEndTime);
        intent.putExtra("test_category", passedTestData.getTestCategory());
        // Only an in-progress first attempt, with status 1, is serialized into the extras under
        // attemptHistory.
        if (passedTestData.getAttemptsList() != null && passedTestData.getAttemptsList().size()>0 && passedTestData.getAttemptsList().get(0).getStatus() == 1) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("attemptHistory", (Serializable) passedTestData.getAttemptsList().get(0));
            intent.putExtras(bundle);
        }
        // Started directly on the context rather than through BaseActivity.openActivity.
        mContext.startActivity(intent);
    }

    @Override
    public void onUploadTimerFinish() {
        // Rebinds every row, so the take-test card re-checks its windows and cancels its timer.
        notifyDataSetChanged();
    }

    /**
     * Stores the three time components in the adapter's fields; timeLeft is not kept.
     */
    public void setTimerValues(long sec, long min, long hour, long timeLeft) {
        secondsemaining = sec;
        minuteRemaining = min;
        houRemaining = hour;
    }
}
