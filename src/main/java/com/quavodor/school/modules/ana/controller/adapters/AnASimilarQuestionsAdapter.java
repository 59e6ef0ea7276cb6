/*
 * Shows questions similar to one being asked, followed by a footer row with "ask anyway" and
 * "done" buttons. The constructor appends a null to the list it is given, and getItemViewType maps
 * null to the footer, so the footer follows the questions present at construction. Question rows
 * show the asker's name and either a photo or a coloured initial tile, plus the subject and time
 * asked, the question text with its first image, and the answer count; tapping one opens
 * AnaQuestionDetailActivity. User details come from userDataMap, which setAnAInitData fills, so
 * rows bound before that call use the fallback name and an initial tile.
 */
package com.quavodor.school.modules.ana.controller.adapters;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.constants.CommonConstants;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.application.widgets.CircleImageView;
import com.quavodor.school.application.widgets.FeedImageView;
import com.quavodor.school.modules.ana.controller.activities.AnaQuestionDetailActivity;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerExpertQuestionData;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerExpertQuestionList;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerInitData;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerUserData;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.widget.ColorGenerator;
import com.quavodor.school.widget.TextDrawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnASimilarQuestionsAdapter extends RecyclerView.Adapter {

	//view type constants
	private final int VIEW_QUES_ITEM = 1;
	/**
	 * Type values for getItemViewType: non-null entries use the similar-question layout and the
	 * null entry uses the footer layout.
	 */
	private final int VIEW_ASK_ANYWAY_DONE = 0;
	private Activity 				activity;
	/**
	 * The constructor replaces this with the caller's list, keeping the same object, and appends a
	 * trailing null to it.
	 */
	private List<AskandAnswerExpertQuestionList>  questionsList = new  ArrayList<AskandAnswerExpertQuestionList>();
	/**
	 * Keyed by user id; stays empty until setAnAInitData merges in the users from the init data.
	 */
	private Map<String,AskandAnswerUserData>  userDataMap = new HashMap<String,AskandAnswerUserData>();
	private AskAnywayCallBack askAnywayCallBack;
	/**
	 * When true, the footer's ask anyway button is hidden and only done remains usable.
	 */
	private boolean hideAskAnyWay; //to hide ask anyway button

	/**
	 * One shape builder, configured once in the constructor, makes every 36dp bold initial tile.
	 */
	private TextDrawable.IShapeBuilder builder;
	/**
	 * Called with the display name as key to choose the colour of the initial tile.
	 */
	private ColorGenerator generator = ColorGenerator.MATERIAL;

	public AnASimilarQuestionsAdapter(Activity activity,List<AskandAnswerExpertQuestionList> questionsList,
									  boolean hideAskAnyWay ,
									  AskAnywayCallBack askAnywayCallBack) {
		// The list passed in is modified: a null is appended as the footer marker, so building two
		// adapters over the same list adds two footers.
		this.activity = activity;
		this.questionsList = questionsList;
		this.askAnywayCallBack = askAnywayCallBack;
		this.hideAskAnyWay = hideAskAnyWay;
		//Add null element at last of list so that the footer view will be added.
		this.questionsList.add(null);
		// create the drawable icon
		builder = TextDrawable.builder()
				.beginConfig()
				.width(Utils.convertDpToPixel(36.0F, activity))
				.height(Utils.convertDpToPixel(36.0F, activity))
				.bold()
				.endConfig();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,	int viewType) {
		RecyclerView.ViewHolder viewHolder = null;
		View v ;
		switch (viewType) {
			case VIEW_QUES_ITEM: {
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.e_similar_question_view, parent, false);
				viewHolder =  new SimilarQuestionViewHolder(v);
				break;
			}
			case VIEW_ASK_ANYWAY_DONE: {
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.e_ask_anyway_view,
						parent, false);
				viewHolder = new AskAnyWayViewHolder(v);
				break;
			}
		}
		return viewHolder;
	}

	@Override
	public int getItemCount() {
		return questionsList.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder1, int position) {
		if(holder1 instanceof  SimilarQuestionViewHolder){
			SimilarQuestionViewHolder holder = (SimilarQuestionViewHolder) holder1;
			final AskandAnswerExpertQuestionData question = getItem(position).getQuestion();
			showUserDetail(holder, question);
			//show question (if questions has img, then its should be shown in image view & where question txt show if available)
			showQuestion(holder,question);
			//show answer count if available
			showQuestionMeta(holder,question);
		}else{
			AskAnyWayViewHolder holder = (AskAnyWayViewHolder) holder1;
			// The ask anyway button gets a listener only when it is shown, while done always gets
			// one that calls onDone.
			if(hideAskAnyWay){
				holder.btnAskAnyway.setVisibility(View.GONE);
			}else {
				holder.btnAskAnyway.setVisibility(View.VISIBLE);
				holder.btnAskAnyway.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						askAnywayCallBack.onAskAnyWay();
					}
				});
			}
			holder.btnDone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					askAnywayCallBack.onDone();
				}
			});
		}
	}

	/**
	 * Unlike the search adapter, the meta line here stays visible and shows
	 * CommonConstants.NO_ANSWERS when the parsed count is 0 or less. Otherwise a count of 2, for
	 * example, gives "2 Answers".
	 */
	private void showQuestionMeta(SimilarQuestionViewHolder holder, AskandAnswerExpertQuestionData question){
		int noOfComments = Utils.parseInt(question.getNoOfComments(), 0);
		String  metaData = CommonConstants.NO_ANSWERS;
		if(noOfComments > 0){
			if(noOfComments == 1){
				metaData = noOfComments + " Answer";
			}else {
				metaData = noOfComments + " Answers";
			}
		}
		holder.tvQuestionMeta.setText(metaData);
	}

	private void showQuestion(SimilarQuestionViewHolder holder, final AskandAnswerExpertQuestionData question){

		// Text and image are taken separately from the same HTML: the text from the part before
		// the first image tag, and the image from the parsed img tags.
		String html = question.getHtml();
		// check question text contain <img tag
		if(html.contains("<img")){
			//split on html based on <img tag
			final String[] brokenHtml = html.split("<img");
			//if first pos does not contain src element, then it does not have image
			if(!brokenHtml[0].contains("src=\"")){
				// For "Find x <img src=...>", the first part is "Find x ", which has no src=", so
				// its tags are stripped and it is trimmed, parsed and shown.
				holder.tvQuestion.setVisibility(View.VISIBLE);
				String questionTxt = CommonUtils.removeHTMLTags(brokenHtml[0]);
				holder.tvQuestion.setText(Html.fromHtml(questionTxt.trim()));
			} else {
				// The text is cleared explicitly so that a recycled row does not keep the previous
				// question's text.
				holder.tvQuestion.setText("");
			}

			// Only the first parsed image URL is shown, even when the HTML holds several images.
			ArrayList<String> imageUrls = CommonUtils.parseImageTag(html);
			if(imageUrls.size()>0){
				// getDimension returns pixels, so dividing by density gives the dimension in dp.
				// That value goes through Utils.convertDpToPixel to set the image's maximum
				// height.
				float scaleValueHeight = activity.getResources().getDimension(R.dimen.mn_192dp) / (activity.getResources().getDisplayMetrics().density);
				holder.questionImage.applyCustomMaxHeight(Utils.convertDpToPixel(scaleValueHeight, activity));

				// A centred placeholder is set first; setImageUrl then hands the first URL to the
				// application's image loader.
				holder.questionImage.setScaleType(ImageView.ScaleType.CENTER);
				holder.questionImage.setImageResource(R.drawable.ic_panorama_48dp);
				holder.questionImage.setVisibility(View.VISIBLE);
				holder.questionImage.setImageUrl(imageUrls.get(0), QuavodorApplication.getInstance().getImageLoader());
			} else{
				holder.questionImage.setVisibility(View.GONE);
			}
		}else{
			// if html does not have img tag
			String questionTxt = CommonUtils.removeHTMLTags(html);
			// Without an image tag, all tags are stripped and the text is trimmed and parsed. The
			// image view is hidden so a recycled row shows no leftover picture.
			holder.tvQuestion.setText(Html.fromHtml(questionTxt.trim()));
			holder.questionImage.setVisibility(View.GONE);
		}
	// Tapping anywhere in the question container opens the detail screen with this question's id
	// under "questionId"; this needs the Activity to be a BaseActivity.
	holder.ll_question_container.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			openQuestionDetailScreen(question.getId());
		}
	});

	}

	private void openQuestionDetailScreen(String id){
		Bundle bundle = new Bundle();
		bundle.putString("questionId", id);
		((BaseActivity) activity).openActivity(AnaQuestionDetailActivity.class, bundle);
	}

	/**
	 * The name comes from userDataMap by the question's user id and falls back to "Mn User" when
	 * the user is unknown or has a blank name. Every "..." is then removed and the first character
	 * capitalised.
	 */
	private void showUserDetail(SimilarQuestionViewHolder holder, AskandAnswerExpertQuestionData question){
		String uid = question.getUserId();
		AskandAnswerUserData userData = userDataMap.get(uid);
		String name;
		if(userData != null && !TextUtils.isEmpty(userData.getUserFullName())){
			name = userData.getUserFullName();
		}else{
			name = "Mn User";
		}
		//remove dots from string
		name = name.replace("...", "");
		name = Utils.makeFirstCharCapital(name);
		holder.tvName.setText(name);
		// The drawable is cleared before choosing photo or initial, so the previous row's image is
		// not kept.
		holder.ivProfilePic.setImageDrawable(null);

		// The photo is used only when the user has an image URL that does not end in "/76.jpg"; in
		// every other case the initial tile is shown.
		if (userData != null && userData.getUserImageUrl() != null && !userData.getUserImageUrl().endsWith("/76.jpg")) {
			holder.ivProfilePic.setDefaultImageResId(R.drawable.profile);
			holder.ivProfilePic.setErrorImageResId(R.drawable.profile);
			holder.ivProfilePic.setVisibility(View.VISIBLE);
			holder.ivNameInitial.setVisibility(View.GONE);
			holder.ivProfilePic.setImageUrl(userData.getUserImageUrl(), QuavodorApplication.getInstance().getImageLoader());
		} else {
			holder.ivProfilePic.setVisibility(View.GONE);
			holder.ivNameInitial.setVisibility(View.VISIBLE);
			// The colour is keyed by the display name, and the tile shows the name's first
			// character; "Mn User" gives "M".
			int color = generator.getColor(name);
			TextDrawable drawable = builder.buildRect(name.charAt(0) + "", color);
			holder.ivNameInitial.setImageDrawable(drawable);
		}

		// Shown as the subject name, a comma, then the interval text built from the last-asked
		// value.
		holder.tvTimeStamp.setText(question.getSubjectName()+", " +CommonUtils.getAskedQuestionTimeInteval(question.getLastAsked()));
	}

	private AskandAnswerExpertQuestionList getItem(int position) {
		return questionsList.get(position);
	}

	@Override
	public int getItemViewType(int position) {
		// The trailing null added in the constructor maps to the footer type.
		return (null != questionsList.get(position) ? VIEW_QUES_ITEM : VIEW_ASK_ANYWAY_DONE);
	}

	public static class SimilarQuestionViewHolder extends RecyclerView.ViewHolder {
		public TextView tvName;
		public TextView tvTimeStamp;
		public TextView tvQuestionMeta;
		public TextView tvQuestion;
		public FeedImageView questionImage;
		public CircleImageView ivProfilePic;
		public CircleImageView ivNameInitial;
		public LinearLayout ll_question_container;

		public SimilarQuestionViewHolder(View view) {
			super(view);
			tvName = (TextView) view.findViewById(R.id.tvName);
			tvTimeStamp = (TextView) view.findViewById(R.id.tvTimeStamp);
			tvQuestion = (TextView) view.findViewById(R.id.tvQuestion);
			tvQuestionMeta = (TextView) view.findViewById(R.id.tvQuestionMeta);
			questionImage = (FeedImageView) view.findViewById(R.id.questionImage);
			ivProfilePic = (CircleImageView) view.findViewById(R.id.ivProfilePic);
			ivNameInitial = (CircleImageView) view.findViewById(R.id.ivNameInitial);
			ll_question_container = (LinearLayout) view.findViewById(R.id.ll_question_container);
		}
	}

	/**
	 * Holds both footer buttons; onBindViewHolder decides whether ask anyway is shown.
	 */
	public static class AskAnyWayViewHolder extends RecyclerView.ViewHolder {
		public Button btnAskAnyway;
		public Button btnDone;

		public AskAnyWayViewHolder(View itemView) {
			super(itemView);
			btnAskAnyway = (Button) itemView.findViewById(R.id.btnAskAnyway);
			btnDone = (Button) itemView.findViewById(R.id.btnDone);
		}
	}

	/**
	 * The host implements this: onAskAnyWay runs for the ask button and onDone for the done button
	 * in the footer.
	 */
	public interface AskAnywayCallBack{
		void onAskAnyWay();
		void onDone();
	}

	/**
	 * Merges the users into userDataMap, replacing entries with the same id. Rows already bound
	 * keep the fallback name until they are bound again.
	 */
	public void setAnAInitData(AskandAnswerInitData data){
		userDataMap.putAll(data.getUsersMap());
	}
}
