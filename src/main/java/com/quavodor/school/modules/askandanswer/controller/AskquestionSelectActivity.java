/*
 * Collects the subject and chapter for a question written on the previous screen and sends it.
 * onCreate reads the question, pictures, ids and flags. onActivityResult may replace the ids with
 * a pick from AnaSubjectChapterActivity. postQuestion refuses until subject and chapter are both
 * nonzero, then sends the question through AskAnswerManager. onAPIResponse splits the reply three
 * ways: a failed status shows the message, a message means posted, and otherwise the similar
 * questions are passed on.
 */
package com.quavodor.school.modules.askandanswer.controller;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.modules.ana.controller.activities.AnaSubjectChapterActivity;
import com.quavodor.school.modules.ana.model.data.AnAFilterData;
import com.quavodor.school.modules.askandanswer.model.data.AddAsnwerData;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerInitData;
import com.quavodor.school.modules.askandanswer.model.manager.AskAnswerManager;
import com.quavodor.school.modules.askandanswer.model.parser.AskAnswerParser;
import com.quavodor.school.modules.askandanswer.utils.AnAUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * Last step of asking: shows the question ("Askquestion") and its pictures ("ask_ques_images"),
 * takes its subject and chapter (given as "subjectId" and "chapter1d", or picked on
 * AnaSubjectChapterActivity) and posts it. Similar questions found by the server are shown on
 * SimilarQuestionActivity; coming from there ("navigation_from" SIMILAR_QUESTIONS) the question is
 * posted as asked anyway.
 */
public class AskquestionSelectActivity extends AskFlowActivity implements OnAPIResponseListener {

	/**
	 * Separates the subject-and-chapter pick in onActivityResult.
	 */
	private static final int REQUEST_SUBJECT_CHAPTER = 2001;

