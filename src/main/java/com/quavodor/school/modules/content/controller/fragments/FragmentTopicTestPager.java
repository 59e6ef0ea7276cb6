package com.quavodor.school.modules.content.controller.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quavodor.school.R;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.content.controller.activities.TopicTestActivity;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.FileUtils;

/**
 * One page of a topic test. It shows question mPageNumber of the host TopicTestActivity's current
 * lesson and lets the user pick a single option. The host must be TopicTestActivity, since every
 * lookup casts to it.
 */
public class FragmentTopicTestPager extends Fragment {
	
	/**
	 * The argument key for the page number this fragment represents.
	 */
	public static final String ARG_PAGE = "page";
	/**
	 * The fragment's page number, which is set to the argument value for {@link #ARG_PAGE}.
	 */
	private int mPageNumber;
	String mathJx;
	/**
	 * Factory method for this fragment class.
	 * Constructor that takes the page number as an argument, 
	 * so you can initialize your fragments with any arguments you need,
	 * then have the adapter or ViewPager get the Fragment.
	 * @param page page number to be opened in this fragment
	 * @return a new fragment for the given page
	 */
	public static FragmentTopicTestPager create(int page) {
		FragmentTopicTestPager f = new FragmentTopicTestPager();

		// Supply index input as an argument.
		Bundle args = new Bundle();
		args.putInt(ARG_PAGE, page);
		f.setArguments(args);

		return f;
	}

