/*
 * Composes a question or an answer, with at most one picture, and sends it to the server. onCreate
 * reads the launch extras once and sets up one of two modes. The camera and gallery results are
 * copied into a cache file held in attachedImage. post() checks the input, turns the text into
 * HTML and sends it: an answer goes through AskAnswerManager, and a question goes through
 * askQuestion and AnAManager. onAPIResponse routes each reply by its tag. When a question's reply
 * carries similar questions, the compose area is replaced by that list, and onAskAnyWay sends the
 * same postedHtml and subjectChapter again.
 */
package com.quavodor.school.modules.ana.controller.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.quavodor.school.application.widgets.FeedImageView;
import com.quavodor.school.modules.ana.controller.adapters.AnASimilarQuestionsAdapter;
import com.quavodor.school.modules.ana.controller.fragments.QuestionBottomSheetFragment;
import com.quavodor.school.modules.ana.model.AnaSource;
import com.quavodor.school.modules.ana.model.data.AnAFilterData;
import com.quavodor.school.modules.ana.model.manager.AnAManager;
import com.quavodor.school.modules.askandanswer.model.data.AddAsnwerData;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerExpertQuestionList;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerInitData;
import com.quavodor.school.modules.askandanswer.model.manager.AskAnswerManager;
import com.quavodor.school.modules.askandanswer.model.parser.AskAnswerParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * Posts a question or, with "is_answer", an answer to "questionId_addanswer", each with one
 * optional picture. A question needs its subject and chapter (AnaSubjectChapterActivity); if the
 * server finds similar questions they are listed, and the user may ask anyway. An answer returns
 * RESULT_OK with the card's "position" and the "questionId".
 */
