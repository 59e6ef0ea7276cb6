/*
 * Lists question search results in a RecyclerView, with any null entry in the list shown as an
 * "ask" row instead of a question. getItemViewType picks the row type from whether the entry is
 * null, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it. Question
 * rows show their HTML text and answer count, and open AnaQuestionDetailActivity when tapped. The
 * ask row reports its button press through AskQuestionCallBack. The Activity must be a
 * BaseActivity for the detail screen to open.
 */
package com.quavodor.school.modules.ana.controller.adapters;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.school.R;
import com.quavodor.school.application.constants.CommonConstants;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.modules.ana.controller.activities.AnaQuestionDetailActivity;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerExpertQuestionData;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerExpertQuestionList;

import java.util.ArrayList;
import java.util.List;

public class AnASearchAdapter extends RecyclerView.Adapter {

	//view type constants
	private final int VIEW_QUES_ITEM = 1;
	/**
	 * getItemViewType returns these values and onCreateViewHolder switches on them; a null list
	 * entry maps to this one.
	 */
	private final int VIEW_ASK_QUESTION = 0;
	private Activity 				activity;
	/**
	 * The constructor replaces this with the caller's list and keeps the same object; null entries
	 * are allowed and each becomes an ask row.
	 */
	private List<AskandAnswerExpertQuestionList>  questionsList = new  ArrayList<AskandAnswerExpertQuestionList>();
	private AskQuestionCallBack askCallBack;

	public AnASearchAdapter(Activity activity,List<AskandAnswerExpertQuestionList> questionsList,
							AskQuestionCallBack askCallBack) {
		this.activity = activity;
		this.questionsList = questionsList;
		this.askCallBack = askCallBack;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,	int viewType) {
		RecyclerView.ViewHolder viewHolder = null;
		View v ;
		switch (viewType) {
			case VIEW_QUES_ITEM: {
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.e_ana_search_q_item, parent, false);
				viewHolder =  new SearchViewHolder(v);
				break;
			}
			case VIEW_ASK_QUESTION: {
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.e_ask_anyway_view,
						parent, false);
				viewHolder = new AskQuestionViewHolder(v);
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
		// The holder class follows the view type, so the else branch only receives
		// AskQuestionViewHolder rows created for null entries.
		if(holder1 instanceof  SearchViewHolder){
			SearchViewHolder holder = (SearchViewHolder) holder1;
			final AskandAnswerExpertQuestionData question = getItem(position).getQuestion();
			showQuestion(holder,question);
			//show answer count if available
			showQuestionMeta(holder,question);
		}else{
			AskQuestionViewHolder holder = (AskQuestionViewHolder) holder1;
			holder.btnAskAnyway.setVisibility(View.VISIBLE);
			holder.btnAskAnyway.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					askCallBack.onAskItAsQuestion();
				}
			});
		}
	}

	/**
	 * Builds "N Answer" or "N Answers" from the comment count, parsed with 0 as the default: "1"
	 * gives "1 Answer" and "3" gives "3 Answers". A count of 0 or less hides the meta line. It is
	 * made visible again when a recycled holder is bound to a question that has answers.
	 */
	private void showQuestionMeta(SearchViewHolder holder, AskandAnswerExpertQuestionData question){
		int noOfComments = Utils.parseInt(question.getNoOfComments(), 0);
		String  metaData = CommonConstants.NO_ANSWERS;
		if(noOfComments > 0){
			if(noOfComments == 1){
				metaData = noOfComments + " Answer";
			}else {
				metaData = noOfComments + " Answers";
			}
			holder.tvQuestionMeta.setVisibility(View.VISIBLE);
			holder.tvQuestionMeta.setText(metaData);
		}else{
			holder.tvQuestionMeta.setVisibility(View.GONE);
		}
	}

	private void showQuestion(SearchViewHolder holder, final AskandAnswerExpertQuestionData question){

		// Backslashes are removed before the HTML is parsed into styled text.
		Spanned html = Html.fromHtml(question.getHtml().replace("\\", ""));
		holder.tvQuestion.setText(html);
		// The listener sits on the whole row container, not just the text, and captures this
		// question's id for the detail screen.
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

	private AskandAnswerExpertQuestionList getItem(int position) {
		return questionsList.get(position);
	}

	@Override
	public int getItemViewType(int position) {
		// A null entry becomes the ask row, so whoever fills the list decides where that row
		// appears by inserting null.
		return (null != questionsList.get(position) ? VIEW_QUES_ITEM : VIEW_ASK_QUESTION);
	}

	public static class SearchViewHolder extends RecyclerView.ViewHolder {
		private TextView tvQuestion;
		private LinearLayout ll_question_container;
		private TextView tvQuestionMeta;

		public SearchViewHolder(View view) {
			super(view);
			tvQuestion = (TextView) view.findViewById(R.id.tvQuestion);
			tvQuestionMeta = (TextView) view.findViewById(R.id.tvQuestionMeta);
			ll_question_container = (LinearLayout) view.findViewById(R.id.ll_question_container);
		}
	}

	public static class AskQuestionViewHolder extends RecyclerView.ViewHolder {
		public Button btnAskAnyway;
		public Button btnDone;

		public AskQuestionViewHolder(View itemView) {
			super(itemView);
			btnAskAnyway = (Button) itemView.findViewById(R.id.btnAskAnyway);
			btnDone = (Button) itemView.findViewById(R.id.btnDone);
			// The ask layout's done button is always hidden for this adapter, which leaves only
			// the ask button usable.
			btnDone.setVisibility(View.GONE);
		}
	}

	/**
	 * The hosting screen implements this to react when the ask button in a null-entry row is
	 * pressed.
	 */
	public interface AskQuestionCallBack{
		void onAskItAsQuestion();
	}
}
