/*
 * Posts a like or unlike for one feed item, then updates the row that shows it. The constructor
 * captures the item, its views and the rating. like or likeAskAndAnswer start the task with a URL,
 * and doInBackground posts a request shaped by the task id. onPostExecute classifies the reply and
 * calls setlikedApiResponse to adjust the count, icon and model, then tells the optional handler.
 */
package com.quavodor.school.dashboard.feed.model;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.application.constants.CommonConstants;
import com.quavodor.school.common.MLog;
import com.quavodor.school.common.Model;
import com.quavodor.school.dashboard.feed.FeedPagerAdapter;
import com.quavodor.school.dashboard.feed.utils.Utils;
import com.quavodor.school.modules.askandanswer.utils.AnAUtils;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LikeModel extends Model {

	private LikedCallBackHandler handler;

	private ImageView likedImageView;
	private TextView likedTextView;
	private BaseModel baseModel;

	private String isQuestion;
	private int messageId;
	private int ratingId;
	private View progressView;
	private Context context;
	private int position;
	private FeedPagerAdapter feedPagerAdapter;
	/**
	 * @param taskId
	 *            0 for callMyQuestionsApiResponse, 1 or 2 for callNcertTextBookLikeApi
	 */
	public LikeModel(final Context context, String isQuestion, LikedCallBackHandler handler, final ImageView likedImageView,
			final TextView likedTextView, BaseModel baseModel, int position, View progressBar, TaskListener taskListener, int taskId,FeedPagerAdapter feedPagerAdapter) {
		super(taskListener, taskId);
		this.context = context;
		// These values are parsed here, so a non-numeric id or a tag that is not an Integer fails
		// while the object is being built.
		messageId = Integer.parseInt(baseModel.getId());
		ratingId   = (Integer) likedTextView.getTag();
		this.isQuestion = isQuestion;
		this.handler = handler;
		this.likedImageView = likedImageView;
		this.likedTextView = likedTextView;
		this.baseModel = baseModel;
		this.position = position;
		this.progressView = progressBar;
		this.feedPagerAdapter = feedPagerAdapter;
	}

	@Override
	protected String doInBackground(Object... params) {
		// The URL arrives as the first parameter. A task id outside 0 to 2 returns null, which
		// onPostExecute treats as a failed call.
		if (getTaskId() == 0) {
			return callMyQuestionsApiResponse((String) params[0]);
		} else if (getTaskId() == 1 || getTaskId() == 2) {
			return callNcertTextBookLikeApi((String) params[0]);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object data) {
		String result = null;
		if (data instanceof String) {
			result = (String) data;
		}
		JSONObject obj = null;
		MLog.e("DEBUG123-", "like_responseeeeeeeeee==" + data);

		// A null or non-String result skips parsing and shows the generic failure toast, and the
		// handler is not told.
		if (result == null) {
			setlikedApiResponse(null, null);
			return;
		}
		try {
			// A reply that is not JSON leaves obj null, and that null is what the error lookup
			// below receives.
			obj = new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String returnresult = "error";
		String returnError = null;
		// A reply containing success anywhere counts as success. Everything else becomes error,
		// with a message taken from the reply's error field through Utils.getErrorMessage.
		if (result != null && result.contains("success")) {
			returnresult = "success";
			MLog.e("DEBUG123-", "Liked a message");
		} else if (result != null && result.equalsIgnoreCase("error")) {
			returnError = Utils.getErrorMessage(obj, "error");
		} else {
			returnError = Utils.getErrorMessage(obj, "error");
		}
		setlikedApiResponse(returnresult, returnError);
		if (handler != null) {
			// The handler gets the raw reply text whether the call succeeded or not.
			handler.likedResponse(String.valueOf(data));
		}
	}

	@Override
	public Object parser(int arg0, String arg1) {
		return null;
	}

	public interface LikedCallBackHandler {
		public void likedResponse(String result);
	}

	/**
	 * Posts the rating for a question or answer message.
	 */
	private String callMyQuestionsApiResponse(String Url) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		System.out.println("userId==" + AnAUtils.getUserId() + "messageId==" + String.valueOf(messageId) + "ratinng==" + String.valueOf(ratingId)
				+ "isQuestion==" + isQuestion);
		nvps.add(new BasicNameValuePair(CommonConstants.USER_ID, AnAUtils.getUserId()));
		nvps.add(new BasicNameValuePair("messageId", String.valueOf(messageId)));
		nvps.add(new BasicNameValuePair("rating", String.valueOf(ratingId)));
		nvps.add(new BasicNameValuePair("isQuestion", isQuestion));
		return HttpUtils.executeHttpPost(Url, nvps);
	}

	/**
	 * Sends the rating as like and the message id as itemId, and returns the raw reply.
	 */
	public String callNcertTextBookLikeApi(String Url) {
		System.out.println("like__ncert_url==" + Url + "ratingId==" + ratingId + "messageId==" + messageId);
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("like", String.valueOf(ratingId)));
		nvps.add(new BasicNameValuePair("itemId", String.valueOf(messageId)));
		String response = HttpUtils.executeHttpPost(Url, nvps);
		System.out.println("like__ncert_url__responsee==" + response);
		return response;
	}

	/**
	 * Always hides the spinner and re-enables the count view first, so the row is usable again
	 * whatever the outcome.
	 */
	public void setlikedApiResponse(String result, String error) {
		progressView.setVisibility(View.INVISIBLE);
		likedTextView.setVisibility(View.VISIBLE);
		likedTextView.setEnabled(true);
		if (result == null && error == null) {
			CommonUtils.showToast(context, "Sorry can not perform the action");
			return;
		}
		if (result.equalsIgnoreCase("error")) {
			CommonUtils.showToast(context, error);
			return;
		}
		// The current count is read back from the view's text, so that text must be an integer.
		// Example: "12" with ratingId 1 gives 13 and the blue icon; with ratingId 0 it gives 11
		// and the plain icon.
		int likeCount = Integer.parseInt(likedTextView.getText().toString());
		// ratingId 0 removes a like, 1 adds one
		if (ratingId == 0) {
			--likeCount;
			// The flag passed to Utils.setLikedViewBack is the opposite of ratingId: 1 after an
			// unlike and 0 after a like.
			Utils.setLikedViewBack(likedImageView, likedTextView, R.drawable.like, 1, likeCount);
		} else if (ratingId == 1) {
			System.out.println("like__successs__ratinggid==" + ratingId);
			++likeCount;
			Utils.setLikedViewBack(likedImageView, likedTextView, R.drawable.like_blue, 0, likeCount);
		}
		// The new count and rating are copied into the model only when it is an NcertDetail or a
		// BaseMessageModel; for any other model only the views change. Any ratingId other than 0
		// or 1 leaves the count as read but still stores it.
		if (baseModel instanceof NcertDetail) {
			((NcertDetail) baseModel).setNoOfLikes(likeCount);
			((NcertDetail) baseModel).setLike(ratingId);
		} else if (baseModel instanceof BaseMessageModel) {
			((BaseMessageModel) baseModel).setNoOfLikes(likeCount);
			((BaseMessageModel) baseModel).setLiked(ratingId);
		}
    
		if(null!= feedPagerAdapter)
			feedPagerAdapter.notifyDataSetChanged();
	}

	/**
	 * like and likeAskAndAnswer both start the task with the URL, which doInBackground reads as
	 * its first parameter.
	 */
	public void like(String url) {
		this.execute(url);
	}

	public void likeTextBookSolution() {

	}

	public void likeNcertSolution(String url) {

	}

	public void likeAskAndAnswer(String url) {
		this.execute(url);
	}

}
