/*
 * Lists the lessons of one chapter, each with a coloured progress bullet, highlights the selected
 * row, and reports taps through OnRowClick. The constructor reads the chapter's lesson progress
 * from LessonProgressDao once and keeps it as a map from lesson id to status. setData colours each
 * bullet from that map and styles the row by comparing its position with the selected one.
 * Replacing the lessons or the selection neither re-reads progress nor refreshes rows; the caller
 * has to trigger a rebind.
 */
package com.quavodor.school.modules.content.controller.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.school.R;
import com.quavodor.school.data.LessonProgressDataNew;
import com.quavodor.school.db.LessonProgressDao;
import com.quavodor.school.modules.challenge.controller.widgets.CustomTextView;
import com.quavodor.school.modules.content.model.data.Lesson;
import com.quavodor.school.widget.LessonListCircleBullets;

import java.util.HashMap;
import java.util.List;

public class TopicListRecycleViewAdapter extends RecyclerView.Adapter<TopicListRecycleViewAdapter.ViewHolder> {

	private List<Lesson> mLessons;
	private Context mContext;
	private OnRowClick onRowClickListener;
	/**
	 * Built once in the constructor and reused by later setData(lessons) calls, so statuses
	 * reflect the stored progress at construction time.
	 */
	private HashMap<Integer, Integer> lessonIdAndStatusMap;
	/**
	 * Starts at 0, so the first lesson is highlighted until setSelected changes it.
	 */
	private int mSelectedItem = 0;

	public TopicListRecycleViewAdapter(List<Lesson> textbookLessonData, Context context, OnRowClick onRowClickListener, int subjectId, int textbookId, int chapterId) {
		mContext = context;
		mLessons = textbookLessonData;
		this.onRowClickListener = onRowClickListener;
		setDataMapFromProgressList(subjectId,textbookId,chapterId);
	}

	private void setDataMapFromProgressList(int subjectId, int textbookId, int chapterId) {

		LessonProgressDao mLessonProgressDao = new LessonProgressDao();

		// The progress list is fetched during construction, before any row is bound.
		List<LessonProgressDataNew>  lessonProgressData = mLessonProgressDao.getLessonData(chapterId, subjectId, textbookId, 1);
		lessonIdAndStatusMap = new HashMap<>();
		for(LessonProgressDataNew lpdn : lessonProgressData) {
			// If two rows share a lesson id, the later row's status wins, because put replaces the
			// earlier value.
			lessonIdAndStatusMap.put(lpdn.getLessonId(), lpdn.getStatus());
		}
	}

	public void setSelected(int position) {
		this.mSelectedItem = position;
	}

	@Override
	public TopicListRecycleViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.list_item_topic_bottomsheet, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final TopicListRecycleViewAdapter.ViewHolder holder, int position) {
		Lesson lesson = getItem(position);
		if (lesson == null) {
			return;
		}

		setData(lesson, holder, position);
	}

	private void setData (Lesson data, ViewHolder holder, int position) {
		if (data == null) {
			return;
		}

		String lessonName = data.getLessonTitle();
		// Status 1 gives green, status 0 gives orange, and a lesson with no progress row gives
		// gray. Any other stored status leaves the bullet at whatever colour it had, which on a
		// recycled row is the previous lesson's colour.
		if(lessonIdAndStatusMap.containsKey(data.getLessonId())) {
			if(lessonIdAndStatusMap.get(data.getLessonId()) == 1) {
				holder.bullet.setColor(mContext.getResources().getColor(R.color.lessonlist_green));
			} else if(lessonIdAndStatusMap.get(data.getLessonId()) == 0) {
				holder.bullet.setColor(mContext.getResources().getColor(R.color.lessonlist_orange));
			}
		} else {
			holder.bullet.setColor(mContext.getResources().getColor(R.color.lessonlist_gray));
		}
		holder.tvLessonName.setText(lessonName);
		// The position tag lets the click handler look the lesson up at tap time rather than
		// capture the bound object.
		holder.mView.setTag(position);

		// Every style attribute is set in both branches, so a recycled row loses any earlier
		// highlight.
		if(position == mSelectedItem) {
			holder.tvLessonName.setTypeFace(mContext, mContext.getResources().getString(R.string.robot_bold));
			holder.tvLessonName.setTextColor(mContext.getResources().getColor(R.color.color_primary));
			holder.tvLessonName.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.text_18sp));
		} else {
			holder.tvLessonName.setTypeFace(mContext, mContext.getResources().getString(R.string.roboto_regular));
			holder.tvLessonName.setTextColor(mContext.getResources().getColor(R.color.text_primary_dark));
			holder.tvLessonName.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.text_16sp));
		}

		if (onRowClickListener != null) {
			holder.mView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onRowClickListener != null) {
						int position = (int) v.getTag();
						// getItem returns null for a tag beyond the current list, and that null
						// reaches the callback.
						onRowClickListener.onRowItemClick(getItem(position), position);
					}
				}
			});
		}
	}

	public Lesson getItem(int position) {
		if (mLessons == null) {
			return null;
		}

		// With five lessons, getItem(5) or getItem(-1) returns null instead of throwing.
		return (position < mLessons.size() && position >= 0) ? mLessons.get(position) : null;
	}

	@Override
	public int getItemCount() {
		return (mLessons == null) ? 0 : mLessons.size();
	}

	public void setData(List<Lesson> lessons) {
		mLessons = lessons;
	}

	public interface OnRowClick {
		void onRowItemClick(Lesson lesson, int position);
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		public final View mView;
		public final CustomTextView tvLessonName;
		public LessonListCircleBullets bullet;

		public ViewHolder(View view) {
			super(view);
			mView = view;
			tvLessonName = (CustomTextView) view.findViewById(R.id.tv_lesson_name);
			bullet = view.findViewById(R.id.progressBullet);
		}
	}
}