	private String question;
	private ArrayList<Uri> images;
	/**
	 * A value of 0 means not chosen. textbookId is set only by the picker, so it stays 0 when the
	 * ids came as extras.
	 */
	private int subjectId, chapterId, textbookId;
	private boolean isRepeat, isForceAsk;
	/**
	 * Read from the extras; a nonzero value also sets the boolean argument passed to askQuestion.
	 */
	private int questionId;
	private TextView tvSubjectChapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_askquestion_select);
		setupToolbar();
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle("Ask a Question");
		}
		Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
		question = extras.getString("Askquestion", "");
		// A missing extra becomes an empty list, so the size checks and the file loop below work
		// without null checks.
		images = extras.getParcelableArrayList("ask_ques_images");
		if (images == null) {
			images = new ArrayList<Uri>();
		}
		// The ids come as ints from the similar-questions screen and as strings from the others.
		subjectId = Utils.parseInt(String.valueOf(extras.get("subjectId")), 0);
		chapterId = Utils.parseInt(String.valueOf(extras.get("chapter1d")), 0);
		// A missing key gives "null", which parses to the fallback 0.
		questionId = Utils.parseInt(String.valueOf(extras.get("questionId")), 0);
		isRepeat = extras.getBoolean("isrepeat", false);
		// A force ask is sent with the referer "forceAsk" instead of "ask".
		isForceAsk = "SIMILAR_QUESTIONS".equals(extras.getString("navigation_from"));

		((TextView) findViewById(R.id.tvSelectQuestion)).setText(question);
		TextView tvImages = (TextView) findViewById(R.id.tvSelectImages);
		if (images.isEmpty()) {
			tvImages.setVisibility(View.GONE);
		} else {
			// One picture shows "1 picture attached", three show "3 pictures attached".
			tvImages.setText(images.size() == 1 ? "1 picture attached" : images.size() + " pictures attached");
			tvImages.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(AskquestionSelectActivity.this, CapturedImagesGallery.class);
					intent.putParcelableArrayListExtra(CapturedImagesGallery.CAPTURED_IMAGES_KEY, images);
					startActivity(intent);
				}
			});
		}
		tvSubjectChapter = (TextView) findViewById(R.id.tvSelectSubjectChapter);
		// This only sets the label; postQuestion itself checks both ids again.
		tvSubjectChapter.setText(subjectId != 0 && chapterId != 0 ? "Subject and chapter chosen" : "Choose the subject and chapter");
		tvSubjectChapter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The pick comes back in onActivityResult under REQUEST_SUBJECT_CHAPTER.
				openActivityForResult(AnaSubjectChapterActivity.class, null, REQUEST_SUBJECT_CHAPTER);
			}
		});
		findViewById(R.id.btnPostQuestion).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				postQuestion();
			}
		});
	}

	@Override
	public void sendInternalPageView() {
		sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("ask_question_select"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A canceled pick, or one with no selection, leaves the earlier ids and the label as they
		// were.
		if (requestCode == REQUEST_SUBJECT_CHAPTER && resultCode == RESULT_OK && data != null) {
			AnAFilterData selection = data.getParcelableExtra("anAFilterData");
			if (selection != null) {
				subjectId = selection.getSelectedSubjectId();
				chapterId = selection.getSelectedChapterId();
				// Textbook, subject and chapter are all replaced together, so a pick overrides ids
				// that came as extras.
				textbookId = selection.getSelectedTextBookId();
				tvSubjectChapter.setText("Subject and chapter chosen");
			}
		}
	}

	private void postQuestion() {
		// Checked here rather than through the label, because the ids can come either from extras
		// or from the picker.
		if (subjectId == 0 || chapterId == 0) {
			showLongToast("Please choose the subject and chapter of your question");
			return;
		}
		// Board and grade are always taken from the logged-in user, never from the extras.
		int boardId = QuavodorApplication.getInstance().getLoggedInUserBoardId();
		int gradeId = QuavodorApplication.getInstance().getLoggedInUserGradeId();
		// Escaped html is used for the request, while the parser gets the raw question so it can
		// keep what was asked.
		String html = TextUtils.htmlEncode(question).replace("\n", "<br/>");
		String referer = isForceAsk ? "forceAsk" : "ask";
		showProgressDialog(this);
		AskAnswerParser parser = new AskAnswerParser(boardId, gradeId, textbookId, questionId, subjectId, chapterId,
				question, isRepeat, referer);
		// The reply reaches onAPIResponse. questionId != 0 is passed as a flag next to the id
		// itself.
		new AskAnswerManager(parser, this).askQuestion("ASKANSWER_SIMILER_QUESTIONS_TAG", boardId, gradeId, textbookId,
				questionId, subjectId, chapterId, html, questionId != 0, referer, getImageFiles(), false);
	}

	private HashMap<String, File> getImageFiles() {
		HashMap<String, File> files = new HashMap<String, File>();
		for (int i = 0; i < images.size(); i++) {
			// Each picture gets its own key, so two pictures are sent as "image0" and "image1".
			files.put("image" + i, new File(images.get(i).getPath()));
		}
		return files;
	}

	@Override
	public void onAPIResponse(AppData appData, String tag) {
		hideProgressDialog();
		// Any reply that is not an AddAsnwerData goes to the shared error handling.
		if (!(appData instanceof AddAsnwerData)) {
			handleCommonErrors(appData);
			return;
		}
		AddAsnwerData data = (AddAsnwerData) appData;
		// A failed status shows the server's message and keeps the screen open for another try.
		if (!data.isStatus()) {
			showLongToast(data.getMessage());
			return;
		}
		// A message on a successful reply marks the question as posted; without one, the reply is
		// expected to hold similar questions.
		if (data.getMessage() != null) {
			// Posted: the screens of this question close, and search results are left.
			showLongToast(data.getMessage());
			AnAUtils.sendBroadCast(this);
			// The local "question_posted" broadcast carries the bundle built from the response
			// array, plus the "ask" and "message" markers.
			Bundle bundle = AnAUtils.getBundle(data.getResponseArray());
			bundle.putString("ask", "askvalue");
			Intent intent = new Intent("question_posted");
			intent.putExtras(bundle);
			intent.putExtra("message", "question_posted");
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
			// The screen finishes explicitly as well as through the finish broadcast sent above.
			finish();
			return;
		}
		AskandAnswerInitData similar = data.getAskandAnswerInitData();
		// A missing or empty list of similar questions is treated as a failure, and the screen
		// stays open.
		if (similar == null || similar.getQuestionList().isEmpty()) {
			showLongToast("Sorry! Something went wrong. Please try again later.");
			return;
		}
		// The similar questions are handed over through the application object; only the response
		// array, the image files, the question and the pictures travel as extras.
		QuavodorApplication.getInstance().setAskandAnswerInitData(similar);
		Intent intent = new Intent(this, SimilarQuestionActivity.class);
		intent.putExtra("basicarray", data.getResponseArray());
		intent.putExtra("images_map", getImageFiles());
		intent.putExtra("Askquestion", question);
		intent.putParcelableArrayListExtra("ask_ques_images", images);
		startActivity(intent);
		// Finishing here means going back from SimilarQuestionActivity does not return to this
		// screen.
		finish();
	}

	@Override
	public void onInternalServerError(String message, String tag) {
		hideProgressDialog();
		showLongToast(message);
	}

	@Override
	public void onAPIParsingException(JSONException e, String tag) {
		hideProgressDialog();
		showLongToast(e.getMessage());
	}
}
