/*
 * Shows one textbook question and its solution in a WebView under a toolbar. onCreate builds the
 * layout in code, reads questionId from the intent and, when online, asks UserManager for the
 * details under request id GET_QUESTION_DETAILS. The answer arrives in onAPIResponse, which parses
 * the JSON, sets the chapter name as the toolbar title, builds the HTML and loads it, adding the
 * MathJax prefix when the HTML has math markup. When offline, with a failed response or on a parse
 * error, the progress bar stays on screen.
 */
package com.quavodor.school.modules.user.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.quavodor.school.R;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.user.model.manager.UserManager;
import com.quavodor.school.modules.user.model.parser.UserParser;
import com.quavodor.school.modules.user.util.ProfileUtils;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.FileUtils;
import com.quavodor.school.utils.NetworkUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class NcertActivity extends BaseActivity implements
		OnAPIResponseListener {
	private ScrollView sv;
	LinearLayout.LayoutParams paramsSV;
	private WebView wvQuestionDetails;
	private int questionId;
	private LinearLayout llMain, llOuter, llWrapper;
	/**
	 * A page prefix placed before the encoded HTML; the "</div></body></html>" added after it
	 * assumes the prefix leaves a body and a div open.
	 */
	private String mathJx;
	private View actionBarView;
	private ProgressBar progressBar;
	/**
	 * Set in onAPIResponse before setupToolbar reads it for the title.
	 */
	String chapterName;
	@Override
	public void sendInternalPageView() {
		sendInternalTracking(InternalTrackingManager.getInstance()
				.getPageViewTrackingInstance("ncert"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ProfileUtils.removeActivityTitle(this);
		mathJx = FileUtils.getMathJaxFile(this);
		// Holds the toolbar that setupToolbar later finds by R.id.tlbSearch, so it must already be
		// part of the content view at that point.
		actionBarView = getLayoutInflater().inflate(R.layout.e_toolbar, null);
		progressBar = (ProgressBar) getLayoutInflater().inflate(
				R.layout.e_progressbar, null);
		progressBar.setVisibility(View.VISIBLE);
		CommonUtils.setProgressBarColor(this, progressBar);
		int paddingvalue = (int) this.getResources().getDimension(R.dimen.feed_margin_top_5);

		wvQuestionDetails = new WebView(this);
		wvQuestionDetails.setPadding(paddingvalue, paddingvalue, paddingvalue,
				paddingvalue);
		WebSettings wvSettings = wvQuestionDetails.getSettings();
		CommonUtils.setWebViewContentFontSize(wvSettings, this);
		// JavaScript is on so that the MathJax page can render its math.
		wvSettings.setJavaScriptEnabled(true);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

		wvQuestionDetails.setLayoutParams(layoutParams);



		llMain = new LinearLayout(this);
		llMain.setOrientation(LinearLayout.VERTICAL);
		// Stacks the views top to bottom as toolbar, progress bar and question page.
		llMain.addView(actionBarView);
		llMain.addView(progressBar);
		llMain.addView(wvQuestionDetails);
		llMain.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		setContentView(llMain);

		Intent intent = getIntent();
		// The launching intent must carry extras, or getExtras() returns null; a missing
		// questionId reads as 0.
		questionId = intent.getExtras().getInt("questionId");
		if (NetworkUtils.isConnected(this)) {
			UserParser com = new UserParser();
			UserManager um = new UserManager(com, this);
			// The response comes back asynchronously through this activity's onAPIResponse.
			um.getQuestionDetails(questionId, "GET_QUESTION_DETAILS");
		} else {
			Toast.makeText(
					this,
					"No Internet Access! Please check your network settings and try again.",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onAPIResponse(AppData data, String requestId) {
		if (data == null) {
			return;
		}
		if (data.getData() != null && data.isSucceeded()) {
			try {
				JSONObject jSON = new JSONObject(String.valueOf(data.getData()));

				// All four objects are expected. getJSONObject throws for a missing key, and
				// the catch below handles it.
				JSONObject CurrQuestion = jSON.getJSONObject("CurrQuestion");
				JSONObject TextBook = jSON.getJSONObject("TextBook");
				JSONObject CurrQuestionTcMap = jSON.getJSONObject("CurrQuestionTcMap");
				JSONObject Chapter = jSON.getJSONObject("Chapter");
				String questionHtml = CurrQuestion.getString("questionHtml");
				String solutionHtml = CurrQuestion.getString("solutionHtml");
				chapterName = Chapter.getString("chapterName");
				int hasTextbookSolution = TextBook.getInt("hasTextbookSolution");
				String questionNo = CurrQuestionTcMap.getString("questionNo");
				String html = "";
				// Names longer than 18 characters are cut to 15 plus "...", e.g. 20 characters
				// become 18; names of 16 to 18 characters are kept whole.
				if(chapterName.length()>18){
					chapterName = chapterName.substring(0, 15)+"...";
				}
				setupToolbar();
				// The question text is shown only when hasTextbookSolution is not 1; the solution
				// is always shown.
				if(hasTextbookSolution != 1) {
					html = html + "<div>" + "<b>Question</b>" + "</div>" + questionHtml + "<br/>";
				}
				html = html + "<div>"+"<b>Solution to Q. "+questionNo+"</b>"+"</div>" +solutionHtml;
				if (html.contains("<math")) {
					// URLEncoder writes spaces as "+" and real plus signs as "%2B", so replacing
					// "+" restores only the former spaces, and loadData then reads the rest as
					// percent-encoded text.
					String str = URLEncoder.encode(html, "utf-8").replaceAll("\\+", " ");
					str = mathJx + str + "</div></body></html>";
					wvQuestionDetails.loadData(str, "text/html", "UTF-8");
				} else {
					String mimeType = "text/html; charset=UTF-8";
					String encoding = null;
					// With no base URL and no history URL, the charset comes from the MIME type
					// because the encoding is null.
					wvQuestionDetails.loadDataWithBaseURL(null, html, mimeType, encoding, null);
				}

				// The spinner is hidden only after a page has loaded.
				progressBar.setVisibility(View.GONE);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}


	@Override
	public void onAPIParsingException(JSONException exception, String requestId) {

	}

	@Override
	public void onInternalServerError(String errorMessage, String requestId) {

	}

	@Override
	protected void setupToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.tlbSearch);
		// Removes the default start and end insets so that the toolbar spans the full width.
		toolbar.setContentInsetsAbsolute(0, 0);
		setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(chapterName);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The up arrow simply finishes the activity.
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
