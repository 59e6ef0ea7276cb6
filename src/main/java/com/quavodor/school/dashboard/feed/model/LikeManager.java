/*
 * Sends a like or rating for a feed item through the Manager base class's postData, tagged
 * like_feed. likeCard stores the item's id and the rating in fields, then picks one of two request
 * shapes by task id. The posting methods read those fields, so likeCard must run first.
 */
package com.quavodor.school.dashboard.feed.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavodor.school.application.constants.CommonConstants;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.model.manager.Manager;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.common.Model;
import com.quavodor.school.dashboard.feed.FeedPagerAdapter;
import com.quavodor.school.modules.askandanswer.utils.AnAUtils;

import java.util.concurrent.ConcurrentHashMap;

public class LikeManager extends Manager{

	public LikeManager(ApiParser apiParser,
			OnAPIResponseListener onApiResponseListener) {
		super(apiParser, onApiResponseListener);

	}

	private String isQuestion;
	private int messageId;
	private int ratingId;



	/**
	 * @param taskId
	 *            0 for callMyQuestionsApiResponse, 1 or 2 for callNcertTextBookLikeApi
	 */
	public void likeCard(String url,String isQuestion,
                                       final ImageView likedImageView, final TextView likedTextView,
                                       BaseModel baseModel, int position, View progressBar, Model.TaskListener taskListener, int taskId,FeedPagerAdapter feedPagerAdapter) {

		// The item id must be decimal integer text and the text view's tag must hold an Integer;
		// otherwise these lines throw before anything is sent.
		messageId = Integer.parseInt(baseModel.getId());
		ratingId   = (Integer) likedTextView.getTag();
		this.isQuestion = isQuestion;
		// A task id other than 0, 1 or 2 stores the values but sends nothing.
		if (taskId == 0) {
			callMyQuestionsApiResponse(url);
		} else if (taskId == 1 || taskId == 2) {
			callNcertTextBookLikeApi(url);
		}
	}

	/**
	 * Posts the rating for a question or answer message.
	 */
	private void callMyQuestionsApiResponse(String url) {
		ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();
		params.put(CommonConstants.USER_ID, AnAUtils.getUserId());
		params.put("rating", String.valueOf(ratingId));
		params.put("messageId", String.valueOf(messageId));
		params.put("isQuestion", isQuestion);
		postData(url, null, params, "like_feed");
	}

	/**
	 * Public, but it reads messageId and ratingId, which only likeCard sets. Called on its own, it
	 * posts 0 for both.
	 */
	public void callNcertTextBookLikeApi(String url) {
		ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();
		params.put("itemId", String.valueOf(messageId));
		params.put("like", String.valueOf(ratingId));
		postData(url, null, params, "like_feed");
	}
}