	/**
	 * This fragment's constructor, 
	 * which should always be public and have no arguments.
	 */
	public FragmentTopicTestPager() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments exist only when the fragment is built through create(). With the bare
		// constructor this line throws.
		mPageNumber = getArguments().getInt(ARG_PAGE);
	}
	LinearLayout options_container;
	/**
	 * This method will be invoked when the fragment will be
	 * displayed to user.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		/*
		 * Inflate the layout containing a title and body text.
		 */
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.f_topic_test, container, false);
		mathJx = FileUtils.getMathJaxFile(getActivity());

		/*
		 * Display the question
		 */
		WebView question = (WebView) rootView.findViewById(R.id.question);
		CommonUtils.setWebViewContentFontSize(question.getSettings(),getActivity());
		// Caching is off so every page renders its own HTML. JavaScript is enabled so the script
		// in the mathJx prefix can run.
		question.clearCache(true);
		question.getSettings().setJavaScriptEnabled(true);
		question.getSettings().setDefaultTextEncodingName("utf-8");
		question.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		question.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		options_container = (LinearLayout) rootView.findViewById(R.id.options_container);
		String questionHtml = ((TopicTestActivity) getActivity()).currentLesson.getFlashTestQuestions().get(mPageNumber).getQuestionHtml();
		// The question is wrapped in a paragraph only when it has none of its own.
		if (!questionHtml.contains("<p>")) {
			questionHtml = "<p>" + questionHtml + "</p>";
		}
		// Page numbers are zero-based and the label is one-based. For example, page 2 becomes
		// "Q3<p>…</p>".
		String html = "Q" + (this.mPageNumber+1) + questionHtml;
		// render math tags of mathJax only when required.
		if (questionHtml.contains("<math")) {
			// The MathJax prefix is only added when the HTML has math tags. The appended closing
			// tags pair with the markup that the prefix opens.
			question.loadDataWithBaseURL(null, mathJx+html+"</div></body></html>", "text/html","UTF-8", null);
		}else{
			question.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
		}
		createoptions(options_container);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Returns the page number represented by this fragment object.
	 */
	public int getPageNumber() {
		return mPageNumber;
	}

	/** This function create options from a questiom ( this.mPageNumber is the question
	 * to have a , b , c, d options) and add those options to a 
	 * LinearLayout
	 * 
	 * @param optionsContainer_ layout the options are added to
	 */
	public void createoptions(final LinearLayout optionsContainer_) {
		// Splitting on commas gives five labels, spaces kept. A question must therefore have at
		// most five options.
		String optionLabels = " (A)  , (B)  , (C)  , (D)  , (E)  ";
		int idx =0;
		String[] optionIndexes = optionLabels.split(",");

		for (idx = 0; idx < ((TopicTestActivity) getActivity()).currentLesson.getFlashTestQuestions().get(mPageNumber).getOptionsHtml().size(); idx++) {

			// Add Check Box Options to options_container
			LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
			// The row is inflated without a parent and attached to the container below.
			LinearLayout optionView = (LinearLayout)layoutInflater.inflate(R.layout.f_topic_test_options, null);
			optionView.setClickable(true);
			optionView.setFocusable(true);
			TextView optionIndex = (TextView)optionView.findViewById(R.id.option_text);
			optionIndex.setText(optionIndexes[idx]);


			//Adding radio button to the layout
			RadioButton button = (RadioButton) optionView.findViewById(R.id.button);
			// The radio button takes no clicks or focus of its own, so taps reach the row and only
			// the listeners decide its checked state.
			button.setFocusable(false);
			button.setClickable(false);
			button.setButtonDrawable(R.drawable.custom_radio_button);


			// Make webview load the option content
			final WebView optionContent = (WebView)optionView.findViewById(R.id.edit_text);
			CommonUtils.setWebViewContentFontSize(optionContent.getSettings(),getActivity());
			optionContent.clearCache(true);
			optionContent.getSettings().setJavaScriptEnabled(true);
			optionContent.getSettings().setDefaultTextEncodingName("utf-8");
			optionContent.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
			optionContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			optionContent.setClickable(false);
			final int option_list_position = idx;
			//Loading option content to webview
			
			String option_html = ((TopicTestActivity) getActivity()).currentLesson.getFlashTestQuestions().get(mPageNumber).getOptionsHtml().get(option_list_position);
			if (option_html.contains("<math")) {
				optionContent.loadDataWithBaseURL(null,mathJx +option_html+"</div></body></html>", "text/html","UTF-8", null);
			}else{
				optionContent.loadDataWithBaseURL(null,option_html, "text/html","UTF-8", null);
			}
			optionsContainer_.addView(optionView);
			// This must run after addView. Both calls find the row with getChildAt(idx), which
			// matches the option index only while the container holds nothing but these rows, in
			// order.
			showPreviousSelection(optionsContainer_,idx);
			performClick(optionsContainer_,option_list_position,optionContent);
		}
	}
		/**
		 * Attaches the same selection logic to the row and to its WebView, because the WebView
		 * receives touches on its own area. A selection checks this option, unchecks the others,
		 * stores the choice on the question, marks it attempted and not skipped, and hands the
		 * list back to the activity. Each row's radio button is expected at child index 1.
		 */
		private void performClick(final LinearLayout options_container,final int option_list_position, WebView optionContent){
			options_container.getChildAt(option_list_position).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					 MLog.e("DEBUG123-", "option_position"+option_list_position);
					 for(int i=0;i<options_container.getChildCount();i++){
						 if( option_list_position != i){
						 ((RadioButton)((LinearLayout) options_container.getChildAt(i)).getChildAt(1)).setChecked(false);
						 }
					 }
					 ((RadioButton)((LinearLayout)v).getChildAt(1)).setChecked(true);
					((TopicTestActivity) getActivity()).currentLesson.getFlashTestQuestions().get(mPageNumber).setChoosenOption(option_list_position);
					 MLog.e("mPageNumber", ""+mPageNumber);
						((TopicTestActivity) getActivity()).questions_list.get(mPageNumber).setAttempted(true);
						((TopicTestActivity) getActivity()).questions_list.get(mPageNumber).setSkipped(false);
						((TopicTestActivity) getActivity()).setQuestionList(((TopicTestActivity) getActivity()).questions_list);
				}
			});
			optionContent.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					// Acts only when the finger lifts, so one gesture selects at most once.
					if (event.getAction() == MotionEvent.ACTION_UP) { 
						 MLog.e("DEBUG123-", "option_position"+option_list_position);
						 for(int i=0;i<options_container.getChildCount();i++){
							 if( option_list_position != i){
							 ((RadioButton)((LinearLayout) options_container.getChildAt(i)).getChildAt(1)).setChecked(false);
							 }
						 }
						 ((RadioButton)((LinearLayout) options_container.getChildAt(option_list_position)).getChildAt(1)).setChecked(true);
					 ((TopicTestActivity) getActivity()).currentLesson.getFlashTestQuestions().get(mPageNumber).setChoosenOption(option_list_position);
						MLog.e("mPageNumber", ""+mPageNumber);
					((TopicTestActivity) getActivity()).questions_list.get(mPageNumber).setAttempted(true);
					((TopicTestActivity) getActivity()).questions_list.get(mPageNumber).setSkipped(false);
					((TopicTestActivity) getActivity()).setQuestionList(((TopicTestActivity) getActivity()).questions_list);
					}
					// Returning false lets the WebView still handle the touch itself.
					return false;
				}
			});
	}
		/**
		 * Re-checks the option already stored on the question when the page is rebuilt. A value of
		 * -1 means nothing was chosen.
		 */
		private void showPreviousSelection(LinearLayout optionsContainer_, int idx){
			int choosenOption = ((TopicTestActivity) getActivity()).currentLesson.getFlashTestQuestions().get(mPageNumber).getChoosenOption();
			if(choosenOption!=-1){
				if(idx==choosenOption){
						((RadioButton)((LinearLayout) optionsContainer_.getChildAt(idx)).getChildAt(1)).setChecked(true);
				}
			}
		}
}
