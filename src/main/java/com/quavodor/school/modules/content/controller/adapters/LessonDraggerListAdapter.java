/*
 * Renders each lesson row by reusing or inflating a row view, setting the title and coloring the
 * bullet. The color comes from the status LessonProgressDao returns for that lesson within this
 * chapter, subject and textbook. The status is read from the DAO on every bind and is never
 * cached. The scroll listener's current speed decides whether the row gets a 200 ms fade-in.
 */
package com.quavodor.school.modules.content.controller.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;

import com.quavodor.school.R;
import com.quavodor.school.db.LessonProgressDao;
import com.quavodor.school.modules.challenge.controller.widgets.CustomTextView;
import com.quavodor.school.modules.content.model.data.Lesson;
import com.quavodor.school.modules.content.model.listener.SpeedScrollListener;
import com.quavodor.school.widget.LessonListCircleBullets;

import java.util.List;

/**
 * The lesson list of the study material drawer. Each lesson's bullet shows its saved progress:
 * green when done, orange when started, gray otherwise. Rows fade in unless the list is flung.
 */
public class LessonDraggerListAdapter extends BaseAdapter {

    /**
     * Rows per second above which rows appear without fading in.
     */
    private static final double FAST_SCROLL_SPEED = 10;

    private final Context mContext;
    private final SpeedScrollListener mScrollListener;
    /**
     * May be null, which counts as zero rows. getItem and getItemId assume a non-null list and a
     * position inside it.
     */
    private List<Lesson> mLessons;
    private final int mSubjectId;
    private final int mTextbookId;
    private final int mChapterId;
    /**
     * Each adapter creates its own DAO, and getView queries it once per row bound.
     */
    private final LessonProgressDao mLessonProgressDao = new LessonProgressDao();

    public LessonDraggerListAdapter(Context context, SpeedScrollListener scrollListener, List<Lesson> lessons,
            int subjectId, int textbookId, int chapterId) {
        mContext = context;
        mScrollListener = scrollListener;
        mLessons = lessons;
        mSubjectId = subjectId;
        mTextbookId = textbookId;
        mChapterId = chapterId;
    }

    /**
     * Only swaps the list; the caller notifies the adapter. Null empties it.
     */
    public void setLessonList(List<Lesson> lessons) {
        mLessons = lessons;
    }

    @Override
    public int getCount() {
        return mLessons == null ? 0 : mLessons.size();
    }

    @Override
    public Lesson getItem(int position) {
        return mLessons.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The lesson id doubles as the row id.
        return getItem(position).getLessonId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A recycled row keeps the previous lesson's title and color, so both are set again below
        // on every call.
        if (row == null) {
            row = LayoutInflater.from(mContext).inflate(R.layout.list_item_topic_bottomsheet, parent, false);
        }
        CustomTextView tvLessonName = (CustomTextView) row.findViewById(R.id.tv_lesson_name);
        LessonListCircleBullets bullet = (LessonListCircleBullets) row.findViewById(R.id.progressBullet);

        Lesson lesson = getItem(position);
        tvLessonName.setText(lesson.getLessonTitle());
        // A status of 1 means done and 0 means started. Any other value falls through to gray.
        int status = mLessonProgressDao.getLessonStatus(mChapterId, mSubjectId, mTextbookId, lesson.getLessonId());
        int color;
        if (status == 1) {
            color = R.color.lessonlist_green;
        } else if (status == 0) {
            color = R.color.lessonlist_orange;
        } else {
            color = R.color.lessonlist_gray;
        }
        // getColor resolves the resource id to the color value the bullet draws with.
        bullet.setColor(mContext.getResources().getColor(color));

        // With no listener, rows always fade in. With a listener, a speed of 4 still fades while a
        // speed of 12 shows the row at once, because 12 is not below the limit of 10.
        if (mScrollListener == null || mScrollListener.getSpeed() < FAST_SCROLL_SPEED) {
            Animation fadeIn = new AlphaAnimation(0f, 1f);
            fadeIn.setDuration(200);
            row.startAnimation(fadeIn);
        }
        return row;
    }
}
