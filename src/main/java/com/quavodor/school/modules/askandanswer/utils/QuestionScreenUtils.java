/*
 * Drives a question detail screen: on construction it requests one question thread, and the reply
 * fills a ListView whose header shows the question in a WebView and whose rows come from
 * QuestionScreenListAdapter. This object is the callback for the adapter and for every
 * AskAnswerManager, so like, follow, flag and expert-rating requests started from the header or
 * rows all return to onAPIResponse, which dispatches on the request tag. Row like and follow state
 * is mirrored into the adapter's static boolean1 array by position, with the header using -1.
 * Dialog choices come back through the radio-button callbacks.
 */
package com.quavodor.school.modules.askandanswer.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.GAConstants;
import com.quavodor.school.application.constants.CommonConstants;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.common.MLog;
import com.quavodor.school.common.WebAppInterface;
import com.quavodor.school.modules.askandanswer.controller.AskQuestionActivity;
import com.quavodor.school.modules.askandanswer.controller.QuestionScreenActivity;
import com.quavodor.school.modules.askandanswer.controller.QuestionScreenListAdapter;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerExpertAnswerData;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerExpertQuestionData;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerInitData;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerUserData;
import com.quavodor.school.modules.askandanswer.model.data.LikeUnlikeData;
import com.quavodor.school.modules.askandanswer.model.manager.AskAnswerManager;
import com.quavodor.school.modules.askandanswer.model.parser.AskAnswerParser;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.FileUtils;
import com.quavodor.school.utils.NetworkUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;

/**
 * Implements the list, radio-button and API-response callbacks so one instance can be handed out
 * as the listener everywhere; the Context must be an Activity (and a QuestionScreenActivity for
 * setHeaderText), since several methods cast it.
 */
