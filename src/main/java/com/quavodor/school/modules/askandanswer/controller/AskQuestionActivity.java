/*
 * Lets the user write the text, plus at most one picture, and then either forwards a question or
 * posts an answer. onCreate picks the mode from the extras and sets up the text watcher and the
 * picture adapter. The adapter drives the picture through IImagePostCallback, and onActivityResult
 * hands picked and edited pictures back to it. isImageAttached, set through that callback, and the
 * saved edit file together decide what counts as attached. onDoneClick starts
 * AskquestionSelectActivity, or calls AskAnswerManager, whose reply arrives in onAPIResponse.
 */
package com.quavodor.school.modules.askandanswer.controller;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.quavodor.school.R;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerInitData;
import com.quavodor.school.modules.askandanswer.model.manager.AskAnswerManager;
import com.quavodor.school.modules.askandanswer.model.parser.AskAnswerParser;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * Writes a question or an answer, with one optional picture that goes through ImageEditActivitty.
 * An answer ("Add Answer" as "questionId", the question's id as "questionId_addanswer") is posted
 * here and returns RESULT_OK. A question (a search keyword as "questionId" fills the text) goes on
 * to AskquestionSelectActivity, whose finish broadcast closes this screen.
 */
public class AskQuestionActivity extends AskFlowActivity implements OnAPIResponseListener {

	/**
	 * Implemented by this screen for the picture slot of AskAndAnsImagePostAdapter.
	 */
	public interface IImagePostCallback {
		void loadImageGallery();

		void highlightDoneButton(boolean highlight);

		void showHideBottomBar(boolean show);
	}

	/**
	 * Separates the gallery chooser's result from the edit result in onActivityResult.
	 */
	private static final int REQUEST_PICK_IMAGE = 1011;

	private EditText etAskQuestion;
	private Button btnDone;
	private View attachedImageBar;
	private AskAndAnsImagePostAdapter imagePostAdapter;
	private boolean isAddAnswer;
	/**
	 * Written only through highlightDoneButton by the adapter; it feeds both refreshDoneButton and
	 * getAttachedImages.
	 */
	private boolean isImageAttached;
	/**
	 * Kept as the raw extra; onDoneClick parses it with 0 as the fallback and refuses to post when
	 * the result is 0.
	 */
	private String questionId;
	/**
	 * The slot key the next picked picture is stored under; reset when the picture is removed.
	 */
	private int imageIndex = 0;

	private final IImagePostCallback imagePostCallback = new IImagePostCallback() {
		@Override
		public void loadImageGallery() {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			// The chosen picture comes back in onActivityResult under REQUEST_PICK_IMAGE.
			startActivityForResult(Intent.createChooser(intent, "Choose a picture"), REQUEST_PICK_IMAGE);
		}

		@Override
		public void highlightDoneButton(boolean highlight) {
			// The flag is stored before the refresh because refreshDoneButton reads it.
			isImageAttached = highlight;
			refreshDoneButton();
		}

		@Override
		public void showHideBottomBar(boolean show) {
			attachedImageBar.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ask_question);
		// When the activity was started without extras, an empty Bundle makes the getString calls
		// below return null or their defaults.
		Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
		String keyword = extras.getString("questionId");
		questionId = extras.getString("questionId_addanswer");
		// Any one of the three signals selects answer mode. For example, a keyword of "Add Answer"
		// with no "questionId_addanswer" still gives answer mode, but questionId stays null and
		// posting is then refused in onDoneClick.
		isAddAnswer = "Add Answer".equals(keyword) || questionId != null || "add_answer".equals(extras.getString("ask_ans"));

		setupToolbar();
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(isAddAnswer ? "Add Answer" : "Ask a Question");
		}
		etAskQuestion = (EditText) findViewById(R.id.etAskQuestion);
		btnDone = (Button) findViewById(R.id.btnAskDone);
		attachedImageBar = findViewById(R.id.llAttachedImageBar);

		if (isAddAnswer) {
			etAskQuestion.setHint("Write your answer");
			btnDone.setText("Post Answer");
			findViewById(R.id.llQuestionToAnswer).setVisibility(View.VISIBLE);
			// Builds "first last asked". If neither name extra is given, the string is a single
			// space, which trims to empty and shows "Question" instead.
			String askedBy = (extras.getString("first_name", "") + " " + extras.getString("last_name", "")).replace("null", "").trim();
			((TextView) findViewById(R.id.tvQuestionBy)).setText(askedBy.isEmpty() ? "Question" : askedBy + " asked");
			String question = extras.getString("question_data");
			if (question != null) {
				((WebView) findViewById(R.id.wvQuestionToAnswer)).loadDataWithBaseURL(null, question, "text/html", "UTF-8", null);
			}
		} else {
			etAskQuestion.setHint("Type your question");
			btnDone.setText("Next");
			findViewById(R.id.llQuestionToAnswer).setVisibility(View.GONE);
			if (keyword != null) {
				etAskQuestion.setText(keyword);
				// Puts the cursor after the prefilled keyword so typing continues it.
				etAskQuestion.setSelection(keyword.length());
			}
		}
		etAskQuestion.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Readiness is recomputed after every edit, so the button's look follows the text.
				refreshDoneButton();
			}
		});

		imagePostAdapter = new AskAndAnsImagePostAdapter(this, imagePostCallback);
		((GridView) findViewById(R.id.gvAskImages)).setAdapter(imagePostAdapter);
		attachedImageBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The gallery opens only when an edited picture exists on disk; a tap with nothing
				// attached does nothing.
				ArrayList<Uri> images = getAttachedImages();
				if (!images.isEmpty()) {
					Intent intent = new Intent(AskQuestionActivity.this, CapturedImagesGallery.class);
					intent.putParcelableArrayListExtra(CapturedImagesGallery.CAPTURED_IMAGES_KEY, images);
					startActivity(intent);
				}
			}
		});
		btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDoneClick();
			}
		});
		// Sets the first look of the button: full alpha when a keyword was prefilled, half alpha
		// otherwise.
		refreshDoneButton();
	}

	@Override
	public void sendInternalPageView() {
		// The page name follows the mode chosen in onCreate.
		sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance(isAddAnswer ? "add_answer" : "ask_question"));
	}

	/**
	 * Called by the picture slot when its picture is removed.
	 */
	public void resetIndex() {
		imageIndex = 0;
	}

	private void refreshDoneButton() {
		// Whitespace-only text counts as empty. Only the alpha changes and the button stays
		// clickable, so onDoneClick repeats the check.
		boolean ready = isImageAttached || etAskQuestion.getText().toString().trim().length() > 0;
		btnDone.setAlpha(ready ? 1f : 0.5f);
	}

	/**
	 * The picture kept is the one ImageEditActivitty saved; nothing is attached until it was saved.
	 */
	private ArrayList<Uri> getAttachedImages() {
		ArrayList<Uri> images = new ArrayList<Uri>();
		// Only this fixed file name in the app's external files directory is looked at; the picked
		// Uri itself is never attached.
		File edited = new File(getExternalFilesDir(null), "image_edit.png");
		if (isImageAttached && edited.exists()) {
			images.add(Uri.fromFile(edited));
		}
		return images;
	}

	private void onDoneClick() {
		String text = etAskQuestion.getText().toString().trim();
		ArrayList<Uri> images = getAttachedImages();
		// Stricter than refreshDoneButton: with empty text and the flag set but no saved file, the
		// button looks ready yet this shows the toast.
		if (text.isEmpty() && images.isEmpty()) {
			showLongToast(isAddAnswer ? "Please write your answer" : "Please type your question");
			return;
		}
		if (!isAddAnswer) {
			// In question mode nothing is posted here; the text and picture go on to the next
			// screen.
			Intent intent = new Intent(this, AskquestionSelectActivity.class);
			Bundle extras = getIntent().getExtras();
			// The subject and chapter screens name the question's subject and chapter.
			if (extras != null) {
				// If a key is missing, String.valueOf gives "null", which the next screen parses
				// with 0 as the fallback.
				intent.putExtra("subjectId", String.valueOf(extras.get("subjectId")));
				intent.putExtra("chapter1d", String.valueOf(extras.get("chapter1d")));
			}
			intent.putExtra("Askquestion", text);
			intent.putParcelableArrayListExtra("ask_ques_images", images);
			startActivity(intent);
			return;
		}
		// A missing or unparsable id gives 0 and stops the post before any request is made.
		int id = Utils.parseInt(questionId, 0);
		if (id == 0) {
			showLongToast("This question cannot be answered");
			return;
		}
		HashMap<String, File> files = new HashMap<String, File>();
		if (!images.isEmpty()) {
			// Only the first picture is sent, under the key "image".
			files.put("image", new File(images.get(0).getPath()));
		}
		showProgressDialog(this);
		// The text is html-escaped and newlines become breaks, so "a<b" on one line and "c" on the
		// next is sent as "a&lt;b<br/>c". The reply comes back to onAPIResponse.
		new AskAnswerManager(new AskAnswerParser(), this).addUserAnswer("ASKANSWER_ADD_USER_ANSWER_TAG", id,
				TextUtils.htmlEncode(text).replace("\n", "<br/>"), files);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			// The post-increment hands over the current slot and then advances it: the first pick
			// uses 0, the next 1, until resetIndex sets it back to 0.
			imagePostAdapter.updateUriList(data.getData(), imageIndex++);
		} else if (requestCode == ImageEditActivitty.REQUEST_EDIT_IMAGE) {
			if (data != null && data.getBooleanExtra("Result", false)) {
				imagePostAdapter.onSaveImage();
			} else {
				imagePostAdapter.onCancelled();
				resetIndex();
			}
		}
	}

	@Override
	public void onAPIResponse(AppData appData, String tag) {
		hideProgressDialog();
		// Any reply that is not the expected type goes to the shared error handling.
		if (!(appData instanceof AskandAnswerInitData)) {
			handleCommonErrors(appData);
			return;
		}
		AskandAnswerInitData data = (AskandAnswerInitData) appData;
		showLongToast(data.getMessage());
		// Only a successful reply sets RESULT_OK and closes the screen; on failure the text stays
		// for another try.
		if (data.isStatus()) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onInternalServerError(String message, String tag) {
		// Each reply path hides the progress dialog shown in onDoneClick.
		hideProgressDialog();
		showLongToast(message);
	}

	@Override
	public void onAPIParsingException(JSONException e, String tag) {
		hideProgressDialog();
		showLongToast(e.getMessage());
	}
}
