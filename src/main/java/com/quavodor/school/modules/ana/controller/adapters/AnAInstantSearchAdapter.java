/*
 * Shows instant search results in a RecyclerView, one row per result, with the result's HTML
 * rendered in a TextView. Tapping a row takes the last path segment of the result's URL as a
 * question id. When that id is non-empty and all digits, the row opens AnaQuestionDetailActivity
 * with the id under the "questionId" bundle key; otherwise a long toast reports an invalid id. The
 * Activity given to the constructor must be a BaseActivity, because the click handler casts to it.
 */
package com.quavodor.school.modules.ana.controller.adapters;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.school.R;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.modules.ana.controller.activities.AnaQuestionDetailActivity;
import com.quavodor.school.modules.askandanswer.model.data.AskAnswerInstantSearch;

import java.util.ArrayList;
import java.util.List;

public class AnAInstantSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * The constructor replaces this initial list with the caller's list and keeps that same list
	 * object, so the caller's changes to it are seen here.
	 */
	private List<AskAnswerInstantSearch> searchList = new  ArrayList<AskAnswerInstantSearch>();
	private Activity activity;

	public AnAInstantSearchAdapter(Activity activity,List<AskAnswerInstantSearch> searchList) {
		this.activity = activity;
		this.searchList = searchList;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,	int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.e_ana_search_q_item, parent, false);
		return new AnAInstantSearchAdapter.SearchViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder1, int position) {
		AnAInstantSearchAdapter.SearchViewHolder holder = (AnAInstantSearchAdapter.SearchViewHolder) holder1;
		final AskAnswerInstantSearch askAnswerInstantSearch = searchList.get(position);
		// All backslashes are stripped before the HTML is parsed, so escaped markup such as <\/b>
		// becomes </b> first.
		Spanned html = Html.fromHtml(askAnswerInstantSearch.getHtml().replace("\\", ""));
		holder.tvQuestion.setText(html);
		holder.tvQuestion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = askAnswerInstantSearch.getUrl();
				String questionId = getQuestionIdFromUrl(url);
				// The digits check rejects an empty id, such as the one a URL ending in a slash
				// produces, and any id that carries non-digit text.
				if(!TextUtils.isEmpty(questionId) && TextUtils.isDigitsOnly(questionId)){
					Bundle bundle = new Bundle();
					bundle.putString("questionId", questionId);
					((BaseActivity) activity).openActivity(AnaQuestionDetailActivity.class, bundle);
				}else{
					((BaseActivity) activity).showLongToast("Invalid Question Id");
				}
			}
		});
	}

	/**
	 * Returns the text after the last '/'. For "q/123", lastIndex is 1, moves to 2, and the result
	 * is "123"; with no slash at all, the whole string comes back unchanged.
	 */
	private String getQuestionIdFromUrl(String url) {
		int lastIndex = url.lastIndexOf('/');
		if (lastIndex == -1){
			return url;
		}
		lastIndex += 1;
		return url.substring(lastIndex);

	}

	@Override
	public int getItemCount() {
		return searchList.size();
	}

	public static class SearchViewHolder extends RecyclerView.ViewHolder {
		private TextView tvQuestion;

		public SearchViewHolder(View view) {
			super(view);
			tvQuestion = (TextView) view.findViewById(R.id.tvQuestion);
		}
	}
}
