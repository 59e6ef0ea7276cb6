/*
 * Binds one card layout for several kinds of DashboardTopHeaderItem, choosing the binder by
 * instanceof checks in a fixed order. Each binder sets the texts and a click listener, and several
 * of these cast the context to BaseActivity to open their screen. Upcoming-class cards run a
 * CountDownTimer held on their holder, and such holders are also kept in timerHolders. Timers are
 * cancelled when a holder is rebound or recycled and when the RecyclerView leaves the window; a
 * rebind of every card starts them again when it returns.
 */
package com.quavodor.school.modules.dashboard.controller.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.common.VideoActivity;
import com.quavodor.school.modules.account.model.manager.AccountManager;
import com.quavodor.school.modules.content.controller.activities.ActivitySubjectDetail;
import com.quavodor.school.modules.content.model.data.VideoDataStudyMaterial;
import com.quavodor.school.modules.dashboard.CountDownTimerHelper;
import com.quavodor.school.modules.dashboard.ServerTimerHelper;
import com.quavodor.school.modules.dashboard.model.constants.DashboardConstants;
import com.quavodor.school.modules.dashboard.model.data.AITSJeeCard;
import com.quavodor.school.modules.dashboard.model.data.AITSNeetCard;
import com.quavodor.school.modules.dashboard.model.data.BoardExamPrepCard;
import com.quavodor.school.modules.dashboard.model.data.CTPCard;
import com.quavodor.school.modules.dashboard.model.data.DailyDoseTestData;
import com.quavodor.school.modules.dashboard.model.data.DashboardTopHeaderItem;
import com.quavodor.school.modules.dashboard.model.data.OlympiadCardData;
import com.quavodor.school.modules.dashboard.model.data.UpcomingClassData;
import com.quavodor.school.modules.olympiad.Controller.ExamPrepActivity;
import com.quavodor.school.modules.olympiad.Controller.OlympiadActivity;
import com.quavodor.school.modules.olympiad.Controller.TestInstructionActivity;
import com.quavodor.school.modules.olympiad.TestConstants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The cards at the top of the dashboard, side by side: today's test, upcoming live classes, the
 * test products the user bought and the videos of the day. Each card opens its screen.
 */
public class TopHeaderCardsAdapter extends RecyclerView.Adapter<TopHeaderCardsAdapter.CardViewHolder> {

