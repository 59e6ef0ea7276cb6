/*
 * Adapts a list of LiveClassItem rows to RecyclerView, choosing a layout from each item's type and
 * binding class cards, headers, the description, the teacher card and quiz rows. Binding a class
 * card asks LiveClassManager for a status string. That string picks the card's single button
 * action, and noteStatus, triggerBroadcast and sendUpdateBroadcast record it in announcedStatus so
 * that a change gets broadcast. Countdown timers are held by the card holders: a holder's timer is
 * cancelled when it is rebound or recycled, and every holder in timerHolders is cancelled when the
 * list leaves the window. After an enrolment, the items list is handed to
 * LiveClassManager.refreshList and the whole list is redrawn.
 */
package com.quavodor.school.modules.live_class.freemium.controller.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.modules.content.controller.utils.TestUtility;
import com.quavodor.school.modules.content.model.constants.ContentConstants;
import com.quavodor.school.modules.dashboard.ServerTimerHelper;
import com.quavodor.school.modules.live_class.LiveClassNotificationListener;
import com.quavodor.school.modules.live_class.freemium.LiveClassRequestTagConstants;
import com.quavodor.school.modules.live_class.freemium.controller.activities.AllFreemimumLiveclassActivity;
import com.quavodor.school.modules.live_class.freemium.controller.activities.LiveClassTeacherProfileDetailActivity;
import com.quavodor.school.modules.live_class.freemium.model.data.FreemiumLiveClassData;
import com.quavodor.school.modules.live_class.freemium.model.data.LiveClassData;
import com.quavodor.school.modules.live_class.freemium.model.data.LiveClassItem;
import com.quavodor.school.modules.live_class.freemium.model.data.ProfessorData;
import com.quavodor.school.modules.live_class.freemium.model.manager.LiveClassManager;
import com.quavodor.school.modules.live_class.freemium.model.parser.LiveClassParser;
import com.quavodor.school.modules.olympiad.Controller.AttemptHistoryActivity;
import com.quavodor.school.modules.olympiad.TestConstants;
import com.quavodor.school.modules.olympiad.model.AttemptHistoryData;
import com.quavodor.school.modules.olympiad.model.TestListingData;
import com.quavodor.school.modules.onlinetution.controller.SessionVideoActivity;
import com.quavodor.school.modules.onlinetution.controller.WebViewActivity;
import com.quavodor.school.modules.onlinetution.model.util.SessionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

/**
 * Cards of the free live class lists (dashboard strip, all-classes pages, teacher page): class
 * cards with their enrol, enter and recording actions, the "view all" card, the teacher card,
 * section headers, the class description and the class quizzes. A class card counts down to a
 * class starting later today; when a class's state changes, or the user enrols, the other live
 * class lists are told through the ACTION_UPDATE_LIVE_CLASS_CARD broadcast.
 */
public class LiveClassFreemiumDashboardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Goes into every update broadcast so receivers can see which page sent it. It is also
     * compared with the teacher page's name to decide whether class cards are clickable.
     */
    private final String pageName;
    /**
     * May be null. In that case no attach listener is added and refreshList always notifies at
     * once instead of posting.
     */
    private final RecyclerView recyclerView;
    private final Context context;
    private final ArrayList<LiveClassItem> items;
    /**
     * Only widens class cards to 85% of the screen width; it does not change which rows are shown.
     */
    private final boolean isDashboard;
    private final boolean isShowCardAnimation;
    /**
     * Used only by the teacher card. When it is null, that card's views stay as inflated.
     */
    private final ProfessorData professorData;
    /**
     * Upcoming classes, so that a past class can point at the next class of its subject.
     */
    private final ArrayList<LiveClassItem> upcomingItems;
    /**
     * The last state seen or announced for each class id, so each change is announced once.
     */
    private final Map<Integer, String> announcedStatus = new HashMap<>();
    /**
     * Cards that have run a countdown, so their timers stop when the list leaves the window.
     */
    private final Set<ClassCardHolder> timerHolders = new HashSet<>();
    /**
     * The highest position faded in so far. Starting at -1 lets row 0 animate. It is never
     * lowered, so rows bound again after scrolling back, or after notifyDataSetChanged, do not
     * replay the fade.
     */
    private int lastAnimatedPosition = -1;

    public LiveClassFreemiumDashboardAdapter(String pageName, RecyclerView recyclerView, Context context, ArrayList<LiveClassItem> items,
                                             boolean isDashboard, boolean isShowCardAnimation, ProfessorData professorData,
                                             ArrayList<LiveClassItem> upcomingItems) {
        this.pageName = pageName;
        this.recyclerView = recyclerView;
        this.context = context;
        // A null list becomes an empty one, so getItemCount and getItemViewType need no null
        // checks. A non-null list is kept as given, not copied.
        this.items = items == null ? new ArrayList<LiveClassItem>() : items;
        this.isDashboard = isDashboard;
        this.isShowCardAnimation = isShowCardAnimation;
        this.professorData = professorData;
        this.upcomingItems = upcomingItems;
        // Without a RecyclerView there is no detach hook, so countdowns stop only when a holder is
        // rebound or recycled.
        if (recyclerView != null) {
            recyclerView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    // Countdowns stopped on detach start again when the cards are bound again.
                    notifyDataSetChanged();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    // Stops every countdown this adapter has started, so no timer keeps writing
                    // into cards that are off screen.
                    for (ClassCardHolder timerHolder : timerHolders) {
                        timerHolder.cancelTimer();
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The same value then selects the layout in onCreateViewHolder and the binding branch in
        // onBindViewHolder.
        return items.get(position).getLiveClassItemType();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Every type not listed here, the class card types included, falls to the default and gets
        // the class card layout with a ClassCardHolder.
        switch (viewType) {
            case AllFreemimumLiveclassActivity.LiveClassFreemiumItemType.LIVE_CLASS_VIEW_ALL_CARD_DASHBOARD:
                return new PlainHolder(inflater.inflate(R.layout.view_live_class_view_all_card, parent, false));
            case AllFreemimumLiveclassActivity.LiveClassFreemiumItemType.TEACHER_PROFILE_TOP_CARD:
                return new PlainHolder(inflater.inflate(R.layout.view_live_class_teacher_top_card, parent, false));
            case AllFreemimumLiveclassActivity.LiveClassFreemiumItemType.LIVE_CLASS_CARD_HEADER:
            // Both header kinds share one layout and are bound from the same LiveClassData title.
            case AllFreemimumLiveclassActivity.LiveClassFreemiumItemType.LIVE_CLASS_QUIZ_RESULT_HEADER:
                return new PlainHolder(inflater.inflate(R.layout.m_db_rows_header_layout, parent, false));
            case AllFreemimumLiveclassActivity.LiveClassFreemiumItemType.LIVE_CLASS_DESCRIPTION:
                return new PlainHolder(inflater.inflate(R.layout.view_live_class_description, parent, false));
            case AllFreemimumLiveclassActivity.LiveClassFreemiumItemType.LIVE_CLASS_QUIZ_RESULT:
                return new PlainHolder(inflater.inflate(R.layout.sample_paper_test_list_item, parent, false));
            default:
                View card = inflater.inflate(R.layout.view_live_class_freemium_card, parent, false);
                // For example, on a screen 1080 px wide a card becomes (int) (1080 * 0.85) = 918
                // px wide.
                if (isDashboard) {
                    // In the horizontal dashboard strip the next card peeks in at the edge.
                    card.getLayoutParams().width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85f);
                }
                return new ClassCardHolder(card);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LiveClassItem item = items.get(position);
        // The choice is made by holder class. Any item whose type reaches the default layout must
        // therefore be a FreemiumLiveClassData, or the cast fails.
        if (holder instanceof ClassCardHolder) {
            bindClassCard((ClassCardHolder) holder, (FreemiumLiveClassData) item);
        } else {
            // These branches cast the item to LiveClassData or TestListingData, so rows of those
            // types must be instances of those classes.
            switch (item.getLiveClassItemType()) {
                case AllFreemimumLiveclassActivity.LiveClassFreemiumItemType.LIVE_CLASS_VIEW_ALL_CARD_DASHBOARD:
                    ((TextView) holder.itemView.findViewById(R.id.tvViewAllClasses)).setText("View all live classes");
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, AllFreemimumLiveclassActivity.class));
                        }
                    });
                    break;
                case AllFreemimumLiveclassActivity.LiveClassFreemiumItemType.TEACHER_PROFILE_TOP_CARD:
                    bindTeacherCard(holder.itemView);
                    break;
                case AllFreemimumLiveclassActivity.LiveClassFreemiumItemType.LIVE_CLASS_CARD_HEADER:
                case AllFreemimumLiveclassActivity.LiveClassFreemiumItemType.LIVE_CLASS_QUIZ_RESULT_HEADER:
                    ((TextView) holder.itemView.findViewById(R.id.rowHeaderTv)).setText(((LiveClassData) item).getTitle());
                    break;
                case AllFreemimumLiveclassActivity.LiveClassFreemiumItemType.LIVE_CLASS_DESCRIPTION:
                    ((TextView) holder.itemView.findViewById(R.id.tvClassDescription)).setText(((LiveClassData) item).getTitle());
                    break;
                case AllFreemimumLiveclassActivity.LiveClassFreemiumItemType.LIVE_CLASS_QUIZ_RESULT:
                    bindQuizCard(holder.itemView, (TestListingData) item);
                    break;
            }
        }
        // Example: the first layout binds rows 0 to 2, and each fades over 300 ms. Scrolling back
        // to row 1 shows it at once, because 1 is not greater than 2.
        if (isShowCardAnimation && position > lastAnimatedPosition) {
            lastAnimatedPosition = position;
            holder.itemView.setAlpha(0f);
            holder.itemView.animate().alpha(1f).setDuration(300).start();
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // A recycled holder may be reused for another class; cancelling here keeps an old
        // countdown from writing into that class's button.
        if (holder instanceof ClassCardHolder) {
            ((ClassCardHolder) holder).cancelTimer();
        }
    }

    private void bindClassCard(final ClassCardHolder holder, final FreemiumLiveClassData data) {
        // The holder may still run a countdown from a previous bind. That timer is stopped before
        // the new class is drawn into the card.
        holder.cancelTimer();
        holder.bindDetails(data);
        LiveClassManager liveClassManager = new LiveClassManager();
        // Example: a limit of 50 with 12 interested reads "12 of 50 seats taken". A limit of 0 or
        // less reads "12 students interested".
        holder.tvSeats.setText(data.getAttendeeLimit() > 0
                ? data.getInterestedStudentCount() + " of " + data.getAttendeeLimit() + " seats taken"
                : data.getInterestedStudentCount() + " students interested");

        // The status is matched against the literals "Watch Recording", "Enter class" and
        // "class_starts_in_timer". Any other value, for an enrolled user, falls to the "Enrolled"
        // branch.
        String status = liveClassManager.getLiveClassStatus(data);
        // Runs on every bind, so a state that changed since the previous bind of this class is
        // broadcast now.
        noteStatus(data, status);
        bindNextClass(holder, data, status);
        // Holders are reused, so enabled state and click listener are reset before each branch
        // sets only what it needs.
        holder.btnClassAction.setEnabled(true);
        holder.btnClassAction.setOnClickListener(null);
        // Branch order matters. A recording is offered even to a user who is not enrolled, and an
        // unenrolled user sees enrolment before any enter or countdown state.
        if ("Watch Recording".equals(status)) {
            holder.btnClassAction.setText("Watch Recording");
            holder.btnClassAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    watchRecording(data);
                }
            });
        } else if (data.getStudentMapToClass() <= 0) {
            // Example: a limit of 30 with 30 interested gives "Class Full", disabled. A limit of 0
            // never counts as full.
            boolean isFull = data.getAttendeeLimit() > 0 && data.getInterestedStudentCount() >= data.getAttendeeLimit();
            holder.btnClassAction.setText(isFull ? "Class Full" : "Enroll Now");
            holder.btnClassAction.setEnabled(!isFull);
            holder.btnClassAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    enroll(holder, data);
                }
            });
        } else if ("Enter class".equals(status)) {
            holder.btnClassAction.setText("Enter Class");
            holder.btnClassAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    enterClass(data);
                }
            });
        } else if ("class_starts_in_timer".equals(status)) {
            // The countdown writes its own text. The button stays disabled until onFinish rebinds
            // the card with its new status.
            holder.btnClassAction.setEnabled(false);
            startCountDown(holder, data);
        } else {
            holder.btnClassAction.setText("Enrolled");
            holder.btnClassAction.setEnabled(false);
        }
        // On the teacher page a card tap is not wired, because openClassDetail would open that
        // same page.
        if (!LiveClassTeacherProfileDetailActivity.PAGE_NAME.equals(pageName)) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openClassDetail(data);
                }
            });
        }
    }

    /**
     * A finished class points at the next upcoming class of its subject, when there is one.
     */
    private void bindNextClass(ClassCardHolder holder, FreemiumLiveClassData data, String status) {
        // Hidden first so that a reused holder drops the line it showed for an earlier class.
        holder.tvNextClass.setVisibility(View.GONE);
        if (!"Watch Recording".equals(status) || upcomingItems == null) {
            return;
        }
        // Matches by subject id only and uses the first match in upcomingItems order.
        for (LiveClassItem item : upcomingItems) {
            if (item instanceof FreemiumLiveClassData && ((FreemiumLiveClassData) item).getSubjectId() == data.getSubjectId()) {
                long start = ((FreemiumLiveClassData) item).getStartTime();
                holder.tvNextClass.setText("Next class: " + SessionUtil.getDate(start, "MMM dd, hh:mm aa"));
                holder.tvNextClass.setVisibility(View.VISIBLE);
                return;
            }
        }
    }

    /**
     * Counts down to the class start on the server clock; at the start the card is bound again
     * and turns into "Enter Class".
     */
    private void startCountDown(final ClassCardHolder holder, final FreemiumLiveClassData data) {
        // Measured against the server clock. If the start has already passed, timeLeft is negative
        // and the clamp below makes the timer finish at once, which rebinds the card.
        long timeLeft = data.getStartTime() - ServerTimerHelper.getInstance().getCurrentTimeInMillis();
        holder.btnClassAction.setText("Starts in " + formatTimeLeft(timeLeft));
        holder.countDownTimer = new CountDownTimer(Math.max(timeLeft, 0), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                holder.btnClassAction.setText("Starts in " + formatTimeLeft(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                // The holder may have been recycled or removed meanwhile. NO_POSITION then skips
                // the redraw.
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    notifyItemChanged(position);
                }
            }
        };
        // Recorded so that the detach listener can stop this timer.
        timerHolders.add(holder);
        holder.countDownTimer.start();
    }

    private static String formatTimeLeft(long millis) {
        // Hours are not wrapped. Example: 3,725,000 ms is 3725 s, giving "01:02:05". A negative
        // input gives "00:00:00".
        long seconds = Math.max(millis, 0) / 1000;
        return String.format(Locale.ENGLISH, "%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }

    private void enroll(final ClassCardHolder holder, final FreemiumLiveClassData data) {
        // The runnable handed to the holder's enroll call broadcasts the status recomputed after
        // enrolment, refreshes the list and shows a toast.
        holder.enroll(context, data, new Runnable() {
            @Override
            public void run() {
                // Calls sendUpdateBroadcast directly, skipping triggerBroadcast's same-state
                // check, so an enrolment is announced even when the status string has not changed.
                sendUpdateBroadcast(data, new LiveClassManager().getLiveClassStatus(data));
                refreshList(data.getSubjectId(), data.getBatchId());
                Toast.makeText(context, "You are enrolled in this class", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void enterClass(FreemiumLiveClassData data) {
        // A null or empty link stops here with a toast and opens nothing.
        if (TextUtils.isEmpty(data.getClassUrl())) {
            Toast.makeText(context, "Class link not generated.", Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("webUrl", data.getClassUrl());
        context.startActivity(intent);
    }

    /**
     * Plays the class's recording, asking the server for its address when the list had none.
     */
    private void watchRecording(final FreemiumLiveClassData data) {
        // A URL already on the data is played without any request. A fetched URL is stored at the
        // set call below, so the next tap plays directly.
        if (!TextUtils.isEmpty(data.getRecordingUrl())) {
            playRecording(data);
            return;
        }
        new LiveClassManager(new LiveClassParser(), new OnAPIResponseListener() {
            @Override
            public void onAPIResponse(AppData appData, String tag) {
                // The response data is taken as the URL string. A null response, an unsuccessful
                // result or an empty string all give the "available shortly" toast.
                String url = appData != null && appData.isSucceeded() ? (String) appData.getData() : null;
                if (TextUtils.isEmpty(url)) {
                    Toast.makeText(context, "Recording of this class will be available shortly", Toast.LENGTH_LONG).show();
                } else {
                    data.setRecordingUrl(url);
                    playRecording(data);
                }
            }

            @Override
            public void onInternalServerError(String message, String tag) {
                // The server's message is shown as it came.
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onAPIParsingException(JSONException e, String tag) {
                Toast.makeText(context, "Recording of this class will be available shortly", Toast.LENGTH_LONG).show();
            }
        }).getClassRecordingUrl(LiveClassRequestTagConstants.CLASS_RECORDING_URL_REQUEST_TAG, data.getClassId());
    }

    private void playRecording(FreemiumLiveClassData data) {
        Intent intent = new Intent(context, SessionVideoActivity.class);
        intent.putExtra("videoUrl", data.getRecordingUrl());
        intent.putExtra("sessionId", data.getClassId());
        context.startActivity(intent);
    }

    private void openClassDetail(FreemiumLiveClassData data) {
        Intent intent = new Intent(context, LiveClassTeacherProfileDetailActivity.class);
        intent.putExtra("classId", data.getClassId());
        intent.putExtra("courseId", data.getCourseId());
        intent.putExtra("subjectId", data.getSubjectId());
        intent.putExtra("professorId", data.getProfessorId());
        context.startActivity(intent);
    }

    private void bindTeacherCard(View view) {
        // With no professor data the teacher views keep whatever they held from inflation.
        if (professorData == null) {
            return;
        }
        ((NetworkImageView) view.findViewById(R.id.ivTeacherProfile)).setImageUrl(professorData.getProfileImage(),
                QuavodorApplication.getInstance().getImageLoader());
        ((TextView) view.findViewById(R.id.tvTeacherName)).setText(professorData.getName());
        ((TextView) view.findViewById(R.id.tvTeacherQualification)).setText(professorData.getQualification());
        ((TextView) view.findViewById(R.id.tvTeacherExperience)).setText(professorData.getExperience() > 0
                ? professorData.getExperience() + " years of teaching" : "");
        ((TextView) view.findViewById(R.id.tvTeacherAbout)).setText(professorData.getAbout());
    }

    /**
     * A class quiz: taken, resumed or, once finished, its report.
     */
    private void bindQuizCard(View view, final TestListingData test) {
        ((TextView) view.findViewById(R.id.tv_test_title)).setText(test.getTestname());
        ((TextView) view.findViewById(R.id.tv_test_type)).setText("Quiz");
        ((TextView) view.findViewById(R.id.tv_duration_value)).setText(test.getDuration() + " mins");
        // The shared test-list layout has lock, progress and progress-bar parts that a class quiz
        // does not use.
        view.findViewById(R.id.rl_lock_report).setVisibility(View.GONE);
        view.findViewById(R.id.rl_progress_bar).setVisibility(View.GONE);
        ((ProgressBar) view.findViewById(R.id.pb_test)).setVisibility(View.GONE);
        final List<AttemptHistoryData> attempts = test.getAttemptsList();
        // Only the first attempt decides. Status 2 means finished and 1 means in progress. A null
        // or empty list, or any other status, shows "Take Test".
        final boolean finished = attempts != null && !attempts.isEmpty() && attempts.get(0).getStatus() == 2;
        final boolean inProgress = attempts != null && !attempts.isEmpty() && attempts.get(0).getStatus() == 1;
        TextView btnStart = (TextView) view.findViewById(R.id.btn_retake);
        TextView btnReport = (TextView) view.findViewById(R.id.btn_view_report);
        // A finished quiz offers only its report, and an unfinished one only start or resume.
        btnStart.setVisibility(finished ? View.GONE : View.VISIBLE);
        btnStart.setText(inProgress ? TestConstants.TestViewCaptions.RESUME : TestConstants.TestViewCaptions.TAKE_TEST);
        btnReport.setVisibility(finished ? View.VISIBLE : View.GONE);
        btnReport.setText(TestConstants.TestViewCaptions.VIEW_REPORT);
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting a test needs an Activity; with any other context the tap does nothing.
                if (context instanceof Activity) {
                    TestUtility.startTest((Activity) context, test, TestConstants.TEST_CATEGORY.CONST_TEST_ONLINE_TUITION,
                            inProgress ? ContentConstants.TEST_ACTION.RESUME : ContentConstants.TEST_ACTION.START, 0, "0");
                }
            }
        });
        btnReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AttemptHistoryActivity.class);
                // A test id that does not parse is sent as 0.
                intent.putExtra("testId", Utils.parseInt(test.getTestid(), 0));
                intent.putExtra(TestConstants.CONST_TEST_CATEGORY, TestConstants.TEST_CATEGORY.CONST_TEST_ONLINE_TUITION);
                context.startActivity(intent);
            }
        });
    }

    /**
     * The first state seen for a class is only remembered; a later change is announced.
     */
    private void noteStatus(FreemiumLiveClassData data, String status) {
        // A class's first bind only records its status, with null stored as "". Example: first
        // "class_starts_in_timer", then after the countdown a rebind with "Enter class" is
        // broadcast once.
        if (!announcedStatus.containsKey(data.getClassId())) {
            announcedStatus.put(data.getClassId(), status == null ? "" : status);
        } else {
            triggerBroadcast(data, status);
        }
    }

    /**
     * Announces a class's new state ("Enter class", "Watch Recording", ...) to the other live
     * class lists; a state already announced by this adapter is not sent again.
     */
    public void triggerBroadcast(FreemiumLiveClassData data, String liveClassStatus) {
        // A null status is never announced, and one equal to the recorded status is skipped, so
        // repeated binds send nothing.
        if (liveClassStatus == null || liveClassStatus.equals(announcedStatus.get(data.getClassId()))) {
            return;
        }
        announcedStatus.put(data.getClassId(), liveClassStatus);
        sendUpdateBroadcast(data, liveClassStatus);
    }

    private void sendUpdateBroadcast(FreemiumLiveClassData data, String liveClassStatus) {
        // Recording here as well covers the enrolment path, so the next bind does not announce the
        // same state again.
        announcedStatus.put(data.getClassId(), liveClassStatus);
        Intent intent = new Intent(LiveClassNotificationListener.ACTION_UPDATE_LIVE_CLASS_CARD);
        Bundle bundle = new Bundle();
        // The whole class goes into the bundle as a Serializable. The status extra is left out
        // when null, and pageName tells receivers which page sent it.
        bundle.putSerializable("LiveClassData", data);
        if (liveClassStatus != null) {
            bundle.putString("liveClassStatus", liveClassStatus);
        }
        bundle.putString("pageName", pageName);
        intent.putExtras(bundle);
        context.sendBroadcast(intent);
    }

    /**
     * Redraws the cards of a class that changed elsewhere.
     */
    public void invalidateAdapterData(int classId) {
        // Every row with that class id is redrawn, not only the first.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof FreemiumLiveClassData && ((FreemiumLiveClassData) items.get(i)).getClassId() == classId) {
                notifyItemChanged(i);
            }
        }
    }

    /**
     * After an enrolment in a batch: that batch's classes show as enrolled and the other open
     * classes of the subject are dropped.
     */
    public void refreshList(int enrolledSubjectId, int batchId) {
        new LiveClassManager().refreshList(enrolledSubjectId, batchId, items);
        // Notifying while RecyclerView computes its layout throws IllegalStateException, so the
        // redraw is posted to run after the current pass.
        if (recyclerView != null && recyclerView.isComputingLayout()) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Holds rows whose views are looked up directly from itemView at bind time.
     */
    private static class PlainHolder extends RecyclerView.ViewHolder {
        PlainHolder(View itemView) {
            super(itemView);
        }
    }
}
