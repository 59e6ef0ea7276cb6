/*
 * Shows one question thread, loaded by its id, as a list: a question card first, then one card per
 * answer. The cards list holds only view types. Each row's content is read from thread by
 * position, with answer i shown at position i + 1. Replies to liking and following change that
 * thread's data in place and refresh a single row instead of reloading. Writing an answer opens
 * AnAPostActivity, and the thread is fetched again when it returns RESULT_OK. Back navigation from
 * a deep link restarts the task at the dashboard or at the splash screen.
 */
package com.quavodor.school.modules.ana.controller.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.application.webengage.DeepLinkActivity;
import com.quavodor.school.modules.ana.model.AnaCard;
import com.quavodor.school.modules.ana.model.AnswerCard;
import com.quavodor.school.modules.ana.model.QuestionCard;
import com.quavodor.school.modules.app_init_auth.controller.SplashActivity;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerExpertAnswerData;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerExpertQuestionData;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerInitData;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerUserData;
import com.quavodor.school.modules.askandanswer.model.data.LikeUnlikeData;
import com.quavodor.school.modules.askandanswer.model.manager.AskAnswerManager;
import com.quavodor.school.modules.askandanswer.model.parser.AskAnswerParser;
import com.quavodor.school.modules.askandanswer.utils.AnAUtils;
import com.quavodor.school.modules.askandanswer.utils.ImageTagUtils;
import com.quavodor.school.modules.dashboard.controller.activities.BottomTabParentActivity;
import com.quavodor.school.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * A question's page ("questionId"): the question card, then its answers, best rated first. A
 * signed-in user can answer, follow the question and mark answers helpful. Opened from a deep link,
 * leaving goes to the dashboard, or to the splash screen when the user was signed out.
 */
public class AnaQuestionDetailActivity extends BaseActivity implements OnAPIResponseListener {

	/**
	 * When AnAPostActivity returns RESULT_OK for this code, the thread is reloaded.
	 */
	private static final int REQUEST_ANSWER = 4001;
	/**
	 * The view type of answer rows. onCreateViewHolder treats any other type as the question card.
	 */
	private static final int CARD_ANSWER = 1;

