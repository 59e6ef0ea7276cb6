/*
 * Loads the open-questions list page by page and fills a load-more list view with the results.
 * getOpenQuestionApiResponse advances a page offset by ten and posts a request through
 * AskAnswerManager, with this object as the listener. onAPIResponse passes the parsed data to
 * setList, while parsing and server errors end the loading state and show an error toast. The
 * static first-call flag in CommonConstants decides whether setList builds a new adapter over the
 * response or appends the page into the data the existing adapter already holds.
 */
package com.quavodor.school.modules.askandanswer.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.costum.android.widget.LoadMoreListView;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.AnalyticsHelper;
import com.quavodor.school.application.analytics.GAAnalytics;
import com.quavodor.school.application.analytics.GAConstants;
import com.quavodor.school.application.analytics.GAEvent;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.constants.CommonConstants;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.ana.model.data.AnAFilterData;
import com.quavodor.school.modules.askandanswer.controller.OpenQuestionListAdapter;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerInitData;
import com.quavodor.school.modules.askandanswer.model.manager.AskAnswerManager;
import com.quavodor.school.modules.askandanswer.model.parser.AskAnswerParser;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;

public class OpenQuestionUtils implements SetListDataListener,
		OnAPIResponseListener {

	/**
	 * Stays -1 until the first response or setTotalQuestions sets it.
	 */
	private int totalQuestions = -1;
	private Context context;
	private AQuery aQuery;
	/**
	 * Backs the adapter: it is set on the first call and extended in place by later pages, so
	 * appended questions show through the same adapter.
	 */
	private AskandAnswerInitData askandAnswerInitData;
	private Dialog dialog;
	// Starts one page before zero so the first request uses offset 0
	private int offset = -10;
	private SlidiHeaderUtils slidiHeaderUtils;

	public OpenQuestionUtils(final Context context, final AQuery query,
			final Dialog dialog, final SlidiHeaderUtils slidiHeaderUtils) {
		this.context = context;
		this.aQuery = query;
		this.dialog = dialog;
		this.slidiHeaderUtils = slidiHeaderUtils;
		AnAUtils.setViewVisibility(aQuery, CommonConstants.ID_OPEN_QUESTIONS);
	}

	public int getTotalQuestions() {
		return totalQuestions;
	}

	public void setTotalQuestions(final int totalQuestions) {
		this.totalQuestions = totalQuestions;
	}

	/**
	 * Each request adds 10 before sending, so passing -10 makes the next connected request start
	 * again from offset 0.
	 */
	public void setOffset(final int offset) {
		this.offset = offset;
	}

	public void getOpenQuestionApiResponse(final boolean isSilent) {

		// The offset advances only when connected, and each request asks for ten items from it;
		// for example, the third request sends offset 20 and limit 10.
		if (NetworkUtils.isConnected(context.getApplicationContext())) {
			offset = offset + 10;
			AskAnswerManager askAnswerManager = new AskAnswerManager(
					new AskAnswerParser(), this);
			Bundle b = new Bundle();
			b.putString("offset", String.valueOf(offset));
			b.putString("limit",
					String.valueOf(10));
			b.putString(
					"curriculumId",
					String.valueOf(CommonUtils.getAppBoardId()));
			b.putString(
					"gradeId",
					String.valueOf(CommonUtils.getAppGradeId(CommonUtils.getAppBoardId(), 
							QuavodorApplication.getInstance().getNewProfileData().getGradeId())));
			askAnswerManager.postOpenQuestionList(
					"POST_OPEN_QUESTION_TAG", b,
					new AnAFilterData());
		} else {
			// Without a network the pending load-more is ended, and a non-silent call also empties
			// the list and tells the user.
			ListView listview = aQuery.id(R.id.expertanswerlist).getListView();
			AnAUtils.listLoadMoreComplete(listview);
			if (!isSilent) {
				aQuery.id(R.id.expertanswerlist).getListView()
						.setAdapter(null);
				CommonUtils.showToast(context, "No Internet Access! Please check your network settings and try again.");
			}
		}
	}

	@Override
	public void setList(AskandAnswerInitData responseOpenQuestionList) {

		ListView listView = aQuery.id(R.id.expertanswerlist).getListView();
		AnAUtils.listLoadMoreComplete(listView);
		// A null response ends here: on the first call the list is emptied and the flag is
		// cleared, and every null result shows a no-result toast.
		if (responseOpenQuestionList == null) {
			if (CommonConstants.IS_OPEN_Q_FIRST_CALL) {
				CommonConstants.IS_OPEN_Q_FIRST_CALL = false;
				listView.setAdapter(null);
			}
			CommonUtils.showToast(context, context.getResources().getString(R.string.NO_RESULT_FOUND));
			return;
		} else {
			// Sorts the page by the question elements' natural ordering; the cast requires the
			// returned list to be an ArrayList.
			Collections.sort(
					(ArrayList) responseOpenQuestionList.getQuestionList());
		}		
		// Hides the filter layout once a page contains any questions.
		if (null != responseOpenQuestionList && responseOpenQuestionList.getQuestionList().size() > 0) {
			aQuery.id(R.id.filter_layoutId).gone();
			
		}
		CommonUtils.setAdapterView(aQuery);
		// Every non-null response records a GA event and an internal page view, first page or not.
		GAAnalytics analyticsObj = new GAAnalytics();
		GAEvent event = new GAEvent(GAConstants.CATEGORY_ANA_OPEN_QUESTIONS,
				GAConstants.ACTION_ANA_FEED, GAConstants.LABEL_ANA_QUESTION);
		AnalyticsHelper.trackGAEvent(analyticsObj, event, context);
		trackOpenQuesScreenEvent();
		if (CommonConstants.IS_OPEN_Q_FIRST_CALL) {
			CommonConstants.IS_OPEN_Q_FIRST_CALL = false;
			// Only the first response sets the total, parsed from its string field, and creates
			// the adapter over its own data object.
			totalQuestions = Integer.parseInt(responseOpenQuestionList
					.getTOTALQUESTIONS());
			AnAUtils
					.setViewVisibility(aQuery, CommonConstants.ID_OPEN_QUESTIONS);
			this.askandAnswerInitData = responseOpenQuestionList;
			listView.setAdapter(new OpenQuestionListAdapter(context,
					R.layout.askandanswer_rowitem, responseOpenQuestionList, listView));
		} else {
			// Append the next page to the data already shown by the adapter
			this.askandAnswerInitData.getQuestionList().addAll(
					responseOpenQuestionList.getQuestionList());
			// Merges the page's users into the shared map, where a repeated key takes the newer
			// value. The list view wraps the adapter in a HeaderViewListAdapter, so the inner
			// ArrayAdapter is unwrapped to refresh it.
			this.askandAnswerInitData.getUsersMap().putAll(
					responseOpenQuestionList.getUsersMap());
			((ArrayAdapter) ((HeaderViewListAdapter) listView
					.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
		}
		((LoadMoreListView) listView).onLoadMoreComplete();
		// Hides the progress bar only after the list has been updated.
		aQuery.id(R.id.progressBar).getProgressBar()
				.setVisibility(View.GONE);
	}

	private void trackOpenQuesScreenEvent() {
		InternalTrackingManager.getInstance()
				.sendInternalTracking(
						InternalTrackingManager
								.getInstance()
								.getPageViewTrackingInstance(
										"open_question"));
	}

	@Override
	public void cancelListData() {
	}

	@Override
	public void onAPIResponse(AppData appData, String tag) {
		// The cast assumes the manager hands back AskandAnswerInitData; a null value passes
		// through to setList's no-result branch.
		AskandAnswerInitData responseOpenQuestionList = (AskandAnswerInitData) appData;
		setList(responseOpenQuestionList);
	}

	@Override
	public void onAPIParsingException(JSONException exception, String tag) {
		onOpenQuestionRequestFailed();
	}

	@Override
	public void onInternalServerError(String message, String tag) {
		onOpenQuestionRequestFailed();
	}

	/**
	 * Both failure callbacks use this method: it ends load-more, hides progress and shows a
	 * generic error toast, leaving the list data and offset untouched.
	 */
	private void onOpenQuestionRequestFailed() {
		ListView listView = aQuery.id(R.id.expertanswerlist).getListView();
		AnAUtils.listLoadMoreComplete(listView);
		aQuery.id(R.id.progressBar).getProgressBar()
				.setVisibility(View.GONE);
		CommonUtils.showToast(context, context.getResources().getString(R.string.oops_msg));
	}

	@Override
	public void setanswerList(AskandAnswerInitData responseExpertAnswer) {
	}
}
