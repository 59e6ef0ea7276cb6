/*
 * Binds two lists of tuition sessions, upcoming and passed, into rows and sends each row's buttons
 * to live class, recording, test and report screens. setIsUpcoming points mCurrentDataSet at one
 * of the lists. onBindViewHolder reads that pointer, while getItemCount reads the list picked by
 * the same flag, so setIsUpcoming must run after the constructor and after every setData before
 * rows are bound. Each bind fills text, image and date, sets button visibility from the mode and
 * the session's test stats, and stores the row position in button tags so click handlers look the
 * row up at click time. Click paths check the paid state, send analytics, then open activities
 * through the host context, which must be ActivitySubjectDetail or ChapterFeaturesActivity.
 */
package com.quavodor.school.modules.content.controller.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.AnalyticsHelper;
import com.quavodor.school.application.analytics.GAAnalytics;
import com.quavodor.school.application.analytics.GAEvent;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.modules.account.model.data.SubjectData;
import com.quavodor.school.modules.account.model.manager.AccountManager;
import com.quavodor.school.modules.content.controller.activities.ActivitySubjectDetail;
import com.quavodor.school.modules.content.controller.activities.ChapterFeaturesActivity;
import com.quavodor.school.modules.content.controller.fragments.FragmentOnlineTuition;
import com.quavodor.school.modules.mnOffline.utils.OfflineUtils;
import com.quavodor.school.modules.olympiad.Controller.AttemptHistoryActivity;
import com.quavodor.school.modules.olympiad.Controller.TestInstructionActivity;
import com.quavodor.school.modules.olympiad.TestConstants;
import com.quavodor.school.modules.olympiad.model.AttemptHistoryData;
import com.quavodor.school.modules.olympiad.model.TestStatsData;
import com.quavodor.school.modules.onlinetution.controller.SessionVideoActivity;
import com.quavodor.school.modules.onlinetution.controller.WebViewActivity;
import com.quavodor.school.modules.onlinetution.model.data.LiveClassControl;
import com.quavodor.school.modules.onlinetution.model.data.SessionData;
import com.quavodor.school.modules.onlinetution.model.data.TestDetailData;
import com.quavodor.school.modules.onlinetution.model.manager.TutionManager;
import com.quavodor.school.modules.onlinetution.model.util.SessionUtil;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.SharedPrefUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OnlineTuitionRecyclerViewAdapter extends RecyclerView.Adapter<OnlineTuitionRecyclerViewAdapter.ViewHolder> {
    private static final String TAG = "OnlineTuitionRecyclerViewAdapter";
    /**
     * Defaults to false, so until setIsUpcoming runs the count comes from the passed list while
     * mCurrentDataSet is still null.
     */
    boolean mIsUpcoming;
    /**
     * Concatenated into a string with the subject id for the AccountManager paid check in
     * isUserPaid.
     */
    int courseId = 0;
    /**
     * The click paths cast this to BaseActivity, ActivitySubjectDetail or ChapterFeaturesActivity,
     * so it must be one of those host activities and not an application context.
     */
    Context mContext;

    private List<SessionData> mUpComingClasses;
    private List<SessionData> mPassedClasses;

    /**
     * Holds a reference to one of the two lists above, not a copy; only setIsUpcoming assigns it.
     */
    private List<SessionData> mCurrentDataSet;

    private final FragmentOnlineTuition.OnListFragmentInteractionListener mListener;
    /**
     * One loader from the application instance, shared by every row's NetworkImageView.
     */
    private ImageLoader imageLoader = QuavodorApplication.getInstance().getImageLoader();

    private int testUserId;

    /**
     * Keeps both lists by reference and picks no current list, so setIsUpcoming is required before
     * the first bind.
     */
    public OnlineTuitionRecyclerViewAdapter(Context mContext, List<SessionData> mUpComingClasses, List<SessionData> mPassedClasses, FragmentOnlineTuition.OnListFragmentInteractionListener mListener, int selectedCourseId) {
        this.mUpComingClasses = mUpComingClasses;
        this.mPassedClasses = mPassedClasses;
        this.mListener = mListener;
        this.mContext = mContext;
        courseId = selectedCourseId;
    }

    /**
     * Switches the mode and the list onBindViewHolder reads; nothing here notifies the
     * RecyclerView, so the caller has to refresh it afterwards.
     */
    public void setIsUpcoming(boolean mIsUpcoming) {
        this.mIsUpcoming = mIsUpcoming;
        if (mIsUpcoming) {
            mCurrentDataSet = mUpComingClasses;
        } else {
            mCurrentDataSet = mPassedClasses;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets RecyclerView add the row itself while still applying
        // the parent's layout params.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.material_online_tuition_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The position indexes mCurrentDataSet, which has to be the same list that getItemCount
        // measures.
        final SessionData sessionData = mCurrentDataSet.get(position);

        setDataToViews(sessionData, holder, position);

        setRowClickListener(holder, position, sessionData);
    }

    private void setDataToViews(final SessionData sessionData, ViewHolder holder, int position) {
        holder.tvTopicName.setText(sessionData.getChapterName());
        holder.tvTopicDescription.setText(sessionData.getDescription());
        // The label shows only for a free class seen by an unpaid user. Both branches set
        // visibility because a recycled row keeps whatever the previous bind left.
        if (sessionData.getIsFreeClass() && !isUserPaid())
            holder.tvUserType.setVisibility(View.VISIBLE);
        else
            holder.tvUserType.setVisibility(View.GONE);


        setImageUrl(holder, sessionData);

        // Passed rows first show every action button and then drop the start button.
        // setTakeTestButtonVsibility runs after this, so its test and report rules win over this
        // pass.
        if (!mIsUpcoming) {
            setViewsVisibleAsPerClassType(holder, true);
            holder.btnStartClass.setVisibility(View.GONE);
        } else {
            // The start button shows only when the session helper returns 2 for this start and
            // finish time. The same check gates handleStartClassButtonClick and the attendance
            // call in setRowClickListener.
            if (SessionUtil.isUpcomingOrActiveSession(sessionData.getStartTime(),
                    sessionData.getSessionFinishTimeInMilies()) == 2) {
                holder.btnStartClass.setVisibility(View.VISIBLE);
            } else {
                holder.btnStartClass.setVisibility(View.GONE);
            }

            setViewsVisibleAsPerClassType(holder, false);
        }

        if (!mIsUpcoming) {
            setTakeTestButtonVsibility(holder, sessionData);
        }

        setDateInView(holder, sessionData);

        // The tags hold the bind-time position, which the listeners read back to fetch the session
        // from mCurrentDataSet when the tap happens.
        holder.btnWatchRecording.setTag(position);
        holder.btnTakeTest.setTag(position);

        // Sends take-test taps to handleTakeTestClick with the tagged position and the session at
        // that position.
        holder.btnTakeTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent("Subject Screen", "Take Test", "Online Tuitions"), mContext);

                int viewTag = (Integer) v.getTag();
                handleTakeTestClick(viewTag, mCurrentDataSet.get(viewTag));
            }
        });

        holder.btnWatchRecording.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent("Subject Screen", "Watch Recording", "Online Tuitions"), mContext);

                // Tracking is sent before the paid check, so a tap by an unpaid user on a paid
                // class is still recorded with activity type 4.
                HashMap<String, String> eventAttribute = new HashMap<>();
                eventAttribute.put("ua_activity_type", "4");
                eventAttribute.put("ua_time_spent", "0");
                InternalTrackingManager.getInstance().sendOnlineTuitionTracking(sessionData.getClassId(), eventAttribute);

                if (showPaidAlert(sessionData)) {
                    return;
                }

                int index = (int) v.getTag();

                // This local shadows the captured sessionData. It is re-read by tag, while the
                // tracking and paid check above used the session captured at bind time.
                SessionData sessionData = mCurrentDataSet.get(index);
                LiveClassControl liveClassControl = SharedPrefUtils.getLiveClassControl();

                // An attendee link on a live host opens in the web view when that host's package
                // setting is empty. Otherwise the recording URL decides.
                if (sessionData.getSmapAttendeeUrl().contains("live.learntron.net") && liveClassControl.getLiveLearntronNet().isEmpty()
                        || sessionData.getSmapAttendeeUrl().contains("live.quavodor.com") && liveClassControl.getLiveQuavodorCom().isEmpty())

                    goToWebViewActivity(sessionData);
                else {
                    // A recording counts as missing when its URL is null, empty or the text null
                    // in any case. A missing recording shows a toast instead of opening the
                    // player.
                    if (sessionData.getMnRecordingUrl() != null && !sessionData.getMnRecordingUrl().equalsIgnoreCase("null") && !sessionData.getMnRecordingUrl().isEmpty()) {
                        // The player receives the recording URL and the class id. The watch event
                        // is sent only after startActivity has been called.
                        Intent intent = new Intent(mContext, SessionVideoActivity.class);
                        intent.putExtra("videoUrl", sessionData.getMnRecordingUrl());
                        intent.putExtra("sessionId", sessionData.getClassId());
                        mContext.startActivity(intent);
                        trackWebEngageWatchRecordingEvent(sessionData);
                    } else
                        Toast.makeText(mContext, "Recording of this class will be available shortly", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Builds the event map from the application's course id, course name and grade, plus the
     * session's subject, chapter and class ids turned into strings. It then sends the map under
     * the name Watch Recording.
     */
    private void trackWebEngageWatchRecordingEvent(SessionData sessionData) {

        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put("CourseId", QuavodorApplication.getInstance().getCourseId());
        eventValues.put("Course_Name", new AccountManager().getCourseNameById(QuavodorApplication.getInstance().getCourseId()));
        eventValues.put("Grade_Id", QuavodorApplication.getInstance().getLoggedInUserGradeId());
        eventValues.put("SubjectId", "" + sessionData.getSubjectId());
        eventValues.put("Chapter", "" + sessionData.getChapterId());
        eventValues.put("Class ID", "" + sessionData.getClassId());

        Utils.trackWebEngageEvent("Watch Recording", eventValues);
    }

    /**
     * Uses the same keys as the watch-recording event but sends under Attend Live Class, so a key
     * change has to be made in both methods.
     */
    private void trackWebEngageAttendEvent(SessionData sessionData) {

        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put("CourseId", QuavodorApplication.getInstance().getCourseId());
        eventValues.put("Course_Name", new AccountManager().getCourseNameById(QuavodorApplication.getInstance().getCourseId()));
        eventValues.put("Grade_Id", QuavodorApplication.getInstance().getLoggedInUserGradeId());
        eventValues.put("SubjectId", "" + sessionData.getSubjectId());
        eventValues.put("Chapter", "" + sessionData.getChapterId());
        eventValues.put("Class ID", "" + sessionData.getClassId());

        Utils.trackWebEngageEvent("Attend Live Class", eventValues);
    }

    private void hideTestReport(ViewHolder holder, boolean show) {
        if (show) {
            holder.btnReport.setVisibility(View.GONE);
            holder.btnTakeTest.setVisibility(View.GONE);
        }
    }

    private void setDateInView(ViewHolder holder, SessionData sessionData) {
        // Date and time are hidden for this sentinel start time
        if (sessionData.getStartTime() == 2524663800000L) {
            // INVISIBLE rather than GONE keeps the space of the date block, so rows with the
            // sentinel time keep the same height as dated rows.
            holder.llTopicDateTime.setVisibility(View.INVISIBLE);

        } else {
            holder.tvDate.setVisibility(View.VISIBLE);
            String date = SessionUtil.getDate(sessionData.getStartTime(), "MMM dd, yyyy");
            String startTime = SessionUtil.getDate(sessionData.getStartTime(), "hh:mm aa");
            holder.tvDate.setText(date);
            // The end time is the start time plus the duration in minutes times 60000 ms. For
            // example, a duration of 45 adds 2,700,000 ms, so a 10:00 AM start shows 10:00 AM -
            // 10:45 AM.
            String eTime = SessionUtil.getDate(sessionData.getStartTime() + sessionData.getDuration() * 60000L, "hh:mm aa");
            holder.tvTime.setText(startTime + " - " + eTime);
            holder.llTopicDateTime.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Sets the take-test label and report visibility from the session's attempt history, where
     * only the first entry picks the label. With maxAttempt "3", a first status of 2 and two
     * attempts gives Re-take because 2 < 3. With three attempts the button is hidden, unless the
     * first status is 1, which gives Resume because 3 <= 3. Integer.valueOf throws
     * NumberFormatException when maxAttempt is not numeric.
     */
    private void setTakeTestButtonVsibility(final ViewHolder holder, final SessionData sessionData) {
        final TestStatsData testStatsData = sessionData.getTestStatsData();
        if (testStatsData != null) {
            holder.btnTakeTest.setVisibility(View.VISIBLE);
            if (testStatsData.getAttemptHistory() != null &&
                    testStatsData.getAttemptHistory().size() > 0) {
                if (testStatsData.getAttemptHistory().get(0).getStatus() == 2
                        && testStatsData.getAttemptHistory().size() < Integer.valueOf(testStatsData.getMaxAttempt())) {
                    holder.btnTakeTest.setVisibility(View.VISIBLE);
                    holder.btnTakeTest.setText("Re-take");

                } else if (testStatsData.getAttemptHistory().get(0).getStatus() == 1 && testStatsData.getAttemptHistory().size() <= Integer.valueOf(testStatsData.getMaxAttempt())) {
                    holder.btnTakeTest.setVisibility(View.VISIBLE);
                    holder.btnTakeTest.setText("Resume");
                } else {
                    holder.btnTakeTest.setVisibility(View.GONE);
                }
                // The loop hides the report on each entry that is not status 2 and stops at the
                // first entry that is. So the report ends up visible only if some attempt has
                // status 2, and testUserId comes from that first match.
                for (int i = 0; i < testStatsData.getAttemptHistory().size(); i++) {
                    if (testStatsData.getAttemptHistory().get(i).getStatus() == 2) {
                        holder.btnReport.setVisibility(View.VISIBLE);
                        testUserId = testStatsData.getAttemptHistory().get(i).getTestUserId();
                        holder.btnReport.setText("View Report");
                        break;
                    } else {
                        holder.btnReport.setVisibility(View.GONE);

                    }
                }
            } else {
                // With no attempt history, the report is hidden and take test shows only when
                // TutionManager has a test stored for this class id.
                holder.btnReport.setVisibility(View.GONE);

                TutionManager tutionManager = new TutionManager();
                List<TestDetailData> testDetailDatas = tutionManager.getTestForSessionId(sessionData.getClassId());
                if (testDetailDatas != null && testDetailDatas.size() > 0) {
                    holder.btnTakeTest.setVisibility(View.VISIBLE);
                    holder.btnTakeTest.setText("Take Test");


                } else {
                    holder.btnTakeTest.setVisibility(View.GONE);
                }
            }


            holder.btnTakeTest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (showPaidAlert(sessionData)) {
                        return;
                    }

                    SubjectData subjectData = ((ActivitySubjectDetail) mContext).getSubjectData();
                    TestStatsData testStatsData = sessionData.getTestStatsData();
                    int index = (int) v.getTag();
                    mCurrentDataSet.get(index);
                    List<TestDetailData> testDetailDatas = new TutionManager().getTestForSessionId(sessionData.getClassId());
                    TestDetailData testDetailData = null;
                    if (testDetailDatas != null && testDetailDatas.size() > 0) {
                        testDetailData = testDetailDatas.get(0);
                    }
                    Bundle bundle = new Bundle();
                    if (subjectData.getSubjectId() == 0) {
                        for (SubjectData data : QuavodorApplication.getInstance().getSubjectDataList())
                            if (data.getSubjectId() == sessionData.getSubjectId()) {
                                bundle.putSerializable("passedSubject", data);
                                break;
                            }
                    } else {
                        bundle.putSerializable("passedSubject", subjectData);
                    }
                    OfflineUtils.putOfflineData(-1, -1, -1, QuavodorApplication.getInstance().getNewProfileData().getGradeId(), QuavodorApplication.getInstance().getNewProfileData().getBoardId(), "-1", -1, -1);
                    ((ActivitySubjectDetail) mContext).getIntent().putExtra("testId_key", "" + testDetailData.getTestId());

                    Intent intent = new Intent(mContext, TestInstructionActivity.class);
                    intent.putExtra("testId", String.valueOf(testDetailData.getTestId()));
                    intent.putExtra("testType", "" + testDetailData.getTestType());
                    intent.putExtra("test_category", TestConstants.TEST_CATEGORY.CONST_TEST_ONLINE_TUITION);
                    intent.putExtra("subjectId", subjectData.getSubjectId());
                    if (testStatsData != null) {
                        List<AttemptHistoryData> attemptHistoryDatas = testStatsData.getAttemptHistory();
                        if (attemptHistoryDatas != null && attemptHistoryDatas.size() > 0 && attemptHistoryDatas.get(0).getStatus() == 1) {
                            Bundle bundle1 = new Bundle();
                            bundle1.putSerializable("attemptHistory", attemptHistoryDatas.get(0));
                            intent.putExtras(bundle1);
                        }
                    }
                }
            });

            // Resolves the first stored test for the class and shows a toast if there is none. The
            // subject id extra is added only when the session's subject is in the application's
            // subject list.
            holder.btnReport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent("Subject Screen", "View Report", "Online Tuitions"), mContext);

                    if (showPaidAlert(sessionData)) {
                        return;
                    }

                    List<TestDetailData> testDetailDatas = new TutionManager().getTestForSessionId(sessionData.getClassId());
                    if (testDetailDatas == null || testDetailDatas.size() == 0) {
                        CommonUtils.showToast(mContext, "Unable to open report");
                        return;
                    }
                    TestDetailData testDetailData = testDetailDatas.get(0);
                    Intent intent = new Intent(mContext, AttemptHistoryActivity.class);
                    for (SubjectData data : QuavodorApplication.getInstance().getSubjectDataList())
                        if (data.getSubjectId() == sessionData.getSubjectId()) {
                            intent.putExtra("subjectId", data.getSubjectId());
                            break;
                        }
                    intent.putExtra("testId", testDetailData.getTestId());
                    intent.putExtra("test_category", TestConstants.TEST_CATEGORY.CONST_TEST_ONLINE_TUITION);
                    // NEW_TASK is set before launching, and the profile grade and board are
                    // written through OfflineUtils first.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    OfflineUtils.putOfflineData(-1, -1, -1, QuavodorApplication.getInstance().getNewProfileData().getGradeId(), QuavodorApplication.getInstance().getNewProfileData().getBoardId(), "-1", -1, -1);
                    mContext.startActivity(intent);
                }
            });
        } else {
            // Without test stats the report is removed, and take test turns INVISIBLE, which keeps
            // its space in the row.
            holder.btnReport.setVisibility(View.GONE);
            holder.btnTakeTest.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns true, after showing the paid alert, only when the class is not free and the user has
     * not paid. Every caller returns at once on true.
     */
    private boolean showPaidAlert(SessionData sessionData) {
        if (sessionData.getIsFreeClass())    //free class
        {
            return false;
        } else if (isUserPaid()) {
            return false;
        } else {
            CommonUtils.paidAlert(((BaseActivity) mContext).getSupportFragmentManager());
            return true;
        }
    }

    /**
     * Takes the current subject id from whichever host activity is present and asks AccountManager
     * with courseId and that id as strings. On the ChapterFeaturesActivity path, parseInt throws
     * if the bundle's subject id is not numeric.
     */
    private boolean isUserPaid() {
        if (mContext instanceof ActivitySubjectDetail) {
            int subjectId = ((ActivitySubjectDetail) mContext).getCurrentSubjectId();
            AccountManager accountManager = new AccountManager();
            return accountManager.isPaidForCourseLiveSubjectId(courseId + "", subjectId + "");
        } else {
            int subjectId = Integer.parseInt(((ChapterFeaturesActivity) mContext).getDataBundle().getSubjectId());
            AccountManager accountManager = new AccountManager();
            return accountManager.isPaidForCourseLiveSubjectId(courseId + "", subjectId + "");
        }
    }

    private void setImageUrl(ViewHolder holder, final SessionData sessionData) {
        // The placeholder drawable is looked up by name at runtime. getIdentifier returns 0 when
        // no drawable with that name exists.
        int drawableId = mContext.getResources().getIdentifier("session_bg", "drawable", mContext.getPackageName());
        holder.ivTopicCover.setDefaultImageResId(drawableId);
        holder.ivTopicCover.setImageUrl(sessionData.getImageUrl(), imageLoader);
    }

    /**
     * Checks the paid state, then takes the first test stored for the session's class id and shows
     * a toast if there is none. It builds a TestInstructionActivity intent with the test id and
     * type as strings and opens it through the host activity.
     */
    private void handleTakeTestClick(int index, SessionData sessionData) {

        if (showPaidAlert(sessionData)) {
            return;
        }

        List<TestDetailData> testDetailDatas = new TutionManager().getTestForSessionId(sessionData.getClassId());
        if (testDetailDatas == null || testDetailDatas.size() == 0) {
            CommonUtils.showToast(mContext, "Unable to start test");
            return;
        }
        TestDetailData testDetailData = testDetailDatas.get(0);
        TestStatsData testStatsData = sessionData.getTestStatsData();

        getTimeLeftForTest(sessionData.getTestStatsData());

        // The test id is written as a string extra on the host activity's own intent, not on the
        // intent being built.
        if (mContext instanceof ActivitySubjectDetail) {
            ((ActivitySubjectDetail) mContext).getIntent().putExtra("testId_key", "" + testDetailData.getTestId());
        } else
            ((ChapterFeaturesActivity) mContext).getIntent().putExtra("testId_key", "" + testDetailData.getTestId());


        Bundle bundle = new Bundle();

        Intent intent = new Intent(mContext, TestInstructionActivity.class);
        intent.putExtra("testId", String.valueOf(testDetailData.getTestId()));
        intent.putExtra("testType", "" + testDetailData.getTestType());
        intent.putExtra("test_category", TestConstants.TEST_CATEGORY.CONST_TEST_ONLINE_TUITION);

        // The subjectId extra is added only when the session's subject is found in the application
        // list. Otherwise the test screen gets no subject id.
        for (SubjectData subjectData : QuavodorApplication.getInstance().getSubjectDataList())
            if (subjectData.getSubjectId() == sessionData.getSubjectId()) {
                bundle.putSerializable("passedSubject", subjectData);
                intent.putExtra("subjectId", subjectData.getSubjectId());
                break;
            }

        // The attempt is passed along only when the first history entry has status 1, the same
        // case in which the button reads Resume.
        if (testStatsData != null) {
            List<AttemptHistoryData> attemptHistoryDatas = testStatsData.getAttemptHistory();
            if (attemptHistoryDatas != null && attemptHistoryDatas.size() > 0 && attemptHistoryDatas.get(0).getStatus() == 1) {
                Bundle bundle1 = new Bundle();
                bundle1.putSerializable("attemptHistory", attemptHistoryDatas.get(0));
                intent.putExtras(bundle1);
            }
        }
        ((BaseActivity) mContext).openActivity(intent);


    }

    /**
     * Returns the formatted time left of the first attempt with status 1. It returns an empty
     * string for null stats, an empty history, or a history with no such attempt.
     */
    private String getTimeLeftForTest(TestStatsData statsData) {

        if (statsData == null) {
            return "";
        }
        List<AttemptHistoryData> attemptHistoryDatas = statsData.getAttemptHistory();

        if (attemptHistoryDatas == null || attemptHistoryDatas.size() == 0) {
            return "";
        } else {
            for (int i = 0; i < attemptHistoryDatas.size(); i++) {
                AttemptHistoryData attemptHistoryData = attemptHistoryDatas.get(i);
                if (attemptHistoryData.getStatus() == 1) {
                    return attemptHistoryData.getFormattedTimeLeft();
                }
            }
        }

        return "";
    }

    /**
     * Passed rows show the date block and all three action buttons. Upcoming rows hide the three
     * buttons and leave the date block to setDateInView.
     */
    private void setViewsVisibleAsPerClassType(ViewHolder holder, boolean isPassedClassType) {
        if (isPassedClassType) {
            holder.llTopicDateTime.setVisibility(View.VISIBLE);
            holder.btnReport.setVisibility(View.VISIBLE);
            holder.btnWatchRecording.setVisibility(View.VISIBLE);
            holder.btnTakeTest.setVisibility(View.VISIBLE);
        } else {
            holder.btnReport.setVisibility(View.GONE);
            holder.btnWatchRecording.setVisibility(View.GONE);
            holder.btnTakeTest.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows in either mode.
        if (mIsUpcoming) {
            if (mUpComingClasses == null) {
                return 0;
            }
            return mUpComingClasses.size();
        } else {
            if (mPassedClasses == null) {
                return 0;
            }
            return mPassedClasses.size();
        }
    }

    /**
     * In upcoming mode the start button gets a listener that uses the session captured at bind
     * time. In passed mode the row view's listener is cleared.
     */
    private void setRowClickListener(ViewHolder holder, int position, final SessionData sessionData) {
        holder.btnStartClass.setTag(position);

        if (mIsUpcoming) {
            holder.btnStartClass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // This runs first, but its early returns do not stop the analytics and
                    // tracking calls below. Those are sent even when the paid alert or the
                    // "yet to start" toast appears. Attendance is sent only when the class starts.
                    handleStartClassButtonClick(sessionData);

                    AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent("L3", "Online Tuitions", "Start Class"), mContext);

                    // The attendance condition repeats the paid and session-time gate of
                    // handleStartClassButtonClick, computed again at click time.
                    if ((isUserPaid() || sessionData.getIsFreeClass())
                            && SessionUtil.isUpcomingOrActiveSession(sessionData.getStartTime(),
                            sessionData.getSessionFinishTimeInMilies()) == 2) {
                        sendOnlineTuitionAttendance(sessionData.getClassId(), sessionData.getSmapId());
                    }

                    // Start-class tracking uses activity type 1 and is sent on every tap, whatever
                    // the paid or timing outcome.
                    HashMap<String, String> eventAttribute = new HashMap<>();
                    eventAttribute.put("ua_activity_type", "1");
                    eventAttribute.put("ua_time_spent", "0");
                    InternalTrackingManager.getInstance().sendOnlineTuitionTracking(sessionData.getClassId(), eventAttribute);

                }
            });
        } else {
            holder.mView.setOnClickListener(null);
        }
    }

    /**
     * Sends attendance for one class with fixed attribute strings and the smap id turned into a
     * string.
     */
    private void sendOnlineTuitionAttendance(int classId, int smapId) {
        HashMap<String, String> eventAttribute = new HashMap<>();
        eventAttribute.put("smap_is_attended", "1");
        eventAttribute.put("smap_start_time", "0");
        eventAttribute.put("smap_id", smapId + "");
        InternalTrackingManager.getInstance().sendOnlineTuitionAttendance(classId, smapId, eventAttribute);
    }

    /**
     * Sends its own analytics event, then stops with the paid alert for an unpaid user on a paid
     * class. When the session helper returns 2 it starts the class, and otherwise it shows a "yet
     * to start" toast.
     */
    private void handleStartClassButtonClick(final SessionData sessionData) {

        AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent("Subject Screen", "Start Class", "Online Tuitions"), mContext);

        if (!isUserPaid() && !sessionData.getIsFreeClass()) {
            CommonUtils.paidAlert(((BaseActivity) mContext).getSupportFragmentManager());
            return;
        }

        if (SessionUtil.isUpcomingOrActiveSession(sessionData.getStartTime(),
                sessionData.getSessionFinishTimeInMilies()) == 2) {
            startClass(sessionData);
        } else {
            Toast.makeText(mContext, "This class is yet to start!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The attend event is sent before the live-class switch and the link are checked. So it also
     * goes out when live classes are off or the link is missing.
     */
    private void startClass(SessionData sessionData) {


        LiveClassControl liveClassControl = SharedPrefUtils.getLiveClassControl();
        trackWebEngageAttendEvent(sessionData);
        // When the stored control turns live classes off, its own error message is shown and
        // nothing opens.
        if (liveClassControl.isShowLiveClass()) {
            PackageManager pckManager = mContext.getPackageManager();
            String packageName = getPackageName(liveClassControl);

            // A link counts as missing when it is empty or the text null in any case, and the
            // toast is centered on screen.
            if (sessionData == null || sessionData.getSmapAttendeeUrl().isEmpty() || sessionData.getSmapAttendeeUrl().equalsIgnoreCase("null")) {
                Toast toast = Toast.makeText(mContext, "Class link not generated.", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            } else if (sessionData.getSmapAttendeeUrl().contains("live.wiziq.com")) {
                boolean isInstalledWiziq = false;
                goToWiziqClass(sessionData, liveClassControl, isInstalledWiziq, pckManager, packageName);

            } else {
                goToWebViewActivity(sessionData);
            }

        } else {
            Toast.makeText(mContext, liveClassControl.getErrorMessage(), Toast.LENGTH_LONG).show();
            return;
        }
    }


    /**
     * Opens the store listing for the control's package id through the market scheme. If that
     * throws ActivityNotFoundException, it opens the web store page for the same id instead.
     */
    private void goToMarketPlace(LiveClassControl liveClassControl) {
        mContext.getPackageName();
        try {

            Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + liveClassControl.getPackageId()));
            ((BaseActivity) mContext).openActivity(marketIntent);
        } catch (ActivityNotFoundException anfe) {
            Intent playTore = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + liveClassControl.getPackageId()));
            ((BaseActivity) mContext).openActivity(playTore);
        }
    }

    /**
     * Checks connectivity first. With no network it shows a long toast and opens nothing;
     * otherwise it passes the attendee URL to WebViewActivity.
     */
    private void goToWebViewActivity(SessionData sessionData) {
        if (Utils.isInternetConnected(mContext)) {

            Intent webViewActivity = new Intent((BaseActivity) mContext, WebViewActivity.class);
            webViewActivity.putExtra("webUrl", sessionData.getSmapAttendeeUrl());
            ((BaseActivity) mContext).openActivity(webViewActivity);
        } else
            ((BaseActivity) mContext).showLongToast("No Internet Access! Please check your network settings and try again.");
    }

    /**
     * Scans the installed applications for an exact match with packageName. A null package name
     * never matches, so the flow falls through to the store.
     */
    private void goToWiziqClass(SessionData sessionData, LiveClassControl liveClassControl, boolean isInstalledWiziq, PackageManager pckManager, String packageName) {
        List<ApplicationInfo> packages = pckManager.getInstalledApplications(PackageManager.GET_META_DATA);


        for (int i = 0; i < packages.size(); i++) {
            ApplicationInfo packageInfo = packages.get(i);
            if (packageName != null) {
                if (packageInfo.packageName.equals(packageName)) {
                    isInstalledWiziq = true;
                    break;
                }
            }

        }
        // Open the class through the app's deep link if installed, otherwise open the store
        if (isInstalledWiziq) {
            String startClassUrl = sessionData.getSmapAttendeeUrl();
            // The deep link is the control's URL scheme followed by the whole attendee URL, joined
            // with no separator.
            String deepLinkingURL = liveClassControl.getDeepLinkURLScheme() + startClassUrl;
            Intent wiziqIntent = new Intent(Intent.ACTION_VIEW);
            wiziqIntent.setData(Uri.parse(deepLinkingURL));
            ((BaseActivity) mContext).openActivity(wiziqIntent);
        } else {

            goToMarketPlace(liveClassControl);
        }
    }

    /**
     * Picks the first non-empty package setting in the order Learntron, Quavodor, WizIQ.
     * Returns null when all three are null or empty.
     */
    private String getPackageName(LiveClassControl liveClassControl) {
        String packageName = null;
        if (liveClassControl.getLiveLearntronNet() != null && !liveClassControl.getLiveLearntronNet().isEmpty())
            packageName = liveClassControl.getLiveLearntronNet();
        else if (liveClassControl.getLiveQuavodorCom() != null && !liveClassControl.getLiveQuavodorCom().isEmpty())
            packageName = liveClassControl.getLiveQuavodorCom();
        else if (liveClassControl.getLiveWiziqCom() != null && !liveClassControl.getLiveWiziqCom().isEmpty())
            packageName = liveClassControl.getLiveWiziqCom();
        return packageName;
    }

    /**
     * Replaces both list references but leaves mCurrentDataSet on the old list. Call setIsUpcoming
     * afterwards so binding and counting use the same list.
     */
    public void setData(List<SessionData> mUpComingClasses, List<SessionData> mPassedClasses) {
        this.mUpComingClasses = mUpComingClasses;
        this.mPassedClasses = mPassedClasses;
    }

    /**
     * Looks up each row's views once when the row is inflated. Holders are reused across
     * positions, so every bind has to set each visibility and listener explicitly.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final NetworkImageView ivTopicCover;
        public final TextView tvTopicName;
        public final TextView tvDate;
        public final TextView tvTime;
        public final TextView tvUserType;
        public final TextView tvTopicDescription;
        public final Button btnWatchRecording;
        public final Button btnTakeTest;
        public final Button btnReport;
        public final Button btnStartClass;
        public final View llTopicDateTime;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            ivTopicCover = (NetworkImageView) view.findViewById(R.id.iv_topic_cover);
            tvTopicName = (TextView) view.findViewById(R.id.tv_topic_name);
            tvDate = (TextView) view.findViewById(R.id.tv_date);
            tvTime = (TextView) view.findViewById(R.id.tv_time);
            tvUserType = (TextView) view.findViewById(R.id.tv_user_type);
            tvTopicDescription = (TextView) view.findViewById(R.id.tv_topic_description);
            btnWatchRecording = (Button) view.findViewById(R.id.btn_watch_recording);
            btnTakeTest = (Button) view.findViewById(R.id.btn_take_test);
            btnReport = (Button) view.findViewById(R.id.btn_report);
            btnStartClass = (Button) view.findViewById(R.id.btn_start_class);
            llTopicDateTime = view.findViewById(R.id.ll_topic_date_time);
        }

    }


}