public class QuestionScreenUtils implements QuestionScreenListSetListener,
		RadioButtonClickListener, OnAPIResponseListener {
	private AQuery aQuery;
	private Context context;
	private Map<String, AskandAnswerUserData> mUserMap;
	/**
	 * Flag dialog built by the last flag click; success and failure later change its layout state,
	 * so they rely on it having been created first.
	 */
	private CustomDialog customDialog;
	/**
	 * Expert-rating dialog opened by the last unhelpful rating on an expert-sealed answer; the
	 * expert-rating reply handlers update this instance.
	 */
	private CustomDialogExpertRating CustomDialogExpertRating;

	/**
	 * Item the last flag or expert-rating request was sent for; setFlagANAData applies the reply
	 * to this field, so a new request sent before the reply arrives changes which item the reply
	 * is applied to.
	 */
	private InitListener initListener;

	/**
	 * Current user's id, read once when this object is built; compared against liked and
	 * followed-by lists.
	 */
	String userId = AnAUtils.getUserId();

	private String mFirstName = "";
	private String mLastName = "";
	/**
	 * Page last loaded into the question WebView, passed on to the add-answer screen.
	 */
	private String mData = "";
	private String questionId;
	private String answerId;
	private TextView headerText;

	/**
	 * The intent extras bundle must exist; questionId is required by the request, topAnswerId may
	 * be absent. Loading starts at once, so the result arrives later through onAPIResponse with
	 * the thread tag.
	 */
	public QuestionScreenUtils(Context context, AQuery aquery,
			TextView headerText, String action) {
		this.context = context;
		this.aQuery = aquery;
		CommonUtils.setProgressBarColor((Activity) context, 
				(ProgressBar) ((Activity) context).findViewById(R.id.progressBar));

		Activity activity = (Activity) context;
		questionId = activity.getIntent().getExtras().getString("questionId");
		answerId = activity.getIntent().getExtras().getString("topAnswerId");
		getQuestionAnswerApiResponse(questionId, action);
	}

	/**
	 * The tag string is what onAPIResponse matches to route the reply to setList. Offline, only a
	 * toast is shown and no progress indicator is started.
	 */
	public void getQuestionAnswerApiResponse(String question_id, String action) {
		if (NetworkUtils.isConnected(context.getApplicationContext())) {
			showProgress(true);
			String tag = "ASKANSWER_QUESTION_THREAD_TAG";
			AskAnswerManager askAnswertManager = new AskAnswerManager(
					new AskAnswerParser(), this);
			askAnswertManager.getQuestionThread(tag, question_id, action);
		} else {
			CommonUtils
					.showToast(
							context,
							"No Internet Access! Please check your network settings and try again.");
		}
	}

	/**
	 * A question counts as open unless it has an expert up-vote or an expert seal, both held as
	 * strings where "1" means set; e.g. hasExpertUp "0" and expertSeal "1" gives false. Both
	 * getters must return non-null values.
	 */
	public boolean isOpenQuestion(AskandAnswerInitData item) {

		AskandAnswerExpertQuestionData question = item
				.getAskandAnswerExpertQuestionData();

		if (question.getHasExpertUp().equalsIgnoreCase("1")
				|| question.getExpertSeal().equalsIgnoreCase("1")) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * A null thread means loading failed: a non-empty error text goes into the errorMessage view,
	 * otherwise a generic no-result toast appears. The progress indicator is hidden first in every
	 * case.
	 */
	@Override
	public void setList(AskandAnswerInitData thread, String err_msg) {

		showProgress(false);
		if (thread == null) {
			if (err_msg != null && err_msg.length() > 0) {
				aQuery.id(R.id.errorMessage).text(err_msg).visible();
			} else {
				CommonUtils
						.showToast(
								context,
								context.getResources().getString(
										R.string.NO_RESULT_FOUND));
			}

			return;
		} else {
			// Records a question-view analytics event with grade, and subject and chapter when
			// question data exists.
			Map<String, Object> gaTrackMap = new HashMap<String, Object>();
			gaTrackMap.put("Grade_Id", QuavodorApplication.getInstance()
					.getLoggedInUserGradeId());
			if (thread.getAskandAnswerExpertQuestionData() != null) {
				gaTrackMap.put(
						"SubjectId",
						thread.getAskandAnswerExpertQuestionData()
								.getSubjectId());
				gaTrackMap.put("Chapter", thread
						.getAskandAnswerExpertQuestionData().getChapterId());
			}
			gaTrackMap.put("Question ID", questionId);
			Utils.trackWebEngageEvent("Viewed Question", gaTrackMap);

		}

		int topAnswerIndex = 0;

		// move the requested top answer to the first position
		if (answerId != null) {
			List<AskandAnswerExpertAnswerData> answers = thread
					.getAskandAnswerExpertQuestionData().getAnswersList();
			// Finds the position of the answer named by topAnswerId; with no match the index stays
			// 0 and the order is kept. Ids are compared with equals, so each answer needs a
			// non-null id.
			for (int i = 0; i < answers.size(); i++) {
				if (answers.get(i).getId().equals(answerId)) {
					topAnswerIndex = i;
					break;
				}
			}
		}

		// Swaps rather than shifts: with answers [A, B, C] and topAnswerId matching C at index 2,
		// the list becomes [C, B, A]. The thread's own list is reordered, and the adapter reads it
		// afterwards.
		if (topAnswerIndex > 0) {
			AskandAnswerExpertAnswerData tempAnswer = thread
					.getAskandAnswerExpertQuestionData().getAnswersList()
					.get(0);
			thread.getAskandAnswerExpertQuestionData().getAnswersList()
					.set(0, thread.getAskandAnswerExpertQuestionData().getAnswersList()
							.get(topAnswerIndex));
			thread.getAskandAnswerExpertQuestionData().getAnswersList()
					.set(topAnswerIndex, tempAnswer);
		}

		ListView threadList = aQuery.id(R.id.similarquestionlist).getListView();

		boolean isForUp = isOpenQuestion(thread);
		// Clears child views left from a previous load before the header and adapter are set
		// again.
		threadList.removeAllViewsInLayout();

		// This call adds the header only if the list has none yet; the call after setAdapter finds
		// it present and only refreshes its content from the AQuery stored in the list's tag.
		setListHeaderView(thread, threadList, isForUp);

		// With no answers the two-argument adapter is used, so the list shows the header and no
		// answer rows.
		if (thread.getAskandAnswerExpertQuestionData().getAnswersList().size() > 0) {
			QuestionScreenListAdapter threadListAdapter = new QuestionScreenListAdapter(
					context, R.layout.askandanswer_questionscreen_rowitem,
					thread, isForUp, this);
			threadList.setAdapter(threadListAdapter);
		} else {
			QuestionScreenListAdapter threadListAdapter = new QuestionScreenListAdapter(
					context, R.layout.askandanswer_questionscreen_rowitem);
			threadList.setAdapter(threadListAdapter);
		}

		setListHeaderView(thread, threadList, isForUp);

	}

	/**
	 * Builds the question header once per ListView and keeps its AQuery in the list's tag; every
	 * call, including those that find the header already present, rewrites the header content
	 * through setHeaderData.
	 */
	public void setListHeaderView(AskandAnswerInitData thread,
			ListView threadList, boolean isForUp) {

		LayoutInflater inflater = CommonUtils.getLayoutInflater(context);

		if (threadList.getHeaderViewsCount() == 0) {

			View view = inflater.inflate(
					R.layout.ask_questionscreen_header_item, null);
			AQuery headerquery = new AQuery(view);
			AskandAnswerExpertQuestionData questionData = thread
					.getAskandAnswerExpertQuestionData();

			// The flag icon shows only on an open question asked by someone else; the asker never
			// sees a flag on their own question.
			if (isForUp) {
				if (!questionData.getUserId().equalsIgnoreCase(
						AnAUtils.getUserId())) {
					headerquery.id(R.id.flagViewTopId).visible();
				} else {
					headerquery.id(R.id.flagViewTopId).gone();
				}
			} else {
				headerquery.id(R.id.flagViewTopId).gone();
			}

			// Runs after the visibility choice above because it only acts on a visible icon.
			setFlagViewVisibility(headerquery.id(R.id.flagViewTopId)
					.getImageView(), questionData);

			// Header wiring passes position -1 and isQuestion "1", so the shared boolean1 array is
			// left alone and requests describe the item as a question.
			flagViewClick(headerquery.id(R.id.llFlag).getView(),
					headerquery.id(R.id.flagViewTopId).getView(),
					thread.getAskandAnswerExpertQuestionData(), null, -1, "1");
			setLikedView(headerquery.id(R.id.likeView).getImageView(),
					headerquery.id(R.id.likeCountView).getTextView(),
					thread.getAskandAnswerExpertQuestionData(), headerquery
							.id(R.id.layout_likeView_header).getView(),
					R.id.likeQuestion, headerquery.id(R.id.likeQuestion)
							.getView(), -1, "1", null, null);
			threadList.addHeaderView(view);
			threadList.setTag(headerquery);
		}
		setHeaderData((AQuery) threadList.getTag(), thread, inflater);
	}

	/**
	 * getNoOfInappAttempt holds a comma-separated list of user ids that already flagged the item;
	 * e.g. "12,45,7" with current user 45 marks the item flagged and shows the selected flag
	 * drawable, stopping at the first match. A hidden icon, a null value or the literal "null"
	 * leaves everything as it is.
	 */
	public void setFlagViewVisibility(ImageView flagViewTop, InitListener data) {
		if (flagViewTop.getVisibility() == View.VISIBLE) {
			String flagDoneUsers = data.getNoOfInappAttempt();
			if (flagDoneUsers != null
					&& !flagDoneUsers.equalsIgnoreCase("null")) {
				String[] split = flagDoneUsers.split(",");
				if (split.length > 0) {
					for (int i = 0; i < split.length; i++) {
						if (AnAUtils.getUserId()
								.equalsIgnoreCase(split[i])) {
							data.setFlaged(true);
							flagViewTop.setVisibility(View.VISIBLE);
							flagViewTop.setImageDrawable(context
									.getResources()
									.getDrawable(R.drawable.flagselected));
							return;
						}
					}
				}
			}
		}
	}

	/**
	 * Scales dp by densityDpi / 160; e.g. 20 dp at 480 dpi gives 20 × 3 = 60 px. Used to leave a
	 * margin on each dialog's width.
	 */
	public static float convertDpToPixel(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}

	/**
	 * Sets the question's thumb icon and count from server data, then wires the click. The icon's
	 * tag holds the rating the next click sends: 0 when the user already liked it (the click
	 * removes the like), 1 otherwise.
	 */
	@SuppressLint("NewApi")
	public void setLikedView(final ImageView likedImageView,
			final TextView likedTextView, final InitListener initListener,
			View likeHeaderView, final int progbarId, final View progbarView,
			final int position, final String isQuestion,
			final ImageView unLikedImgView, final TextView helpTv) {

		ArrayList<String> likedList = initListener.getLikedList();
		// Once a like round-trip has succeeded, getTag() is true and server values are not
		// reapplied, so the locally updated icon and count stay when views are bound again.
		if (!initListener.getTag()) {
			likedTextView.setText(initListener.getNoOfUp());
			// getNoOfUp must be a numeric string here; the stored like count is kept equal to the
			// displayed text.
			initListener.setLikeCount(Integer.parseInt(initListener.getNoOfUp()));
			if (likedList != null && likedList.size() > 0) {
				if (initListener.getLikedList().contains(userId)) {
					// boolean1 is a static array on the adapter indexed by row; -1 (the header)
					// and positions past its end are skipped.
					if (position != -1
							&& QuestionScreenListAdapter.boolean1.length > position)
						QuestionScreenListAdapter.boolean1[position] = true;
					likedImageView
							.setBackgroundResource(R.drawable.ic_thumb_up_green_18dp);
					likedImageView.setTag(0);
				} else {
					if (position != -1
							&& QuestionScreenListAdapter.boolean1.length > position)
						QuestionScreenListAdapter.boolean1[position] = false;
					likedImageView
							.setBackgroundResource(R.drawable.ic_thumb_up_grey_800_18dp);
					likedImageView.setTag(1);
				}
	
			} else {
				likedImageView.setTag(1);
				likedImageView
						.setBackgroundResource(R.drawable.ic_thumb_up_grey_800_18dp);
			}
		}

		// The tag read at click time is sent as the rating, so the request matches the state shown
		// when the user tapped.
		likeHeaderView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AnAUtils.setGAEvent(GAConstants.CATEGORY_ANA_QUESTION_SCREEN,
								GAConstants.ACTION_ANA_FEED,
								GAConstants.LABEL_ANA_LIKE, context);
						MLog.d("position", "" + position);
						getLikeApiResponse((Integer) likedImageView.getTag(),
								Integer.parseInt(initListener.getId()),
								likedImageView, likedTextView, initListener,
								progbarId, progbarView, position, isQuestion,
								unLikedImgView, helpTv);

						Map<String, Object> gaTrackMap = new HashMap<String, Object>();
						gaTrackMap
								.put("Grade_Id",
										QuavodorApplication.getInstance().getLoggedInUserGradeId());
						gaTrackMap.put("Question ID", initListener.getId());
						Utils.trackWebEngageEvent("Rated Answer",
								gaTrackMap);
					}
				});
	}

	/**
	 * Wires only the click of the unhelpful control. Its icon's tag is sent as the rating;
	 * setAnswerLikedApiResponse keeps it at -1 while inactive and 0 while active, so a second tap
	 * sends 0 and clears the rating.
	 */
	public void setUnLikedView(final ImageView likedImageView,
			final TextView likedTextView, final InitListener initListener,
			View unlikeView, final int progbarId, final View progbarView,
			final int position, final String isQuestion,
			final ImageView unLikedImgView, final TextView helpTv) {
		unlikeView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						AnAUtils.setGAEvent(GAConstants.CATEGORY_ANA_QUESTION_SCREEN,
								GAConstants.ACTION_ANA_FEED,
								GAConstants.LABEL_ANA_UNLIKE, context);

						getLikeApiResponse((Integer) unLikedImgView.getTag(),
								Integer.parseInt(initListener.getId()),
								likedImageView, likedTextView, initListener,
								progbarId, progbarView, position, isQuestion,
								unLikedImgView, helpTv);

						Map<String, Object> gaTrackMap = new HashMap<String, Object>();
						gaTrackMap
								.put("Grade_Id",
										QuavodorApplication.getInstance().getLoggedInUserGradeId());
						gaTrackMap.put("Question ID", initListener.getId());
						Utils.trackWebEngageEvent("Rated Answer",
								gaTrackMap);

					}
				});

	}

	/**
	 * The follower count shown is the size of the followed-by list, and the label reads Following
	 * when the current user is in it; a null or empty list shows 0 and Follow. As with likes,
	 * these initial values are skipped once getTag() is true.
	 */
	public void setFollowView(
			final AskandAnswerExpertQuestionData askandAnswerExpertQuestionData,
			final TextView followTv, final TextView followCount,
			final InitListener initListener, View followView, final int progbarId,
			final View progbarView, final int position, final String isQuestion) {

		ArrayList<String> followedByList = initListener.getFollowedByList();

		if (!initListener.getTag()) {
			if (followedByList != null && followedByList.size() > 0) {
				followCount.setText(String.valueOf(followedByList.size()));
				initListener.setNoOfFollowers(String.valueOf(followedByList
						.size()));

				if (initListener.getFollowedByList().contains(userId)) {
					if (position != -1
							&& QuestionScreenListAdapter.boolean1.length > position)
						QuestionScreenListAdapter.boolean1[position] = true;
					followTv.setText("Following");
				} else {
					if (position != -1
							&& QuestionScreenListAdapter.boolean1.length > position)
						QuestionScreenListAdapter.boolean1[position] = false;
					followTv.setText("Follow");
				}
			} else {
				followCount.setText("0");
				initListener.setNoOfFollowers("0");
				followTv.setText("Follow");
			}
		}

		followView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The request direction comes from the screen's follow_static_view_id
						// label, not from the followTv argument: "Follow" sends "1", anything else
						// "0". onAPIResponse toggles that same label when the reply arrives.
						String follow = "0";
						// Shows the follow spinner; onAPIResponse hides it again for any follow
						// reply.
						aQuery.id(R.id.followQuestion).visible();

						if (aQuery.id(R.id.follow_static_view_id).getText()
								.equals("Follow")) {
							follow = "1";
						}

						String question_id = initListener.getId();
						String tag = "ASKANSWER_FOLLOW_TAG";

						AskAnswerManager askAnswertManager = new AskAnswerManager(
								new AskAnswerParser(),
								QuestionScreenUtils.this);
						askAnswertManager.followQuestion(tag,
								Integer.parseInt(question_id), follow);

						Map<String, Object> gaTrackMap = new HashMap<String, Object>();
						gaTrackMap
								.put("Grade_Id",
										QuavodorApplication.getInstance().getLoggedInUserGradeId());
						if (askandAnswerExpertQuestionData != null) {
							gaTrackMap
									.put("SubjectId",
											askandAnswerExpertQuestionData
													.getSubjectId());
							gaTrackMap.put(
									"Chapter",
									askandAnswerExpertQuestionData
											.getChapterId());
						}
						gaTrackMap.put("Question ID",
								initListener.getId());
						Utils.trackWebEngageEvent("Followed Question",
								gaTrackMap);

					}
				});

	}

	/**
	 * Sends a like, unlike or clear rating for a question or answer. The views and row position
	 * are packed into the parser, which hands them back in the LikeUnlikeData reply, so
	 * setLikeUnlikeData updates the same views without any state held in this object.
	 */
	public void getLikeApiResponse(int rating, int messageId,
			ImageView likedImageView, TextView likedTextView,
			InitListener initListener, int progbarId, View progbarView,
			int position, String isQuestion, ImageView unLikedImgView,
			TextView helpTv) {

		// Offline, nothing on screen changes, so the control stays usable.
		if (!NetworkUtils.isConnected(context)) {
			CommonUtils
					.showToast(
							context,
							"No Internet Access! Please check your network settings and try again.");
			return;
		}

		((View) likedImageView.getParent()).setVisibility(View.INVISIBLE);

		// With the control's parent hidden just above, a second tap cannot start another request
		// until likedResponse or answerLikedResponse shows it again.
		Map<String, String> params = new HashMap<String, String>();
		params.put(CommonConstants.USER_ID, AnAUtils.getUserId());
		params.put("messageId", "" + messageId);
		params.put("rating", "" + rating);
		params.put("isQuestion", isQuestion);
		
		// The progress view stands in for the hidden control until the reply is handled.
		progbarView.setVisibility(View.VISIBLE);
		String tag = "ASKANSWER_LIKE_UNLIKE_TAG";

		AskAnswerParser parser = new AskAnswerParser(null, messageId, rating, isQuestion,
				likedImageView, likedTextView, initListener, position,
				progbarView, unLikedImgView, helpTv);

		AskAnswerManager askAnswertManager = new AskAnswerManager(parser, this);
		askAnswertManager.likeQuestion(tag, messageId, rating, isQuestion);

	}

	/**
	 * Moves the question like count from the number currently displayed: rating 0 removes the
	 * user's like (8 becomes 7, grey icon), rating 1 adds it (8 becomes 9, green icon); other
	 * ratings leave the count unchanged. The icon tag flips so the next tap sends the opposite
	 * rating.
	 */
	public void setlikedApiResponse(int rating, ImageView likedImageView,
			TextView likedTextView, InitListener initListener, int position) {

		int no_of_up = Integer.parseInt(likedTextView.getText().toString());

		if (rating == 0) {
			if (position != -1
					&& QuestionScreenListAdapter.boolean1.length > position)
				QuestionScreenListAdapter.boolean1[position] = false;
			no_of_up--;
			likedImageView
					.setBackgroundResource(R.drawable.ic_thumb_up_grey_800_18dp);
			likedImageView.setTag(1);
			likedTextView.setText("" + no_of_up);
		} else if (rating == 1) {
			if (position != -1
					&& QuestionScreenListAdapter.boolean1.length > position)
				QuestionScreenListAdapter.boolean1[position] = true;
			no_of_up++;
			likedImageView
					.setBackgroundResource(R.drawable.ic_thumb_up_green_18dp);
			likedImageView.setTag(0);
			likedTextView.setText("" + no_of_up);
		}

		initListener.setLikeCount(no_of_up);
	}

	/**
	 * Answers have helpful and unhelpful controls sharing one displayed score, read back from
	 * likedTextView. Tags hold the active state: helpful is 0 when active and 1 when not,
	 * unhelpful is 0 when active and -1 when not. The score moves by the difference between the
	 * old and the new choice.
	 */
	public void setAnswerLikedApiResponse(int rating, ImageView likedImageView,
			TextView likedTextView, InitListener initListener, int position,
			ImageView unLikedImgView, TextView helpTv) {

		int no_of_up = Integer.parseInt(likedTextView.getText().toString());
		ArrayList<String> likedList = initListener.getLikedList();
		ArrayList<String> unLikedList = initListener.getUnLikedList();

		// Answer rows clear their boolean1 entry whatever the rating.
		if (position != -1
				&& QuestionScreenListAdapter.boolean1.length > position)
			QuestionScreenListAdapter.boolean1[position] = false;

		int likeCount = 0;
		if (likedList != null && likedList.size() > 0) {
			likeCount = likedList.size();
		}

		int unlikeCount = 0;
		if (unLikedList != null && unLikedList.size() > 0) {
			unlikeCount = unLikedList.size();
		}

		// Rating 0 clears any choice: from a score of 5 with helpful active it becomes 4, with
		// unhelpful active it becomes 6.
		if (rating == 0) {
			int helpful = (Integer) likedImageView.getTag();
			int unhelpful = (Integer) unLikedImgView.getTag();
			if (helpful == 0)
				no_of_up--;
			else if (unhelpful == 0)
				no_of_up++;
			likedImageView
					.setBackgroundResource(R.drawable.ic_sentiment_satisfied_grey_800_18dp);
			likedImageView.setTag(1);
			unLikedImgView
					.setBackgroundResource(R.drawable.ic_sentiment_dissatisfied_grey_800_18dp);
			unLikedImgView.setTag(-1);
			likedTextView.setText("" + no_of_up);
		} else if (rating == 1) {
			no_of_up++;
			int unhelpful = (Integer) unLikedImgView.getTag();
			if (unhelpful == 0) {
				no_of_up++;
			}

			unLikedImgView
					.setBackgroundResource(R.drawable.ic_sentiment_dissatisfied_grey_800_18dp);
			likedImageView
					.setBackgroundResource(R.drawable.ic_sentiment_satisfied_green_800_18dp);
			likedImageView.setTag(0);
			unLikedImgView.setTag(-1);
			likedTextView.setText("" + no_of_up);
		} else if (rating == -1) {
			no_of_up--;
			int helpful = (Integer) likedImageView.getTag();
			if (helpful == 0) {
				no_of_up--;
			}
			likedImageView
					.setBackgroundResource(R.drawable.ic_sentiment_satisfied_grey_800_18dp);
			unLikedImgView
					.setBackgroundResource(R.drawable.ic_sentiment_dissatisfied_red_800_18dp);
			unLikedImgView.setTag(0);
			likedImageView.setTag(1);
			likedTextView.setText("" + no_of_up);
		}

		initListener.setLikeCount(no_of_up);
		initListener.setNoOfUp(String.valueOf(no_of_up));

		// An unhelpful rating on an expert-sealed item opens the expert-rating dialog to ask for a
		// reason, sized to screen width minus 20 dp; its layout state is set only after show().
		if (rating == -1
				&& initListener.getExpertSeal().equalsIgnoreCase("1")) {
			CustomDialogExpertRating = new CustomDialogExpertRating(context,
					"1");
			CustomDialogExpertRating.setRadioButtonListener(this, initListener);
			int width = ((Activity) context).getWindowManager()
					.getDefaultDisplay().getWidth();
			CustomDialogExpertRating.show();
			CustomDialogExpertRating.getWindow().setLayout(
					width - (int) convertDpToPixel(20, context),
					WindowManager.LayoutParams.WRAP_CONTENT);

			CustomDialogExpertRating.setExpertRatingDownReason(0);
		}
	}

	/**
	 * Stores the question or answer model as the flag icon's tag (the question wins when both are
	 * given) and reads it back as the InitListener, so one of the two must be non-null. The model
	 * keeps the icon so success() can switch it to the selected drawable later. The icon and its
	 * surrounding layout both open the same dialog, only while the item is not yet flagged.
	 */
	public void flagViewClick(View flagLayout, View flagView,
			AskandAnswerExpertQuestionData askandAnswerExpertQuestionData,
			AskandAnswerExpertAnswerData askandAnswerExpertAnswerData,
			int position, final String isQuestion) {

		AnAUtils.setGAEvent(GAConstants.CATEGORY_ANA_QUESTION_SCREEN,
				GAConstants.ACTION_ANA_FEED, GAConstants.LABEL_ANA_FLAG,
				context);
		Object tag = null;
		if (askandAnswerExpertQuestionData != null) {
			flagView.setTag(askandAnswerExpertQuestionData);
		} else if (askandAnswerExpertAnswerData != null) {
			flagView.setTag(askandAnswerExpertAnswerData);
		}

		InitListener initListener = null;
		tag = flagView.getTag();
		if (tag instanceof AskandAnswerExpertQuestionData) {
			initListener = (AskandAnswerExpertQuestionData) flagView.getTag();
		} else if (tag instanceof AskandAnswerExpertAnswerData) {
			initListener = (AskandAnswerExpertAnswerData) flagView.getTag();
		}

		initListener.setFlagView(flagView);

		final InitListener initListenerSecond = initListener;
		flagView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!initListenerSecond.isFlaged()) {
							// A new dialog is built per tap and kept in customDialog, which the
							// flag reply handlers update.
							customDialog = new CustomDialog(context, isQuestion);
							customDialog.setRadioButtonListener(
									QuestionScreenUtils.this,
									initListenerSecond);
							int width = ((Activity) context).getWindowManager()
									.getDefaultDisplay().getWidth();
							// show() comes before setLayout, and layout state 0 is applied after
							// both.
							customDialog.show();
							Window window = customDialog.getWindow();
							window.setLayout(
									width
											- (int) convertDpToPixel(20,
													context),
									WindowManager.LayoutParams.WRAP_CONTENT);
							customDialog.setFlagLayoutVisibility(0);
						}
					}
				});

		flagLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!initListenerSecond.isFlaged()) {
							customDialog = new CustomDialog(context, isQuestion);
							customDialog.setRadioButtonListener(
									QuestionScreenUtils.this,
									initListenerSecond);
							int width = ((Activity) context).getWindowManager()
									.getDefaultDisplay().getWidth();
							customDialog.show();
							Window window = customDialog.getWindow();
							window.setLayout(
									width
											- (int) convertDpToPixel(20,
													context),
									WindowManager.LayoutParams.WRAP_CONTENT);
							customDialog.setFlagLayoutVisibility(0);
						}
					}
				});

	}

	/**
	 * Jsoup reduces the question HTML to its plain text for the toolbar title; a null value or the
	 * literal "null" leaves the title unchanged.
	 */
	public void setHeaderText(String headerHtml) {

		if (headerHtml != null && !headerHtml.equalsIgnoreCase("null")) {
			String body = Jsoup.parse(headerHtml).body().text();
			((QuestionScreenActivity) context).setToolBar(body);
		}
	}

	/**
	 * Fills the header: asker name and picture from the users map keyed by the question's user id,
	 * subject and relative time, the question body in the WebView, then the answer count and
	 * footer. A missing asker leaves the name empty, shows no picture and keeps mFirstName and
	 * mLastName from before.
	 */
	public void setHeaderData(AQuery aquery, AskandAnswerInitData item,
			LayoutInflater inflater) {

		// Kept for setHeaderBottomLayout, which looks the asker up again.
		mUserMap = item.getUsersMap();

		Map<String, AskandAnswerUserData> users = item.getUsersMap();
		AskandAnswerExpertQuestionData question = item
				.getAskandAnswerExpertQuestionData();

		AskandAnswerUserData user = users.get(question.getUserId());
		String userName = "";

		if (user != null) {
			userName = AnAUtils.getTruncatedUserName(user.getUserFullName(),
					user.getFirstName(), user.getLastName(), AnAUtils.QUESTION_LIMIT);

		}

		if (user != null) {
			mFirstName = user.getFirstName();
			mLastName = user.getLastName();
		}

		if (user != null) {
			AnAUtils.setUserImage(R.id.questionUserImage_screen, aquery, user,
					0, context);
		}

		// The WebView gets the full built page, while the toolbar gets the raw question HTML with
		// backslashes removed.
		String html = processQuesHtml(question);

		setHeaderText(question.getHtml()
				.replace("\\", ""));

		aquery.id(R.id.question_user_name_screen).text(userName);
		aquery.id(R.id.question_text_desc_screen).text(
				" asked in " + question.getSubjectName() + ", "
						+ CommonUtils.getAskedQuestionTimeInteval(question.getLastAsked()));

		WebView webView = aquery.id(R.id.questionViewId_screen).getWebView();

		loadWebViewData(webView, html);

		setHeaderBottomLayout(question, inflater);

	}

	/**
	 * Wraps the question HTML in a full page with a viewport tag and a script whose Large and
	 * imageClick functions forward video and image taps to the JavaScript interface that
	 * loadWebViewData registers as "Android". The page then passes through the shared tag cleanup
	 * and question-detail processing.
	 */
	private String processQuesHtml(AskandAnswerExpertQuestionData question) {

		String head = "<html><head>"
				+ "<title>Lesson</title>"
				+ "<meta name='viewport' content='width=device-width'/>"
				+ "</head>";

		String body = "<body>";

		String html = body + question.getHtml() + "</body>";

		String footer = "<script type='text/javascript'>"
				+ " function Large(obj, extension, height, width, vidSrc, path,id){ "
				+ " Android.showVideo(extension,vidSrc); " + " }"
				+ " function imageClick(src){ " + " Android.imagePath(src); "
				+ " }</script>" + "</html>";

		String fullHtml = head + html + footer;

		html = CommonUtils.removeUnusedTags(fullHtml);

		html = CommonUtils.manipulateHtml(html,
				CommonConstants.CONTENT_TYPE.QUESTION__DETAIL_PAGE);

		 MLog.d("DEBUG123-", html); // Shows entire HTML text

		return html;
	}

	/**
	 * HTML containing a <math tag gets the MathJax file content in front, its TeX escaped twice
	 * and the closing tags the prefix leaves open, then is URL-encoded for loadData; other HTML is
	 * loaded directly, with JavaScript and the "Android" interface enabled only on that path.
	 * Either way the final page is kept in mData.
	 */
	public void loadWebViewData(WebView webView, String html) {
		CommonUtils.setWebViewContentFontSize(webView.getSettings(), context);

		String escapedHtml = AnAUtils.doubleEscapeTeX(html);

		if (html.contains("<math")) {
			String mathJax = FileUtils.getMathJaxFile(context);
			html = mathJax + "<font color='#000'>" + escapedHtml + "</font>"
					+ "</div></body></html>";
			mData = html;

			try {
				String urlEncoded = URLEncoder.encode(html, "utf-8");
				// URLEncoder writes spaces as '+', so they are turned back into spaces before
				// loadData.
				urlEncoded = urlEncoded.replaceAll("\\+", " ");

				webView.loadData(urlEncoded, "text/html; charset=UTF-8", null);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			// The font wrapper forces black text, as in the math path.
			html = "<font color='#000'>" + html + "</font>";
			mData = html;
			webView.loadDataWithBaseURL(null, html, "text/html; charset=UTF-8", null, null);
			webView.getSettings().setJavaScriptEnabled(true);

			webView.addJavascriptInterface(new WebAppInterface(context),
					"Android");
		}
	}

	/**
	 * The answer count starts from noOfComments, defaulting to 0 when it does not parse, and is
	 * replaced by noOfAnswers when that is present and not "null"; e.g. noOfAnswers "3" gives 3.
	 * noOfAnswers must then be numeric.
	 */
	public void setHeaderBottomLayout(
			AskandAnswerExpertQuestionData askandAnswerExpertQuestionData,
			LayoutInflater inflater) {
		int numberOfAnswers = 0;
		try {
			numberOfAnswers = Integer.parseInt(askandAnswerExpertQuestionData
					.getNoOfComments());
		} catch (Exception e) {
			numberOfAnswers = 0;
		}

		if (askandAnswerExpertQuestionData.getNoOfAnswers() != null
				&& !askandAnswerExpertQuestionData.getNoOfAnswers()
						.equalsIgnoreCase("null")) {

			numberOfAnswers = Integer.parseInt(askandAnswerExpertQuestionData
					.getNoOfAnswers());
		}

		String answerString = "";
		int stringColor = 0;

		if (numberOfAnswers > 0) {
			answerString = numberOfAnswers + " Answers";
			stringColor = context.getResources().getColor(R.color.answers_none);
		} else {
			answerString = CommonConstants.NO_ANSWERS;
			stringColor = context.getResources().getColor(R.color.answers_some);
		}

		
		// An expert-sealed question ("1") hides the add-answer button and shows the sealed footer.
		// Otherwise the button shows only when there is at least one answer, while the footer
		// always offers its own add-answer button.
		if (askandAnswerExpertQuestionData.getExpertSeal().equalsIgnoreCase(
				String.valueOf(1))) {
			aQuery.id(R.id.addanswerButtonId_question).gone();
			addListViewFooterView(inflater, true);
		} else {
			aQuery.id(R.id.addanswerButtonId_question).visible();
			addListViewFooterView(inflater, false);

			if (numberOfAnswers > 0) {
				aQuery.id(R.id.addanswerButtonId_question).visible();
			} else {
				aQuery.id(R.id.addanswerButtonId_question).gone();
			}
		}

		// Uses mUserMap set by setHeaderData, so this must run after that assignment.
		String userId = askandAnswerExpertQuestionData.getUserId();
		AskandAnswerUserData user = mUserMap.get(userId);

		AnAUtils.setCommentTextData(aQuery,
				askandAnswerExpertQuestionData, context, "question_screen",
				null, -1, user);

		addAnswerButtonClick(aQuery.id(R.id.addanswerButtonId_question)
				.getView());

	}

	/**
	 * For sealed questions the footer shows either the share controls or the closed-conversation
	 * notice; for open ones it shows only the add-answer button. The share button and share text
	 * both start the same share chooser.
	 */
	public void addListViewFooterView(LayoutInflater inflater,
			boolean isExpertSealed) {

		aQuery.id(R.id.footerView).visible();

		Button addAnswerButton = aQuery.id(
				R.id.addanswerButtonId_question_footer).getButton();

		TextView expertClosedView = aQuery.id(
				R.id.expert_conversation_closed_id).getTextView();

		TextView shareQuestionText = aQuery.id(
				R.id.shareText).getTextView();

		View footerViewDivider = aQuery.id(R.id.footerViewDivider).getView();

		Button shareQuestionButton = aQuery.id(
				R.id.btnShare).getButton();

		if (isExpertSealed) {
			addAnswerButton.setVisibility(View.GONE);
			footerViewDivider.setVisibility(View.VISIBLE);

			// check if isShare true
			String isShare = ((Activity) context).getIntent().getExtras().getString("isShare");

			// Any value other than "1", including a missing extra, shows the closed notice.
			if(isShare != null && isShare.equalsIgnoreCase("1")) {
				expertClosedView.setVisibility(View.GONE);
				shareQuestionText.setVisibility(View.VISIBLE);
				shareQuestionButton.setVisibility(View.VISIBLE);
			}
			else {
				expertClosedView.setVisibility(View.VISIBLE);
				shareQuestionText.setVisibility(View.GONE);
				shareQuestionButton.setVisibility(View.GONE);
			}
		} else {
			shareQuestionText.setVisibility(View.GONE);
			shareQuestionButton.setVisibility(View.GONE);
			expertClosedView.setVisibility(View.GONE);
			addAnswerButton.setVisibility(View.VISIBLE);
			footerViewDivider.setVisibility(View.GONE);
		}

		addAnswerButtonClick(addAnswerButton);

		shareQuestionButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareTextUrl();
			}
		});

		shareQuestionText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareTextUrl();
			}
		});
	}
	
	/**
	 * Starts a plain-text ACTION_SEND chooser with a fixed subject and the app's store page; the
	 * flag keeps the chosen share activity out of this task once the task is reset.
	 */
	private void shareTextUrl() {
	    Intent share = new Intent(android.content.Intent.ACTION_SEND);
	    share.setType("text/plain");
	    share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

	    //text for share
	    share.putExtra(Intent.EXTRA_SUBJECT, "Title Of The Post");
	    share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.quavodor.school&hl=en");

	    context.startActivity(Intent.createChooser(share, "Share App"));
	}

	/**
	 * Each tap opens the add-answer screen with the asker's names, the rendered question page and
	 * the question id, read at tap time, so it carries whatever the last header load stored.
	 */
	public void addAnswerButtonClick(View addAnswerButton) {
		addAnswerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle extra = new Bundle();
				extra.putString("first_name", mFirstName);
				extra.putString("last_name", mLastName);
				extra.putString("question_data", mData);
				extra.putString("questionId_addanswer", questionId);
				CommonUtils.openActivity(context, "Add Answer",
						AskQuestionActivity.class, true, extra, 1);
			}
		});
	}

	/**
	 * Maps the flag dialog's choice to a reason type: 1 for the first option, 2 for duplicate, 3
	 * for other with its free text. Other with blank text, or no selection, only shows a toast and
	 * sends nothing.
	 */
	@Override
	public void radioButtonClicked(int type, EditText editText,
			RadioButton functionalRadioButton,
			RadioButton duplicateRadioButton, RadioButton otherRadioButton,
			InitListener initListener, String isQuestion) {
		if (functionalRadioButton.isChecked()) {
			int reason_type = 1;
			String otherReason = "";
			callFlagTask(reason_type, otherReason, initListener, isQuestion);
		} else if (duplicateRadioButton.isChecked()) {
			int reason_type = 2;
			String otherReason = "";
			callFlagTask(reason_type, otherReason, initListener, isQuestion);
		} else if (otherRadioButton.isChecked()) {
			int reason_type = 3;
			String otherReason = editText.getText().toString();
			if (otherReason.trim().length() > 0) {
				callFlagTask(reason_type, otherReason, initListener, isQuestion);
			} else {
				CommonUtils
						.showToast(
								context,
								context.getResources().getString(
										R.string.FLAGS_OTHER_REASON));

				String reason = context.getResources().getString(
						R.string.FLAG_OTHER_REASONS);
			}
		} else {
			CommonUtils
					.showToast(
							context,
							context.getResources().getString(
									R.string.FLAGS_NO_SELECTION_REASON));
		}

	}

	/**
	 * Same pattern for the expert-rating dialog with reason types 5, 7 and 9; with no option
	 * selected nothing happens.
	 */
	@Override
	public void expertRadioButtonClicked(int type, EditText editText,
			RadioButton functionalRadioButton,
			RadioButton duplicateRadioButton, RadioButton otherRadioButton,
			InitListener initListener, String isQuestion) {

		if (functionalRadioButton.isChecked()) {
			int reason_type = 5;
			String otherReason = "";
			callExpertRatingDownTask(reason_type, otherReason, initListener, isQuestion);
		} else if (duplicateRadioButton.isChecked()) {
			int reason_type = 7;
			String otherReason = "";
			callExpertRatingDownTask(reason_type, otherReason, initListener, isQuestion);
		} else if (otherRadioButton.isChecked()) {
			int reason_type = 9;
			String otherReason = editText.getText().toString();
			if (otherReason.trim().length() > 0) {
				callExpertRatingDownTask(reason_type, otherReason, initListener,
						isQuestion);
			} else {
				CommonUtils
						.showToast(
								context,
								context.getResources().getString(
										R.string.EXPERT_FLAGS_OTHER_REASON));

				String reason = context.getResources().getString(
						R.string.EXPERT_FLAGS_OTHER_REASON);
			}
		}

	}

	/**
	 * The item is stored in the initListener field before sending, since the flag reply carries no
	 * item and setFlagANAData applies it to that field. The progress indicator started here is
	 * hidden by success or failure.
	 */
	public void callFlagTask(int reason_type, String otherReason,
			InitListener initListener, String isQuestion) {
		this.initListener = initListener;
		if (NetworkUtils.isConnected(context.getApplicationContext())) {

			showProgress(true);

			String tag = "ASKANSWER_FLAG_MARKED_TAG";

			AskAnswerManager askAnswertManager = new AskAnswerManager(
					new AskAnswerParser(), this);
			askAnswertManager.flagQuestionAnswer(tag, initListener.getId(),
					reason_type, otherReason, isQuestion);

		} else {
			CommonUtils
					.showToast(
							context,
							"No Internet Access! Please check your network settings and try again.");
		}
	}

	/**
	 * Sends the expert-rating reason without isQuestion; the reply reaches
	 * setExpertRatingDownReason, which hides the progress indicator through the success or failure
	 * handler.
	 */
	public void callExpertRatingDownTask(int reason_type, String otherReason,
			InitListener initListener, String isQuestion) {
		this.initListener = initListener;
		if (NetworkUtils.isConnected(context.getApplicationContext())) {

			showProgress(true);

			String tag = "ASKANSWER_EXPERT_RATING_DOWN_TAG";

			AskAnswerManager askAnswertManager = new AskAnswerManager(
					new AskAnswerParser(), this);
			askAnswertManager.expertRatingDownReason(tag, initListener.getId(),
					reason_type, otherReason);

		} else {
			CommonUtils
					.showToast(
							context,
							"No Internet Access! Please check your network settings and try again.");
		}
	}

	/**
	 * Marks the item flagged, swaps its registered flag icon to the selected drawable and moves
	 * the flag dialog to state 1. A flagged question and a closed result are also recorded in
	 * static AnAUtils fields.
	 */
	private void success(String resposne, InitListener initListener,
			boolean closed, boolean isQuestion) {
		showProgress(false);
		if (initListener instanceof AskandAnswerExpertQuestionData)
			AnAUtils.questionScreenQuestionFlaged = 1;
		if (closed)
			AnAUtils.isClosed = true;
		initListener.setFlaged(true);

		View flagView = initListener.getFlagView();
		if (flagView != null) {
			((ImageView) flagView).setImageDrawable(context.getResources()
					.getDrawable(R.drawable.flagselected));
		}
		initListener.setNoOfInappAttempt(new String());

		customDialog.setFlagLayoutVisibility(1);
	}

	private void expertRatingDownSuccess(String resposne, boolean closed) {
		showProgress(false);

		if (closed)
			AnAUtils.isClosed = true;


		CustomDialogExpertRating.setExpertRatingDownReason(1);
	}

	/**
	 * Moves the flag dialog to state 2 after hiding progress.
	 */
	private void failure(String resposne, boolean isQuestion) {
		showProgress(false);

		customDialog.setFlagLayoutVisibility(2);
	}

	private void expertRatingDownFailure() {
		showProgress(false);

		CustomDialogExpertRating.setFlagLayoutVisibility(2);
	}


	/**
	 * Only a "success" response marks the item (getTag true) and applies the change; every
	 * response hides the progress view and restores the hidden control, so a failed request keeps
	 * the old icon and count.
	 */
	public void likedResponse(int rating, TextView likedTextView,
			ImageView likedImageView, InitListener initListener, int position,
			View progbarView, String response) {

		if (response.equalsIgnoreCase("success")) {
			initListener.setTag(true);
			setlikedApiResponse(rating, likedImageView, likedTextView,
					initListener, position);
		}

		progbarView.setVisibility(View.INVISIBLE);

		((View) likedImageView.getParent()).setVisibility(View.VISIBLE);

		((View) likedImageView.getParent()).setEnabled(true);

	}

	/**
	 * Same as likedResponse, applied to an answer's helpful and unhelpful controls.
	 */
	public void answerLikedResponse(int rating, TextView likedTextView,
			ImageView likedImageView, InitListener initListener, int position,
			View progbarView, String response, ImageView unLikedImgView,
			TextView helpTv) {

		if (response.equalsIgnoreCase("success")) {
			initListener.setTag(true);

			setAnswerLikedApiResponse(rating, likedImageView, likedTextView,
					initListener, position, unLikedImgView, helpTv);
		}

		progbarView.setVisibility(View.INVISIBLE);

		((View) likedImageView.getParent()).setVisibility(View.VISIBLE);

		((View) likedImageView.getParent()).setEnabled(true);

	}

	@Override
	public void onInternalServerError(String err_msg, String tag) {
	}

	/**
	 * Dispatches on the tag each request was sent with. Like, flag and expert-rating replies are
	 * handled only when the reply reports success; others with those tags are dropped here. The
	 * thread reply is always handled so setList can report a failure, and a follow reply always
	 * hides its spinner.
	 */
	@Override
	public void onAPIResponse(AppData jsonObject, String tag) {
		if (jsonObject != null && jsonObject.isSucceeded()) {
			if (tag == "ASKANSWER_LIKE_UNLIKE_TAG") {
				LikeUnlikeData data = (LikeUnlikeData) jsonObject;
				setLikeUnlikeData(data);
			}

			if (tag == "ASKANSWER_FLAG_MARKED_TAG") {
				String response = ((LikeUnlikeData) jsonObject).getJsonResponse();
				setFlagANAData(response);
			}

			if (tag == "ASKANSWER_EXPERT_RATING_DOWN_TAG") {
				String response = (String) ((LikeUnlikeData) jsonObject).getData();
				setExpertRatingDownReason(response);
			}
		}

		if (tag == "ASKANSWER_QUESTION_THREAD_TAG") {
			AskandAnswerInitData data = (AskandAnswerInitData) jsonObject;
			// A reply without question data counts as a failed load, passing the error message
			// when the reply exists.
			if (data != null && data.getAskandAnswerExpertQuestionData() != null) {
				setList(data, data.getErrorMessage());
			} else {
				setList(null, data != null ? data.getErrorMessage() : null);
			}
		}

		if (tag == "ASKANSWER_FOLLOW_TAG") {

			aQuery.id(R.id.followQuestion).invisible();

			// On a failed follow, label and count stay as they were.
			if (jsonObject == null || jsonObject.getErrorMessage() != null) {
				return;
			}

			// The count is read from the displayed text and moved by one according to the current
			// label; e.g. label Follow with count 4 becomes Following with 5.
			int follow_count = Integer.parseInt(String.valueOf(aQuery
					.id(R.id.tvFollowCount).getText()));

			if (aQuery.id(R.id.follow_static_view_id).getText()
					.equals("Follow")) {
				follow_count = follow_count + 1;
				aQuery.id(R.id.follow_static_view_id).text("Following");
			} else {
				follow_count = follow_count - 1;
				aQuery.id(R.id.follow_static_view_id).text("Follow");
			}

			aQuery.id(R.id.tvFollowCount).text(String.valueOf(follow_count));

		}
	}

	/**
	 * The reply is a JSON object: an "error" key means failure, a "success" key means success,
	 * closed when a "closed" key is also present. Null, "null", empty text or unparsable JSON
	 * count as failure; an object with neither key changes nothing.
	 */
	private void setFlagANAData(String jsonResponse) {
		if(jsonResponse != null && !jsonResponse.equalsIgnoreCase("null") && !jsonResponse.isEmpty()) {
			try {
				JSONObject jsonObject = new JSONObject(jsonResponse);
				if (jsonObject.has("error")) {
					failure("error", false);
				} else if (jsonObject.has("success")) {
					if (jsonObject.has("closed")) {
						success("success", initListener, true,
								false);
					} else {
						success("success", initListener, false,
								false);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				failure("error", false);
			}
		}
		else {
			failure("error", false);
		}
	}

	/**
	 * The reply is a plain string: "error" leads to the failure handler and "success" to the
	 * success handler; other non-empty strings change nothing, and null, "null" or empty text
	 * count as failure.
	 */
	private void setExpertRatingDownReason(String expertRatingDownReason) {
		if(expertRatingDownReason != null && !expertRatingDownReason.equalsIgnoreCase("null") && !expertRatingDownReason.isEmpty()) {
			try {
				if (expertRatingDownReason.equalsIgnoreCase("error")) {
					expertRatingDownFailure();
				} else if (expertRatingDownReason.equalsIgnoreCase("success")) {
					if (expertRatingDownReason.equalsIgnoreCase("closed")) {
						expertRatingDownSuccess("success", true);
					} else {
						expertRatingDownSuccess("success", false);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				expertRatingDownFailure();
			}
		}
		else {
			expertRatingDownFailure();
		}
	}

	/**
	 * Reply text containing "success" goes to the question or answer handler according to the
	 * isQuestion value the parser carried ("1" for questions); anything else goes to likedResponse
	 * as an error, which only restores the control, for answer rows too.
	 */
	private void setLikeUnlikeData(LikeUnlikeData data) {
		String jsonResponse = data.getJsonResponse();
		if (jsonResponse != null && jsonResponse.contains("success")) {
			if (data.getIsQuestion().equals("1")) {
				likedResponse(data.getRatingId(), data.getLikedTextView(),
						data.getLikedImageView(), data.getInitListener(),
						data.getPosition(), data.getProgressView(), "success");
			} else {
				String response = data.getJsonResponse();
				answerLikedResponse(data.getRatingId(),
						data.getLikedTextView(), data.getLikedImageView(),
						data.getInitListener(), data.getPosition(),
						data.getProgressView(), "success", data.getUnLikedImageView(), 
						data.getHelpfullTextView());
			}
		} else if (jsonResponse != null && jsonResponse.equalsIgnoreCase("error")) {
			likedResponse(data.getRatingId(), data.getLikedTextView(),
					data.getLikedImageView(), data.getInitListener(),
					data.getPosition(), data.getProgressView(), "error");
		} else {
			likedResponse(data.getRatingId(), data.getLikedTextView(),
					data.getLikedImageView(), data.getInitListener(),
					data.getPosition(), data.getProgressView(), "error");
		}
	}

	/**
	 * Shows or hides the screen's shared progress indicator through CommonUtils.
	 */
	private void showProgress(boolean b) {
		CommonUtils.showProgress(context, b);
	}

	@Override
	public void onAPIParsingException(JSONException jsonException, String TAG) {
	}
}
