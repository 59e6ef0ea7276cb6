/*
 * Shows the questions that resemble one the user is about to ask, and lets the user re-ask one of
 * them, ask anyway or finish. The constructor styles the list and reads the launching intent's
 * extras. It then fills the list from the application's cached init data and adds a footer with
 * ask-anywhere and done buttons. Footer clicks and re-ask clicks from the adapter both lead to
 * handleAskAnywayButtonClick. That method either opens the question-select screen or posts the
 * question through AskAnswerManager, with this object receiving the response. The context is cast
 * to Activity and BaseActivity, so it must be an instance of both.
 */
package com.quavodor.school.modules.askandanswer.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.androidquery.AQuery;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.GAConstants;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.askandanswer.controller.AskquestionSelectActivity;
import com.quavodor.school.modules.askandanswer.controller.SimilarQuestionActivity;
import com.quavodor.school.modules.askandanswer.controller.SimilarQuestionListAdapter;
import com.quavodor.school.modules.askandanswer.model.data.AddAsnwerData;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerExpertQuestionData;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerInitData;
import com.quavodor.school.modules.askandanswer.model.manager.AskAnswerManager;
import com.quavodor.school.modules.askandanswer.model.parser.AskAnswerParser;
import com.quavodor.school.utils.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class SimilarQuestionUtils implements View.OnClickListener, SimilarQuestionListAdapter.ReaskListener,
		OnAPIResponseListener {

	private AQuery aQuery;

	private Context context;

	private Dialog loginLoaderWaitDialog;

	/**
	 * String array from the "basicarray" extra. onClick reads indexes 0 to 5 as curriculum, grade,
	 * textbook, subject, chapter and question text, so the array needs at least six entries.
	 */
	private String[] responseAttributes;
	private String mQuesToAsk;
	private ArrayList<Uri> mAskQuesImages;
	/**
	 * Stays 0 unless the "IS_SHOW_FORCEASK" extra is present; any positive value hides the
	 * ask-anywhere footer button.
	 */
	private int showForceASk;

	/**
	 * Files attached to the question, handed unchanged to every askQuestion call; null when the
	 * "images_map" extra is absent.
	 */
	private HashMap<String, File> imagesHashMap;

	public SimilarQuestionUtils(Context context, AQuery aQuery) {
		this.context = context;
		this.aQuery = aQuery;
		this.loginLoaderWaitDialog = CommonUtils.createDialog(context);
		aQuery.id(R.id.similarquestionlist).getListView()
				.setBackgroundColor(Color.TRANSPARENT);
		aQuery.id(R.id.similarquestionlist).getListView()
				.setCacheColorHint(Color.TRANSPARENT);
		aQuery.id(R.id.similarquestionlist).getListView()
				.setFooterDividersEnabled(false);
		// Runs last so the list styling above is already applied; it also loads the list, so
		// callers need no separate setList call.
		getIntentData();
	}

	public void notifyAdapter() {
		AnAUtils.removeFlagedObject(aQuery.id(R.id.similarquestionlist)
				.getListView());
	}

	public void getIntentData() {

		// The extras are dereferenced directly, so the launching intent must carry extras.
		Bundle extras = ((Activity) context).getIntent().getExtras();

		imagesHashMap = (HashMap<String, File>) extras
				.getSerializable("images_map");
		responseAttributes = extras.getStringArray("basicarray");

		if (extras.containsKey("Askquestion")) {
			mQuesToAsk = extras.getString("Askquestion");
		}

		if (extras.containsKey("ask_ques_images")) {
			mAskQuesImages = extras
					.getParcelableArrayList("ask_ques_images");
		}

		if (extras.containsKey("IS_SHOW_FORCEASK")) {
			showForceASk = extras.getInt("IS_SHOW_FORCEASK");
		}
		// The list comes from application-wide init data rather than the intent, so whatever data
		// was stored there last is what gets shown.
		setList(QuavodorApplication.getInstance().getAskandAnswerInitData());
	}

	public void setList(AskandAnswerInitData askandAnswersList) {

		ListView listView = aQuery.id(R.id.similarquestionlist).getListView();
		// With no data the method toasts and returns before adding the adapter and footer, so the
		// footer buttons never appear.
		if (askandAnswersList == null) {
			CommonUtils.showToast(context, context.getResources().getString(
					R.string.NO_RESULT_FOUND));
			return;
		}
		SimilarQuestionListAdapter listAdapter = new SimilarQuestionListAdapter(
				context, R.layout.askandanswer_rowitem, askandAnswersList,
				listView, this);

		// The footer is added before setAdapter because older Android versions require footers to
		// be added before the adapter is set.
		addListFooterView(listView);
		listView.setAdapter(listAdapter);

	}

	public void addListFooterView(ListView listView) {

		View footerView = CommonUtils.getLayoutInflater(context).inflate(
				R.layout.similarquestions_footer_item, null);

		// Only the ask-anywhere button is hidden; done stays visible.
		if (showForceASk > 0) {
			footerView.findViewById(R.id.similarquestion_askanywhere)
					.setVisibility(View.GONE);
		}
		// Passing false makes the footer row non-selectable, so taps reach only its buttons.
		listView.addFooterView(footerView, null, false);
		clickFooterViewButtons(footerView);
	}

	public void clickFooterViewButtons(View footerView) {
		View footer = footerView.findViewById(R.id.footerBackId);
		footer.setBackgroundColor(Color.TRANSPARENT);

		footerView.findViewById(R.id.similarquestion_askanywhere)
				.setOnClickListener(this);
		footerView.findViewById(R.id.similarquestion_done).setOnClickListener(
				this);

	}

	/**
	 * Opens the question-select screen with question id "0", no repeat and subject 0, carrying
	 * over the question text and images. The current screen is finished only when it is a
	 * SimilarQuestionActivity.
	 */
	private void navigateToAskquestionSelectActivity() {
		Intent intent = new Intent(context, AskquestionSelectActivity.class);
		intent.putExtra("questionId", "0");
		intent.putExtra("isrepeat", false);
		intent.putExtra("subjectId", 0);
		intent.putExtra("chapter1d", 0);
		intent.putExtra("Askquestion", mQuesToAsk);
		intent.putExtra("Askquestion", mQuesToAsk);
		intent.putExtra("navigation_from", "SIMILAR_QUESTIONS");
		intent.putParcelableArrayListExtra("ask_ques_images",
				mAskQuesImages);
		((BaseActivity) context).openActivity(intent);
		if (context instanceof SimilarQuestionActivity) {
			((SimilarQuestionActivity) context).finish();
		}
	}

	public void handleAskAnywayButtonClick(String questionId,
			String questionAsked, boolean isRepeat, String askOrForceAsk,
			String curriculumID, String gradeId, String subjectId,
			String chapter, String textBookId, boolean isForceAsk) {

		// A null id counts as 0; a non-numeric id makes parseInt throw NumberFormatException. For
		// example, "0" from onClick gives 0 and takes the navigation branch, while an adapter id
		// such as "42" gives 42 and is posted.
		int selectedExpertId = (questionId != null) ? Integer
				.parseInt(questionId) : 0;

		if (selectedExpertId == 0) {
			navigateToAskquestionSelectActivity();
		} else {

			// The dialog is shown only if it is not already showing, so repeated clicks do not
			// stack dialogs.
			if (loginLoaderWaitDialog != null
					&& !loginLoaderWaitDialog.isShowing()) {
				loginLoaderWaitDialog.show();
			}

			AskAnswerParser askAnswerParser = new AskAnswerParser(
					AnAUtils.convertStringToInt(curriculumID),
					AnAUtils.convertStringToInt(gradeId),
					AnAUtils.convertStringToInt(textBookId), selectedExpertId,
					AnAUtils.convertStringToInt(subjectId),
					AnAUtils.convertStringToInt(chapter), questionAsked,
					isRepeat, askOrForceAsk);
			AskAnswerManager askAnswerManager = new AskAnswerManager(
					askAnswerParser, this);
			// This tag must equal the one checked in onAPIResponse, or the response is ignored.
			askAnswerManager.askQuestion(
					"ASKANSWER_SIMILER_QUESTIONS_TAG",
					AnAUtils.convertStringToInt(curriculumID),
					AnAUtils.convertStringToInt(gradeId),
					AnAUtils.convertStringToInt(textBookId), selectedExpertId,
					AnAUtils.convertStringToInt(subjectId),
					AnAUtils.convertStringToInt(chapter), questionAsked,
					isRepeat, askOrForceAsk, imagesHashMap,isForceAsk);
		}
	}

	/**
	 * Ask-anywhere passes id "0", so it always takes the navigation branch, and its "forceAsk" and
	 * attribute values never reach the network. Done sends the AnAUtils broadcast and closes the
	 * screen.
	 */
	@Override
	public void onClick(View view) {

		if (view.getId() == R.id.similarquestion_askanywhere) {

			AnAUtils.setGAEvent(GAConstants.CATEGORY_ANA_ASk_QUESTION,
					GAConstants.ACTION_ANA_SIMILAR_QUESTION_FOUND,
					GAConstants.LABEL_ANA_ASK_ANYWAY, context);

			handleAskAnywayButtonClick("0",
					responseAttributes[5], false, "forceAsk",
					responseAttributes[0], responseAttributes[1],
					responseAttributes[3], responseAttributes[4],
					responseAttributes[2], false);

		} else if (view.getId() == R.id.similarquestion_done) {

			AnAUtils.setGAEvent(GAConstants.CATEGORY_ANA_ASk_QUESTION,
					GAConstants.ACTION_ANA_SIMILAR_QUESTION_FOUND,
					GAConstants.LABEL_ANA_DONE, context);
			
			AnAUtils.sendBroadCast(context);
			((Activity) context).finish();
		}

	}

	/**
	 * The dialog is dismissed first. Only a non-null message leads to the toast, both broadcasts
	 * and finish; with a null message the screen stays open.
	 */
	private void success(String message, AskandAnswerInitData askandAnswerInitData,String[] responseXmlIndex) {
		if (loginLoaderWaitDialog != null && loginLoaderWaitDialog.isShowing()) {
			loginLoaderWaitDialog.dismiss();
		}

		MLog.e("DEBUG123-SimilarQuestionUtils", "in message" + message);

		if (message != null) {
			CommonUtils.showToast(context, message);
			Activity activity = (Activity) context;
			AnAUtils.sendBroadCast(context);
			sendBroadcast(activity,responseXmlIndex);
			activity.finish();
		}
	}

	private void sendBroadcast(Activity activity,String []responseXmlIndex) {

		// putExtras merges this bundle after "questionId" is set, so a "questionId" key in the
		// bundle replaces "1".
		Bundle bundle = AnAUtils.getBundle(responseXmlIndex);
		bundle.putString("ask", "askvalue");
		Intent intent = new Intent();
		intent.putExtra("questionId", "1");
		intent.putExtras(bundle);

		intent.setAction("question_posted");
		intent.putExtra("message", "question_posted");
		// A local broadcast reaches only receivers registered in this app process for action
		// "question_posted".
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	private void failure(String message) {

		if (loginLoaderWaitDialog != null && loginLoaderWaitDialog.isShowing()) {
			loginLoaderWaitDialog.dismiss();
		}

		// The message is null when onAPIResponse received no data.
		CommonUtils.showToast(context, message);
	}

	@Override
	public void reaskClick(String questionId, String questionAsked,
			AskandAnswerExpertQuestionData askandAnswerExpertQuestionData) {

		AnAUtils.setGAEvent(GAConstants.CATEGORY_ANA_ASk_QUESTION,
				GAConstants.ACTION_ANA_SIMILAR_QUESTION_FOUND,
				GAConstants.LABEL_ANA_REASK, context);
		// Re-asking sets isRepeat and isForceAsk to true with mode "ask". Subject, chapter and
		// textbook are passed in the order the parameters expect, which differs from the getter
		// order of curriculum and grade.
		handleAskAnywayButtonClick(questionId, questionAsked, true,
				"ask",
				askandAnswerExpertQuestionData.getCurriculumId(),
				askandAnswerExpertQuestionData.getGradeId(),
				askandAnswerExpertQuestionData.getSubjectId(),
				askandAnswerExpertQuestionData.getChapterId(),
				askandAnswerExpertQuestionData.getTextbookId(), true);
	}

	@Override
	public void onAPIResponse(AppData appData, String tag) {

		// Other tags are ignored. Data under this tag is cast to AddAsnwerData, so only that type
		// may arrive with it.
		if (tag.equals("ASKANSWER_SIMILER_QUESTIONS_TAG")) {

			if ((appData != null)
					&& (((AddAsnwerData) appData).isStatus() == true)) {

				success(((AddAsnwerData) appData).getMessage(),
						((AddAsnwerData) appData).getAskandAnswerInitData(),((AddAsnwerData) appData).getResponseArray());

			} else {

				failure(appData != null ? ((AddAsnwerData) appData).getMessage() : null);

			}

		}

	}

	@Override
	public void onInternalServerError(String message, String tag) {

		if (loginLoaderWaitDialog != null && loginLoaderWaitDialog.isShowing()) {
			loginLoaderWaitDialog.dismiss();
		}
		// Any server error ends the wait and shows the server's message as a toast.
		CommonUtils.showToast(context, message);

	}

	@Override
	public void onAPIParsingException(JSONException e, String tag) {

		if (loginLoaderWaitDialog != null && loginLoaderWaitDialog.isShowing()) {
			loginLoaderWaitDialog.dismiss();
		}
		CommonUtils.showToast(context, e.getMessage());

	}
}