public class AnAPostActivity extends BaseActivity implements OnAPIResponseListener,
		AnASimilarQuestionsAdapter.AskAnywayCallBack {

	/**
	 * The three request codes tell onActivityResult which screen is returning, so they must stay
	 * distinct.
	 */
	private static final int REQUEST_CAMERA = 3001;
	private static final int REQUEST_GALLERY = 3002;
	private static final int REQUEST_SUBJECT_CHAPTER = 3003;

	private boolean isAnswer;
	private String questionId;
	/**
	 * This is -1 when the launcher gave no "position". It is only handed back in the answer's
	 * result so the caller can find its card.
	 */
	private int position;
	/**
	 * Where the question comes from: AnaSource.ASK, or SEARCH when it was a search's keyword.
	 */
	private String referer = AnaSource.ASK;
	/**
	 * This stays null until AnaSubjectChapterActivity returns. post() will not ask a question
	 * while it is null or while its subject or chapter id is 0.
	 */
	private AnAFilterData subjectChapter;
	/**
	 * A JPEG copy in the app's cache directory, or null for no picture. getImages sends it under
	 * the key "image".
	 */
	private File attachedImage;
	/**
	 * Set by post() and reused as is by askQuestion, including when the user asks anyway after
	 * seeing similar questions.
	 */
	private String postedHtml;

	private EditText etPost;
	private ImageView ivPostImage;
	private View ivPostRemoveImage;
	private TextView tvSubjectChapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ana_post);
		// An empty Bundle makes every read below return its default when the activity is started
		// with no extras.
		Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
		isAnswer = extras.getBoolean("is_answer", false);
		questionId = extras.getString("questionId_addanswer");
		position = extras.getInt("position", -1);
		// Only a non-null "referer" replaces the AnaSource.ASK default.
		if (extras.getString("referer") != null) {
			referer = extras.getString("referer");
		}

		setupToolbar();
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(isAnswer ? "Write Answer" : "Ask a Question");
		}
		etPost = (EditText) findViewById(R.id.etPost);
		ivPostImage = (ImageView) findViewById(R.id.ivPostImage);
		ivPostRemoveImage = findViewById(R.id.ivPostRemoveImage);
		tvSubjectChapter = (TextView) findViewById(R.id.tvPostSubjectChapter);

		// Answer mode hides the subject picker and shows the question being answered. Question
		// mode hides that question block instead.
		if (isAnswer) {
			etPost.setHint("Write your answer");
			tvSubjectChapter.setVisibility(View.GONE);
			showQuestionToAnswer(extras.getString("question_data"), extras.getString("ques_img_uri"));
		} else {
			etPost.setHint("Type your question");
			findViewById(R.id.llPostQuestion).setVisibility(View.GONE);
			if (extras.getString("Askquestion") != null) {
				etPost.setText(extras.getString("Askquestion"));
				// A prefilled question, such as a search keyword, gets the cursor placed after its
				// last character.
				etPost.setSelection(etPost.getText().length());
			}
			tvSubjectChapter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openActivityForResult(AnaSubjectChapterActivity.class, null, REQUEST_SUBJECT_CHAPTER);
				}
			});
		}

		findViewById(R.id.btnPostCamera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startForImage(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
			}
		});
		findViewById(R.id.btnPostGallery).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startForImage(Intent.createChooser(intent, "Choose a picture"), REQUEST_GALLERY);
			}
		});
		ivPostRemoveImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAttachedImage(null, null);
			}
		});
		findViewById(R.id.btnPost).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				post();
			}
		});
		// Checking savedInstanceState means the camera opens by itself only on first creation, not
		// again when the activity is recreated.
		if (savedInstanceState == null && isAnswer && extras.getBoolean("openCamera", false)) {
			startForImage(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
		}
	}

	/**
	 * A null question leaves the text empty, and tapping it then opens nothing.
	 */
	private void showQuestionToAnswer(final String question, String questionImageUrl) {
		TextView tvQuestion = (TextView) findViewById(R.id.tvPostQuestion);
		tvQuestion.setText(question != null ? Utils.makeFirstCharCapital(question.trim()) : "");
		// The full question opens in a sheet.
		tvQuestion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (question != null) {
					QuestionBottomSheetFragment.newInstance(question).show(getSupportFragmentManager(), "question");
				}
			}
		});
		FeedImageView ivQuestion = (FeedImageView) findViewById(R.id.ivPostQuestionImage);
		// The image row shows only when a URL was passed. Otherwise the view is hidden.
		if (questionImageUrl != null) {
			ivQuestion.setVisibility(View.VISIBLE);
			ivQuestion.setImageUrl(questionImageUrl, QuavodorApplication.getInstance().getImageLoader());
		} else {
			ivQuestion.setVisibility(View.GONE);
		}
	}

	/**
	 * When no installed app handles the intent, the user gets a toast instead of a crash.
	 */
	private void startForImage(Intent intent, int requestCode) {
		try {
			startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			showLongToast("No app found to get a picture");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or a result with no data changes nothing, so a picture already attached
		// stays attached.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == REQUEST_SUBJECT_CHAPTER) {
			subjectChapter = data.getParcelableExtra("anAFilterData");
			if (subjectChapter != null) {
				// The label changes only when a choice actually came back.
				tvSubjectChapter.setText("Subject and chapter chosen");
			}
		} else if (requestCode == REQUEST_CAMERA && data.getExtras() != null) {
			// Without EXTRA_OUTPUT, ACTION_IMAGE_CAPTURE returns a small Bitmap in the "data"
			// extra. It is saved here as a JPEG at quality 90.
			Bitmap photo = (Bitmap) data.getExtras().get("data");
			if (photo != null) {
				File file = newImageFile();
				try (OutputStream out = new FileOutputStream(file)) {
					photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
					// The picture is attached inside the try, so a failed write leaves the earlier
					// picture in place.
					showAttachedImage(file, photo);
				} catch (IOException e) {
					showLongToast("Could not save the picture");
				}
			}
		} else if (requestCode == REQUEST_GALLERY && data.getData() != null) {
			// The gallery gives a content URI. It is copied in 8 KB chunks into a cache file so
			// the upload has a File to send.
			File file = newImageFile();
			try (InputStream in = getContentResolver().openInputStream(data.getData());
					OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			} catch (IOException | NullPointerException e) {
				showLongToast("Could not read the picture");
				// Returning here keeps a partly written file from being attached.
				return;
			}
			// If the copied bytes are not an image, decodeFile gives null. The preview is then
			// blank, but the file is still attached.
			showAttachedImage(file, BitmapFactory.decodeFile(file.getPath()));
		}
	}

	private File newImageFile() {
		// The millisecond timestamp gives each capture its own file name.
		return new File(getCacheDir(), "ana_post_" + System.currentTimeMillis() + ".jpg");
	}

	/**
	 * A null file removes the picture.
	 */
	private void showAttachedImage(File file, Bitmap preview) {
		// Both the preview and the remove button follow the file, not the bitmap.
		attachedImage = file;
		ivPostImage.setImageBitmap(preview);
		ivPostImage.setVisibility(file != null ? View.VISIBLE : View.GONE);
		ivPostRemoveImage.setVisibility(file != null ? View.VISIBLE : View.GONE);
	}

	/**
	 * The map is empty when no picture is attached.
	 */
	private HashMap<String, File> getImages() {
		HashMap<String, File> images = new HashMap<String, File>();
		if (attachedImage != null) {
			images.put("image", attachedImage);
		}
		return images;
	}

	private void post() {
		// The text is trimmed first. Either some text or a picture is enough to post.
		String text = etPost.getText().toString().trim();
		if (text.isEmpty() && attachedImage == null) {
			showLongToast(isAnswer ? "Please write your answer" : "Please type your question");
			return;
		}
		// HTML-escape the text, then turn newlines into breaks. For example, "a<b" followed by a
		// newline and "c" becomes "a&lt;b<br/>c".
		postedHtml = TextUtils.htmlEncode(text).replace("\n", "<br/>");
		if (isAnswer) {
			// A missing or non-numeric question id parses to 0, and the answer is refused.
			int id = Utils.parseInt(questionId, 0);
			if (id == 0) {
				showLongToast("This question cannot be answered");
				return;
			}
			// The dialog is hidden again by onAPIResponse, onInternalServerError or
			// onAPIParsingException.
			showProgressDialog(this);
			new AskAnswerManager(new AskAnswerParser(), this).addUserAnswer("ASKANSWER_ADD_USER_ANSWER_TAG", id, postedHtml, getImages());
		} else if (subjectChapter == null || subjectChapter.getSelectedSubjectId() == 0 || subjectChapter.getSelectedChapterId() == 0) {
			showLongToast("Please choose the subject and chapter of your question");
			openActivityForResult(AnaSubjectChapterActivity.class, null, REQUEST_SUBJECT_CHAPTER);
		} else {
			askQuestion(referer);
		}
	}

	/**
	 * source is the referer on the first ask and AnaSource.SIMILAR_QUESTION when asking anyway.
	 */
	private void askQuestion(String source) {
		// Board and grade come from the signed-in user. Subject, textbook and chapter come from
		// the picker's choice.
		int boardId = QuavodorApplication.getInstance().getLoggedInUserBoardId();
		int gradeId = QuavodorApplication.getInstance().getLoggedInUserGradeId();
		int subjectId = subjectChapter.getSelectedSubjectId();
		int textbookId = subjectChapter.getSelectedTextBookId();
		int chapterId = subjectChapter.getSelectedChapterId();
		showProgressDialog(this);
		AskAnswerParser parser = new AskAnswerParser(boardId, gradeId, textbookId, 0, subjectId, chapterId,
				postedHtml, false, source);
		// The same values go to both the parser and the request.
		new AnAManager(parser, this).askQuestion("ANA_ASK_QUESTION", postedHtml, getImages(), boardId, gradeId,
				subjectId, textbookId, chapterId, source);
	}

	@Override
	public void onAPIResponse(AppData appData, String tag) {
		hideProgressDialog();
		// Both the tag and the reply type must match. Any other reply goes to handleCommonErrors.
		if ("ANA_ASK_QUESTION".equals(tag) && appData instanceof AddAsnwerData) {
			onQuestionPosted((AddAsnwerData) appData);
		} else if ("ASKANSWER_ADD_USER_ANSWER_TAG".equals(tag) && appData instanceof AskandAnswerInitData) {
			AskandAnswerInitData data = (AskandAnswerInitData) appData;
			showLongToast(data.getMessage());
			// Only a successful answer closes the screen with RESULT_OK. A failure shows the
			// server's message and keeps the draft.
			if (data.isStatus()) {
				Intent result = new Intent();
				result.putExtra("position", position);
				// The question id is sent as an int, or -1 when it does not parse.
				result.putExtra("questionId", Utils.parseInt(questionId, -1));
				setResult(RESULT_OK, result);
				finish();
			}
		} else {
			handleCommonErrors(appData);
		}
	}

	private void onQuestionPosted(AddAsnwerData data) {
		// There are three outcomes: a failure, a message meaning the question was posted, or no
		// message together with a list of similar questions.
		if (!data.isStatus()) {
			showLongToast(data.getMessage());
			return;
		}
		if (data.getMessage() != null) {
			showLongToast(data.getMessage());
			setResult(RESULT_OK);
			finish();
			return;
		}
		AskandAnswerInitData similar = data.getAskandAnswerInitData();
		// With neither a message nor any similar questions, a generic error is shown and the
		// compose area stays open for a retry.
		if (similar == null || similar.getQuestionList().isEmpty()) {
			showLongToast("Sorry! Something went wrong. Please try again later.");
			return;
		}
		// The server found similar questions: they are shown before the question is asked anyway.
		List<AskandAnswerExpertQuestionList> questions = new ArrayList<AskandAnswerExpertQuestionList>();
		// Null entries are dropped before the list reaches the adapter.
		for (AskandAnswerExpertQuestionList question : similar.getQuestionList()) {
			if (question != null) {
				questions.add(question);
			}
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle("Similar questions found");
		}
		// After this, the only ways forward are the adapter's callbacks, onAskAnyWay and onDone.
		findViewById(R.id.llCompose).setVisibility(View.GONE);
		RecyclerView rvSimilar = (RecyclerView) findViewById(R.id.rvSimilarQuestions);
		rvSimilar.setVisibility(View.VISIBLE);
		rvSimilar.setLayoutManager(new LinearLayoutManager(this));
		AnASimilarQuestionsAdapter adapter = new AnASimilarQuestionsAdapter(this, questions, false, this);
		adapter.setAnAInitData(similar);
		rvSimilar.setAdapter(adapter);
	}

	@Override
	public void onAskAnyWay() {
		// This sends the first attempt's text and choice again. The reply goes back through
		// onQuestionPosted.
		askQuestion(AnaSource.SIMILAR_QUESTION);
	}

	@Override
	public void onDone() {
		// The screen closes without a result, so the caller gets RESULT_CANCELED.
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

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The Up arrow also closes the screen without setting a result.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void sendInternalPageView() {
		// The page view is named after the mode, answer or ask.
		sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance(isAnswer ? "ana_answer" : "ana_ask"));
	}
}