	/**
	 * Comes from the "questionId" extra. When it is null or empty, an error is shown and nothing
	 * is requested.
	 */
	private String questionId;
	/**
	 * Null until the first successful load. onInternalServerError uses this to choose between the
	 * full error view and a toast.
	 */
	private AskandAnswerInitData thread;
	/**
	 * Rebuilt on each load so that its size equals one plus the number of answers.
	 */
	private final List<AnaCard> cards = new ArrayList<AnaCard>();
	private QuestionDetailAdapter adapter;
	private ProgressBar progressBar;
	private TextView tvError;
	/**
	 * Read once in onCreate from whether profile data is present. It decides whether the answer
	 * and follow buttons show and whether helpful can be tapped.
	 */
	private boolean isLoggedIn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ana_question_detail);
		setupToolbar();
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle("Question");
		}
		questionId = getIntent().getStringExtra("questionId");
		isLoggedIn = QuavodorApplication.getInstance().getNewProfileData() != null;
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		tvError = (TextView) findViewById(R.id.tvDetailError);
		RecyclerView rvDetail = (RecyclerView) findViewById(R.id.rvQuestionDetail);
		rvDetail.setLayoutManager(new LinearLayoutManager(this));
		adapter = new QuestionDetailAdapter();
		rvDetail.setAdapter(adapter);
		loadQuestion();
	}

	private void loadQuestion() {
		if (TextUtils.isEmpty(questionId)) {
			showError("This question is not available");
			return;
		}
		progressBar.setVisibility(View.VISIBLE);
		new AskAnswerManager(new AskAnswerParser(), this).getQuestionThread("ASKANSWER_QUESTION_THREAD_TAG", questionId, null);
	}

	private void showError(String message) {
		progressBar.setVisibility(View.GONE);
		tvError.setVisibility(View.VISIBLE);
		tvError.setText(message);
	}

	@Override
	public void onAPIResponse(AppData appData, String tag) {
		// The spinner is hidden for every reply, whatever its tag.
		progressBar.setVisibility(View.GONE);
		if ("ASKANSWER_QUESTION_THREAD_TAG".equals(tag)) {
			// A reply of another type, or one without question data, shows the error view. The
			// server's error message is used when there is one.
			AskandAnswerInitData data = appData instanceof AskandAnswerInitData ? (AskandAnswerInitData) appData : null;
			if (data == null || data.getAskandAnswerExpertQuestionData() == null) {
				showError(appData != null && appData.getErrorMessage() != null ? appData.getErrorMessage() : "This question is not available");
				return;
			}
			tvError.setVisibility(View.GONE);
			thread = data;
			// The question goes at position 0 and answer i at position i + 1. For example, 3
			// answers give 4 cards.
			cards.clear();
			cards.add(new QuestionCard());
			for (int i = 0; i < data.getAskandAnswerExpertQuestionData().getAnswersList().size(); i++) {
				cards.add(new AnswerCard(CARD_ANSWER));
			}
			// The whole list is refreshed because a reload can change the number of answers.
			adapter.notifyDataSetChanged();
		} else if ("ASKANSWER_LIKE_UNLIKE_TAG".equals(tag) && appData instanceof LikeUnlikeData) {
			LikeUnlikeData like = (LikeUnlikeData) appData;
			// Success is judged by the word "success" appearing in the raw response.
			if (like.getJsonResponse() != null && like.getJsonResponse().contains("success")) {
				// The init listener is the answer object given to the parser in bindAnswer. A
				// rating id of 1 marks the answer helpful; anything else removes the mark.
				// getPosition names the row to refresh.
				markHelpful((AskandAnswerExpertAnswerData) like.getInitListener(), like.getRatingId() == 1);
				adapter.notifyItemChanged(like.getPosition());
			} else {
				showLongToast("Sorry! Your rating could not be saved.");
			}
		} else if ("ASKANSWER_FOLLOW_TAG".equals(tag)) {
			// Success here means the reply has no error message. The local follower list is
			// toggled and row 0, the question card, is redrawn.
			if (appData != null && appData.getErrorMessage() == null) {
				toggleFollow(thread.getAskandAnswerExpertQuestionData());
				adapter.notifyItemChanged(0);
			} else {
				handleCommonErrors(appData);
			}
		}
	}

	/**
	 * Repeating the same call changes nothing. For example, with noOfUp "4", marking helpful gives
	 * "5"; marking it again, or unmarking a user who is not in the list, leaves the count alone.
	 */
	private void markHelpful(AskandAnswerExpertAnswerData answer, boolean helpful) {
		// A null list is replaced by a new one, which is stored back on the answer.
		ArrayList<String> likedList = answer.getLikedList() != null ? answer.getLikedList() : new ArrayList<String>();
		// A count that does not parse is treated as 0.
		int noOfUp = Utils.parseInt(answer.getNoOfUp(), 0);
		String userId = AnAUtils.getUserId();
		if (helpful && !likedList.contains(userId)) {
			likedList.add(userId);
			noOfUp++;
		} else if (!helpful && likedList.remove(userId)) {
			noOfUp--;
		}
		answer.setLikedList(likedList);
		answer.setNoOfUp(String.valueOf(noOfUp));
	}

	/**
	 * Removes the user if present, otherwise adds them. For example, [a, b] with user b becomes
	 * [a]. The change flips the local state rather than reading it from the reply.
	 */
	private void toggleFollow(AskandAnswerExpertQuestionData question) {
		ArrayList<String> followers = question.getFollowedByList() != null ? question.getFollowedByList() : new ArrayList<String>();
		String userId = AnAUtils.getUserId();
		if (!followers.remove(userId)) {
			followers.add(userId);
		}
		question.setFollowedByList(followers);
	}

	/**
	 * A null list counts as not containing the user.
	 */
	private boolean contains(List<String> list, String userId) {
		return list != null && list.contains(userId);
	}

	/**
	 * Unknown users and blank names show as "Mn User". Any "..." is removed before the first
	 * letter is capitalised.
	 */
	private String getUserName(String userId) {
		AskandAnswerUserData user = thread.getUsersMap().get(userId);
		String name = user != null && !TextUtils.isEmpty(user.getUserFullName()) ? user.getUserFullName() : "Mn User";
		return Utils.makeFirstCharCapital(name.replace("...", ""));
	}

	private void setHtml(TextView textView, String html) {
		// Backslashes are removed and null becomes empty text. ImageTagUtils loads the <img> tags,
		// and trailing blank lines are trimmed.
		String text = html != null ? html.replace("\\", "") : "";
		textView.setText(AnAUtils.noTrailingwhiteLines(Html.fromHtml(text, new ImageTagUtils(textView, this), null)));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a posted answer reloads. The reload rebuilds the cards to include the new answer.
		if (requestCode == REQUEST_ANSWER && resultCode == RESULT_OK) {
			loadQuestion();
		}
	}

	@Override
	public void onInternalServerError(String message, String tag) {
		// Before the first load the error fills the screen. After it, a toast keeps the loaded
		// thread visible.
		if (thread == null) {
			showError(message);
		} else {
			progressBar.setVisibility(View.GONE);
			showLongToast(message);
		}
	}

	@Override
	public void onAPIParsingException(JSONException e, String tag) {
		// A parse failure shows the error view, even when a thread is already on screen.
		showError("This question is not available");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// A deep-link launch first opens a fresh task at the dashboard or the splash screen.
		// super.onBackPressed then closes this screen in every case.
		if (getIntent().getBooleanExtra(DeepLinkActivity.IS_DEEP_LINK_BUNDLE, false)) {
			openActivityClearTask(BottomTabParentActivity.class, null);
		} else if (getIntent().getBooleanExtra(DeepLinkActivity.IS_DEEP_LINK_BUNDLE_SPLASH, false)) {
			openActivityClearTask(SplashActivity.class, null);
		}
		super.onBackPressed();
	}

	@Override
	public void sendInternalPageView() {
		// The id is sent as 0 when it does not parse.
		sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("question_detail")
				.setQuestionId(Utils.parseInt(questionId, 0)));
	}

	private class QuestionDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		@Override
		public int getItemViewType(int position) {
			// The row type comes from the card at that position.
			return cards.get(position).getCardType();
		}

		@Override
		public int getItemCount() {
			return cards.size();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			if (viewType == CARD_ANSWER) {
				return new AnswerViewHolder(inflater.inflate(R.layout.e_ana_answer_item, parent, false));
			}
			return new QuestionViewHolder(inflater.inflate(R.layout.e_ana_question_detail_item, parent, false));
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			// The row is dispatched by holder class, which matches the view type chosen in
			// onCreateViewHolder.
			if (holder instanceof QuestionViewHolder) {
				bindQuestion((QuestionViewHolder) holder);
			} else {
				bindAnswer((AnswerViewHolder) holder, position);
			}
		}

		private void bindQuestion(QuestionViewHolder holder) {
			// This depends on thread being set. The cards list holds entries only after a
			// successful load has set it.
			final AskandAnswerExpertQuestionData question = thread.getAskandAnswerExpertQuestionData();
			holder.tvAskedBy.setText(getUserName(question.getUserId()) + " asked in " + question.getSubjectName()
					+ ", " + CommonUtils.getAskedQuestionTimeInteval(question.getLastAsked()));
			setHtml(holder.tvQuestion, question.getHtml());
			int answers = question.getAnswersList().size();
			// A seal of "1" marks the question closed to new answers.
			boolean closed = "1".equals(question.getExpertSeal());
			// For example, 0 gives "No answers yet", 1 gives "1 Answer" and 3 gives "3 Answers". A
			// closed question shows the expert line whatever its count.
			holder.tvMeta.setText(closed ? "Answered by an expert" : answers == 0 ? "No answers yet"
					: answers == 1 ? "1 Answer" : answers + " Answers");
			// An expert's answer closes the question to new answers.
			holder.btnAnswer.setVisibility(isLoggedIn && !closed ? View.VISIBLE : View.GONE);
			holder.btnAnswer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putBoolean("is_answer", true);
					bundle.putString("questionId_addanswer", question.getId());
					// Passes the question as plain text plus its first image URL, under the extra
					// keys AnAPostActivity reads.
					bundle.putString("question_data", CommonUtils.removeHTMLTags(question.getHtml()));
					ArrayList<String> images = CommonUtils.parseImageTag(question.getHtml());
					if (!images.isEmpty()) {
						bundle.putString("ques_img_uri", images.get(0));
					}
					openActivityForResult(AnAPostActivity.class, bundle, REQUEST_ANSWER);
				}
			});
			// Captured when the row is bound. The redraw after a follow reply binds it again with
			// the new state.
			final boolean following = contains(question.getFollowedByList(), AnAUtils.getUserId());
			// A null follower list counts as 0 followers.
			int followers = question.getFollowedByList() != null ? question.getFollowedByList().size() : 0;
			holder.btnFollow.setText((following ? "Following" : "Follow") + " (" + followers + ")");
			holder.btnFollow.setVisibility(isLoggedIn ? View.VISIBLE : View.GONE);
			holder.btnFollow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new AskAnswerManager(new AskAnswerParser(), AnaQuestionDetailActivity.this).followQuestion(
							"ASKANSWER_FOLLOW_TAG", Utils.parseInt(question.getId(), 0), following ? "0" : "1");
				}
			});
			holder.btnShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AnAUtils.shareQuestionUrl(AnaQuestionDetailActivity.this,
							question.getUrl() != null ? question.getUrl() : "/ask-answer/question/" + question.getId());
				}
			});
		}

		private void bindAnswer(AnswerViewHolder holder, final int position) {
			// Subtract 1 because position 0 holds the question card.
			final AskandAnswerExpertAnswerData answer = thread.getAskandAnswerExpertQuestionData().getAnswersList().get(position - 1);
			holder.tvAnswerBy.setText(getUserName(answer.getUserId()) + " answered "
					+ CommonUtils.getAskedQuestionTimeInteval(answer.getLastAsked()));
			// The expert badge shows if either the answer's seal or its expert flag is "1".
			holder.tvExpert.setVisibility("1".equals(answer.getExpertSeal()) || "1".equals(answer.getIsExpert()) ? View.VISIBLE : View.GONE);
			setHtml(holder.tvAnswer, answer.getHtml());
			final boolean helpful = contains(answer.getLikedList(), AnAUtils.getUserId());
			holder.btnHelpful.setText((helpful ? "Helpful \u2713 (" : "Helpful (") + Utils.parseInt(answer.getNoOfUp(), 0) + ")");
			holder.btnHelpful.setEnabled(isLoggedIn);
			holder.btnHelpful.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping again takes the rating back.
					int rating = helpful ? 0 : 1;
					int answerId = Utils.parseInt(answer.getId(), 0);
					// The parser carries the answer and its row position, so the reply can update
					// that answer and refresh that row.
					AskAnswerParser parser = new AskAnswerParser(null, answerId, rating, "0", null, null, answer,
							position, null, null, null);
					new AskAnswerManager(parser, AnaQuestionDetailActivity.this).likeAnswer("ASKANSWER_LIKE_UNLIKE_TAG",
							answerId, rating, "0");
				}
			});
		}
	}

	/**
	 * Caches the question card's views so binding does not look them up again.
	 */
	private static class QuestionViewHolder extends RecyclerView.ViewHolder {
		final TextView tvAskedBy, tvQuestion, tvMeta;
		final Button btnAnswer, btnFollow, btnShare;

		QuestionViewHolder(View view) {
			super(view);
			tvAskedBy = (TextView) view.findViewById(R.id.tvDetailAskedBy);
			tvQuestion = (TextView) view.findViewById(R.id.tvDetailQuestion);
			tvMeta = (TextView) view.findViewById(R.id.tvDetailMeta);
			btnAnswer = (Button) view.findViewById(R.id.btnDetailAnswer);
			btnFollow = (Button) view.findViewById(R.id.btnDetailFollow);
			btnShare = (Button) view.findViewById(R.id.btnDetailShare);
		}
	}

	/**
	 * Caches an answer row's views in the same way.
	 */
	private static class AnswerViewHolder extends RecyclerView.ViewHolder {
		final TextView tvAnswerBy, tvExpert, tvAnswer;
		final Button btnHelpful;

		AnswerViewHolder(View view) {
			super(view);
			tvAnswerBy = (TextView) view.findViewById(R.id.tvAnswerBy);
			tvExpert = (TextView) view.findViewById(R.id.tvAnswerExpert);
			tvAnswer = (TextView) view.findViewById(R.id.tvAnswer);
			btnHelpful = (Button) view.findViewById(R.id.btnAnswerHelpful);
		}
	}
}
