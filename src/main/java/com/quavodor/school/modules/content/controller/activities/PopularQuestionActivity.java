/*
 * Shows the popular questions for one chapter through a fragment declared in its layout. initUi
 * inflates the layout, sets up the toolbar with an up arrow and title, copies the subject,
 * textbook and chapter ids from the intent extras, and then asks the fragment to fetch questions
 * for them. The order matters: the fragment exists only once the layout is set, and the ids must
 * be read before they are passed on.
 */
package com.quavodor.school.modules.content.controller.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.quavodor.school.R;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.modules.content.controller.fragments.FragmentAskAndAnswerList;

public class PopularQuestionActivity extends BaseActivity {

	private String mTextbookId;
	private String mSubjectId;
	private String mChapterId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUi();
	}

	@Override
	public void initUi() {
		setContentView(R.layout.content_populer_questions_list);
		setupToolbar();
		getBundleExtras();
		setData();
	}

	@Override
	protected void setupToolbar() {
		Toolbar toolbar = findViewById(R.id.tlbSearch);
		toolbar.setContentInsetsAbsolute(0, 0);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(getResources().getString(R.string.popular_ques_text));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The up arrow closes this screen.
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	private void getBundleExtras() {
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) return;
		// Only the three known keys are copied and any other extras are ignored. A missing key, or
		// a missing bundle, leaves its id null, and that null is passed on to the fragment as is.
		for (String key : bundle.keySet()) {
			switch (key) {
				case "chapter1d":
					mChapterId = bundle.getString("chapter1d");
					break;
				case "subjectId":
					mSubjectId = bundle.getString("subjectId");
					break;
				case "textbookID":
					mTextbookId = bundle.getString("textbookID");
					break;
			}
		}
	}

	private void setData() {
		FragmentAskAndAnswerList fragment = (FragmentAskAndAnswerList) getSupportFragmentManager()
				.findFragmentById(R.id.fragPopulerQuestionList);
		fragment.fetchChapterPopularQuestions(mSubjectId, mTextbookId, mChapterId);
	}

	@Override
	public void sendInternalPageView() {

	}
}
