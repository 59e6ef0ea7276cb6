/*
 * Shows textbooks as cards with a name, a cover thumbnail loaded through Volley and a summary of
 * the features each textbook has, and opens ChapterListActivity when a card is tapped.
 * onBindViewHolder fills each card through setTextbookFeatures and setTextbookThumb. It then
 * attaches a click handler that packs the textbook, its ids, the application's profile board and
 * grade, and the subject from the hosting activity into a Bundle. The hosting context must be an
 * ActivitySubjectDetail that is also a BaseActivity, because the handler casts it to both.
 */
package com.quavodor.school.modules.content.controller.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.modules.account.model.data.TextbookData;
import com.quavodor.school.modules.content.controller.activities.ActivitySubjectDetail;
import com.quavodor.school.modules.content.controller.activities.ChapterListActivity;

import java.util.List;

public class TextbookRecycleViewAdapter extends RecyclerView.Adapter<TextbookRecycleViewAdapter.ViewHolder> {

	List<TextbookData> mTextbookList;
	Context mContext;
	private ImageLoader imageLoader = QuavodorApplication.getInstance().getImageLoader();
	/**
	 * Passed on as the hideInAskAns string extra when a card is tapped.
	 */
	int mHideInAskANs;
	/**
	 * When true, tapping a card also adds a passedCurrentFeature extra chosen from the textbook's
	 * curriculum flag.
	 */
	boolean mFromTextbookSolutionTab;

	public TextbookRecycleViewAdapter(Context context, List<TextbookData> textbookList, int hideInAskANs, boolean fromTextbookSolutionTab) {
		mContext = context;
		mTextbookList = textbookList;
		mHideInAskANs = hideInAskANs;
		mFromTextbookSolutionTab = fromTextbookSolutionTab;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.view_fragment_textbook_slution, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {

		if (mTextbookList != null && (mTextbookList.size() != 0)) {
			final TextbookData textbookData = mTextbookList.get(position);

			holder.tvTextbookName.setText(textbookData.getName());
			holder.mView.setTag(position);
			setTextbookFeatures(holder, textbookData);
			setTextbookThumb(holder, textbookData);
			holder.mView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Bundle args = new Bundle();
					args.putSerializable("passedTextbook", textbookData);
					// Ids are sent as decimal strings, so a textbook id of 42 becomes "42".
					args.putString("textbookID", "" + textbookData.getTextbookId());
					args.putString("subjectId", "" + textbookData.getSubjectId());
					args.putString("PASSED_TEXTBOOK_NAME", textbookData.getName());
					args.putString("hideInAskAns", ""+mHideInAskANs);

					// Board and grade are added only when profile data exists; otherwise the
					// receiving activity gets no boardId or gradeId extras.
					if (QuavodorApplication.getInstance().getNewProfileData() != null) {
						args.putString("boardId","" +  QuavodorApplication.getInstance().getNewProfileData().getBoardId());
						args.putString("gradeId", "" + QuavodorApplication.getInstance().getNewProfileData().getGradeId());
					}
					args.putInt("PASSED_POSITION", position);
					args.putSerializable("passedSubject", ((ActivitySubjectDetail)mContext).getSubjectData());
					// A curriculum flag of 1 selects "NCERT" and any other value selects "TS";
					// outside the solution tab this extra is left out.
					if(mFromTextbookSolutionTab == true) {
						if(textbookData.getHasCurr() == 1) {
							args.putString("passedCurrentFeature", "NCERT");
						} else {
							args.putString("passedCurrentFeature", "TS");
						}
					}
					((BaseActivity)mContext).openActivity(ChapterListActivity.class, args);
				}
			});
		}
	}

	private void setTextbookThumb (ViewHolder holder, TextbookData textbookData) {
		// The fallback drawable is looked up by name at run time, and getIdentifier returns 0 when
		// no drawable of that name exists.
		int fallback_image = mContext.getResources().getIdentifier(
				"fallback_book", "drawable", mContext.getPackageName());
		holder.ivBookThumb.setDefaultImageResId(fallback_image);
		// The textbook's file name is used as the image URL, and the default resource set above is
		// shown while that image loads.
		holder.ivBookThumb.setImageUrl(textbookData.getFileName(), imageLoader);
	}

	private void setTextbookFeatures(ViewHolder holder, TextbookData textbookData) {
		String features = "";

		if(textbookData.getHasLp() == 1) {
			features = features + "Topics, ";
		}

		// Either the curriculum flag or the textbook-solution flag adds one Solutions label, never
		// two.
		if(textbookData.getHasCurr() == 1 || textbookData.getHasTextbookSolution() == 1) {
			features = features + "Solutions, ";
		}

		if(textbookData.getHasRevisionNotes() == 1) {
			features = features + "Revision Notes, ";
		}

		if(textbookData.getHasChapterTest() == 1) {
			features = features + "Tests";
		}

		// Trimming drops the trailing space, so a leftover comma becomes the last character.
		// Example: with only topics and textbook solutions set, the text goes from "Topics,
		// Solutions, " to "Topics, Solutions," to "Topics, Solutions". With tests set, the text
		// already ends in "Tests" and nothing is stripped.
		features = features.trim();
		// When no flag is set the features text is cleared.
		if (features.length() <= 0) {
			holder.tvTextbookFeatures.setText("");
			return;
		}
		if (features.substring(features.length() - 1).equalsIgnoreCase(",")) {
			features = features.substring(0, features.length() - 1);
		}

		holder.tvTextbookFeatures.setText(features);
	}

	@Override
	public int getItemCount() {
		return mTextbookList == null ? 0 : mTextbookList.size();
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		public final View mView;
		public final TextView tvTextbookName;
		public final TextView tvTextbookFeatures;
		public final NetworkImageView ivBookThumb;

		public ViewHolder(View view) {
			super(view);
			mView = view;
			tvTextbookName = (TextView) view.findViewById(R.id.chapterFeatureTv);
			tvTextbookFeatures = (TextView) view.findViewById(R.id.tv_textbook_features);
			ivBookThumb = (NetworkImageView) view.findViewById(R.id.iv_textbook_cover_thumb);
		}
	}
}
