/*
 * Pages through a list of textbook questions in a ViewPager, rendering each solution's HTML in a
 * WebView under a question-number heading, and sends a tracking event for each page it builds.
 * instantiateItem inflates the page, loads the HTML, adds the page to the container and returns
 * the page view as its key, which isViewFromObject compares by identity. getItemPosition always
 * returns POSITION_NONE, so after setQuestionList and notifyDataSetChanged the pager rebuilds
 * every page from the new list.
 */
package com.quavodor.school.modules.content.controller.adapters;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.quavodor.school.R;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.analytics.mnAnalytics.data.TrackingData;
import com.quavodor.school.modules.content.controller.activities.TextBookSolutionActivity;
import com.quavodor.school.modules.content.model.data.NcertQuestion;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.FileUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class TextbooksolutionPagerAdapter extends PagerAdapter{

	protected static final String TAG = "DEBUG123-TextbooksolutionPagerAdapter";
	
	List<NcertQuestion> list;
	/**
	 * ctx is the application context, used to inflate pages and apply font settings; mContext is
	 * the activity passed in, used to read ids for tracking.
	 */
	private Context mContext, ctx;
    /**
     * This field and webview are overwritten by every instantiateItem, so they hold the views of
     * the most recently built page, which need not be the visible one.
     */
    private TextView mQuestionNo;
	private WebView webview;
	private String mathJx;
	private Dialog loginLoaderWaitDialog;

	public TextbooksolutionPagerAdapter(Context ctxActivity, List<NcertQuestion> list2) {
		this.ctx = ctxActivity.getApplicationContext(); 
		this.mContext = ctxActivity;
		list = list2;
        mathJx = FileUtils.getMathJaxFile(ctxActivity);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public float getPageWidth(int position) {

		return 1f;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {

		return view == object;
	}

	public void setQuestionList(List<NcertQuestion> listItems) {

		list = listItems;
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@SuppressLint({ "SetJavaScriptEnabled", "DefaultLocale" })
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LayoutInflater inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mainview = inflater.inflate(R.layout.e_ncertquestion, null);

		mainview.setTag("mainview"+position);
		webview = (WebView) mainview.findViewById(R.id.e_ncertquestionweb);
		CommonUtils.setWebViewContentFontSize(webview.getSettings(),ctx);
        webview.getSettings().setJavaScriptEnabled(true);

		webview.setTag("view" + position);
		mQuestionNo = (TextView) mainview.findViewById(R.id.e_ncertquestion_txt);
		mQuestionNo.setTag("text" + position);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (list.get(position).getSolutionsHtml().contains("<math")) {
				// Math pages get the MathJax prefix before the solution HTML and closing div, body
				// and html tags after it; plain pages load the HTML unchanged.
				String mathHtml = mathJx + list.get(position).getSolutionsHtml() + "</div></body></html>";
				webview.loadDataWithBaseURL(null, mathHtml,
						"text/html", "UTF-8", null);
			} else {
				webview.loadDataWithBaseURL(null, list.get(position).getSolutionsHtml(),
						"text/html", "UTF-8", null);
			}
		} else {
			try {
				// Older platforms receive the URL-encoded HTML through loadData. An encoding
				// failure only prints the stack trace and leaves the WebView without content.
				webview.loadData(
						URLEncoder.encode(list.get(position).getSolutionsHtml(),
								"utf-8"), "text/html; charset=UTF-8", null);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
        // Returning true consumes long presses, so the WebView's own long-press handling does not
        // run.
        webview.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
		mQuestionNo.setText("Solution to Q."
				+ list.get(position).getQuesNo());
		container.addView(mainview);

		// Analytics Module
		TrackingData trackingData
				= InternalTrackingManager.getInstance().getOTypeSpecificTrackingInstance("TEXTBOOK_SOLUTION");

		// Subject, textbook, chapter and page ids are added only when the pager is hosted by
		// TextBookSolutionActivity; the question id and number are always set.
		if(mContext != null && mContext instanceof TextBookSolutionActivity) {
			TextBookSolutionActivity textBookSolutionActivity = (TextBookSolutionActivity) mContext;
			trackingData.setSubjectId(textBookSolutionActivity.getSubjId());
			trackingData.setTextBookId(textBookSolutionActivity.getTextId());
			trackingData.setChapterId(textBookSolutionActivity.getChaptId());
			trackingData.setQuestionPageNumber(textBookSolutionActivity.getPageNo());
		}

		NcertQuestion question = list.get(position);
		trackingData.setQuestionId(question.getQuesId());
		trackingData.setQuestionNumber(question.getQuesNo());

		// Sent each time a page is built, which can include pages created before the user reaches
		// them and pages rebuilt after a data change.
		InternalTrackingManager.getInstance().sendInternalTracking(trackingData);

		return mainview;
	}
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
		}
	};
	/**
	 * Puts a backslash before each single quote, doubles each backslash and drops newlines.
	 * Example: a'b\c followed by a newline becomes a\'b\\c.
	 */
	private String doubleEscapeTeX(String tex) {
		String out = "";
		for (int i = 0; i < tex.length(); i++) {
			if (tex.charAt(i) == '\'') {
				out = out + "\\";
			}
			if(tex.charAt(i)!='\n') {
				out = out + tex.charAt(i);
			}
			
			if (tex.charAt(i) == '\\') {
				out = out + "\\";
			}
		}
		return out;
	}
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