    private final Context mContext;
    /**
     * A null list is replaced by an empty one, so the card count is 0.
     */
    private final ArrayList<DashboardTopHeaderItem> items;
    /**
     * Cards that have run a countdown, so their timers stop when the list leaves the window.
     */
    private final Set<CardViewHolder> timerHolders = new HashSet<>();
    /**
     * The listener is added to the RecyclerView in onAttachedToRecyclerView and removed in
     * onDetachedFromRecyclerView.
     */
    private final View.OnAttachStateChangeListener windowListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            // Countdowns stopped on detach start again when the cards are bound again.
            notifyDataSetChanged();
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            // Holders stay in the set after their timer is cancelled; cancelling a holder that has
            // no timer does nothing.
            for (CardViewHolder holder : timerHolders) {
                cancelTimer(holder);
            }
        }
    };

    public TopHeaderCardsAdapter(Context context, ArrayList<DashboardTopHeaderItem> items) {
        this.mContext = context;
        this.items = items == null ? new ArrayList<DashboardTopHeaderItem>() : items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        recyclerView.addOnAttachStateChangeListener(windowListener);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        recyclerView.removeOnAttachStateChangeListener(windowListener);
    }

    @Override
    public void onViewRecycled(CardViewHolder holder) {
        // Stopping the timer here keeps a recycled holder's countdown from writing into a card
        // shown for another item.
        cancelTimer(holder);
    }

    private static void cancelTimer(CardViewHolder holder) {
        if (holder.countDownTimer != null) {
            // The timer is set to null after cancelling, so later calls for the same holder do
            // nothing.
            holder.countDownTimer.cancel();
            holder.countDownTimer = null;
        }
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CardViewHolder(LayoutInflater.from(mContext).inflate(R.layout.e_dashboard_top_header_card, parent, false));
    }

    @Override
    public void onBindViewHolder(CardViewHolder holder, int position) {
        DashboardTopHeaderItem item = items.get(position);
        // Holders are reused, so fields that some binders change are reset first: the image is
        // cleared, the subtitle is shown again (product cards hide it), and a previous class
        // countdown is stopped and hidden.
        holder.ivThumb.setImageDrawable(null);
        holder.tvSubTitle.setVisibility(View.VISIBLE);
        cancelTimer(holder);
        holder.tvTimer.setVisibility(View.GONE);
        if (item instanceof DailyDoseTestData) {
            bindDailyDose(holder, (DailyDoseTestData) item);
        } else if (item instanceof UpcomingClassData) {
            bindUpcomingClass(holder, (UpcomingClassData) item);
        } else if (item instanceof VideoDataStudyMaterial) {
            bindVideo(holder, (VideoDataStudyMaterial) item);
        } else if (item instanceof BoardExamPrepCard) {
            // Each product card passes the tab feature and the AITS-tab flag on to the exam prep
            // screen.
            bindProduct(holder, "BOARD EXAM PREP", "Sample and solved papers for your boards", "5", false);
        } else if (item instanceof AITSJeeCard) {
            bindProduct(holder, "ALL INDIA TEST SERIES", "JEE test series", "17", true);
        } else if (item instanceof AITSNeetCard) {
            bindProduct(holder, "ALL INDIA TEST SERIES", "NEET test series", "17", true);
        } else if (item instanceof CTPCard) {
            bindProduct(holder, "TEST PACK", "Chapter tests and papers", "17", true);
        } else if (item instanceof OlympiadCardData) {
            holder.tvLabel.setText("OLYMPIAD");
            holder.tvTitle.setText("Olympiad tests");
            holder.tvSubTitle.setText("Practise for the olympiad");
            holder.tvAction.setText("OPEN");
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((BaseActivity) mContext).openActivity(OlympiadActivity.class, null);
                }
            });
        }
    }

    /**
     * testType 0 is the daily dose, 1 the AITS test and 2 the pre-board test of the day; each starts
     * in its TestConstants category, the daily dose with its chapter (its bookmarks go there).
     */
    private void bindDailyDose(CardViewHolder holder, final DailyDoseTestData test) {
        String[] labels = {"DAILY DOSE", "ALL INDIA TEST SERIES", "PRE-BOARD TEST"};
        // A testType outside 0 to 2 falls back to 0, so for example testType 5 shows "DAILY DOSE"
        // and starts in the daily dose category.
        final int kind = test.getTestType() >= 0 && test.getTestType() < labels.length ? test.getTestType() : 0;
        final int[] categories = {TestConstants.TEST_CATEGORY.DAILY_DOSE_TESTS, TestConstants.TEST_CATEGORY.TEST_PREP_TESTS,
                TestConstants.TEST_CATEGORY.PRE_BOARD_TESTS};
        holder.tvLabel.setText(labels[kind]);
        holder.tvTitle.setText(!TextUtils.isEmpty(test.getDisplayName()) ? test.getDisplayName() : test.getTestName());
        // The division drops the remainder, so a 90-second test shows "1 min test for today" and
        // one under 60 seconds shows "Today's test".
        int minutes = test.getDurationInSeconds() / 60;
        holder.tvSubTitle.setText(minutes > 0 ? minutes + " min test for today" : "Today's test");
        // A paused test shows RESUME, and the same instruction screen opens either way.
        holder.tvAction.setText(test.getIsPause() == 1 ? "RESUME" : "START");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TestInstructionActivity.class);
                // The ids are sent as strings, and the "testType" extra comes from getType(), not
                // from getTestType().
                intent.putExtra("testId", String.valueOf(test.getTestId()));
                intent.putExtra("testType", String.valueOf(test.getType()));
                intent.putExtra("testEndTime", test.getEndDate());
                intent.putExtra("test_category", categories[kind]);
                intent.putExtra("testExpirationId", test.getTestExpirationId());
                intent.putExtra("subjectId", test.getSubjectId());
                intent.putExtra("textbookId", test.getTextbookId());
                intent.putExtra("chapterId", test.getChapterId());
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Counts down to the start by the server's clock; opens the subject's online tuition tab of the
     * current course.
     */
    private void bindUpcomingClass(CardViewHolder holder, final UpcomingClassData upcomingClass) {
        holder.tvLabel.setText("UPCOMING LIVE CLASS");
        holder.tvTitle.setText(upcomingClass.getTitle());
        // The start time is in epoch milliseconds; a value of 0 or less leaves the date text
        // empty.
        String when = upcomingClass.getStartTime() > 0
                ? new SimpleDateFormat("EEE, d MMM, h:mm a", Locale.ENGLISH).format(new Date(upcomingClass.getStartTime())) : "";
        holder.tvSubTitle.setText(TextUtils.isEmpty(upcomingClass.getSubjectName()) ? when : upcomingClass.getSubjectName() + " - " + when);
        holder.tvAction.setText("VIEW");
        long timeLeft = upcomingClass.getStartTime() - ServerTimerHelper.getInstance().getCurrentTimeInMillis();
        // If the start time is not in the future, no timer runs and the timer view stays hidden
        // from the reset in onBindViewHolder.
        if (timeLeft > 0) {
            holder.tvTimer.setVisibility(View.VISIBLE);
            holder.countDownTimer = new CountDownTimerHelper((BaseActivity) mContext).setTimerForTextView(timeLeft, holder.tvTimer, upcomingClass.getClassId());
            // The holder is remembered so the timer can be stopped when the list leaves the
            // window.
            timerHolders.add(holder);
        }
        String thumb = upcomingClass.getThumbNailImgUrl();
        // Only a real thumbnail is fetched; the default-image value is skipped.
        if (!TextUtils.isEmpty(thumb) && !DashboardConstants.DEFAULT_IMAGE.equals(thumb)) {
            Utils.fetchImageFromNetwork(thumb, holder.ivThumb);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String courseId = QuavodorApplication.getInstance().getCourseId();
                Bundle bundle = new Bundle();
                bundle.putString("courseId", courseId);
                // The live subject id is looked up for the current course when the card is tapped,
                // not when it is bound.
                bundle.putString("subjectId", new AccountManager().getLiveSubjectIdForCourseId(courseId));
                bundle.putString("passedCurrentFeature", "OT");
                ((BaseActivity) mContext).openActivity(ActivitySubjectDetail.class, bundle);
            }
        });
    }

    private void bindVideo(CardViewHolder holder, final VideoDataStudyMaterial video) {
        holder.tvLabel.setText("VIDEO OF THE DAY");
        holder.tvTitle.setText(video.getTitle() != null ? video.getTitle() : video.getSloTitle());
        holder.tvSubTitle.setText(video.getSubjectName());
        holder.tvAction.setText("WATCH");
        if (!TextUtils.isEmpty(video.getThumbnailPath())) {
            // Both the thumbnail and the video URL are built by appending the file path to
            // getFullVideoPath().
            Utils.fetchImageFromNetwork(video.getFullVideoPath() + video.getThumbnailPath(), holder.ivThumb);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, VideoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("passedVideoPath", video.getFullVideoPath() + video.getVideoFileName());
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Product cards open the exam prep screen of the current course on the given tab feature.
     */
    private void bindProduct(CardViewHolder holder, String label, String title, final String feature, final boolean isAitsTab) {
        holder.tvLabel.setText(label);
        holder.tvTitle.setText(title);
        holder.tvSubTitle.setVisibility(View.GONE);
        holder.tvAction.setText("OPEN");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("test_category", 6);
                bundle.putString("testFeature", feature);
                bundle.putString("courseName", new AccountManager().getCourseNameById(QuavodorApplication.getInstance().getCourseId()));
                bundle.putBoolean("passed_is_aits_tab", isAitsTab);
                ((BaseActivity) mContext).openActivity(ExamPrepActivity.class, bundle);
            }
        });
    }

    /**
     * countDownTimer is non-null only while this holder runs an upcoming-class countdown.
     */
    static class CardViewHolder extends RecyclerView.ViewHolder {
        final ImageView ivThumb;
        final TextView tvLabel;
        final TextView tvTitle;
        final TextView tvSubTitle;
        final TextView tvAction;
        final TextView tvTimer;
        CountDownTimer countDownTimer;

        CardViewHolder(View itemView) {
            super(itemView);
            ivThumb = itemView.findViewById(R.id.ivTopHeaderThumb);
            tvLabel = itemView.findViewById(R.id.tvTopHeaderLabel);
            tvTitle = itemView.findViewById(R.id.tvTopHeaderTitle);
            tvSubTitle = itemView.findViewById(R.id.tvTopHeaderSubTitle);
            tvAction = itemView.findViewById(R.id.tvTopHeaderAction);
            tvTimer = itemView.findViewById(R.id.tvTopHeaderTimer);
        }
    }
}
