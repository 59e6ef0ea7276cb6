package com.quavodor.school.modules.content.controller.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.quavodor.school.R;
import com.quavodor.school.modules.content.model.data.NcertQuestion;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.FileUtils;

import java.util.List;

/**
 * Pager of the NCERT solution screen: one page per question of the selected textbook page,
 * showing the question. The page root, its WebView and its label carry the tags "mainview",
 * "view" and "text" plus the position, by which the question fragment flips a page to its
 * solution and back.
 */
public class NcertPagerAdapter extends PagerAdapter {

    private final Context mContext;
    private List<NcertQuestion> mQuestions;
    private final String mathJx;

    public NcertPagerAdapter(Context context, List<NcertQuestion> questions) {
        mContext = context;
        mQuestions = questions;
        mathJx = FileUtils.getMathJaxFile(context);
    }

    /**
     * Only swaps the list; the caller notifies the adapter.
     */
    public void setQuestionList(List<NcertQuestion> questions) {
        mQuestions = questions;
    }

    @Override
    public int getCount() {
        return mQuestions == null ? 0 : mQuestions.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Every page is rebuilt on notifyDataSetChanged, so a new page's questions replace the old.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View mainView = LayoutInflater.from(mContext).inflate(R.layout.e_ncertquestion, container, false);
        mainView.setTag("mainview" + position);
        WebView webView = (WebView) mainView.findViewById(R.id.e_ncertquestionweb);
        webView.setTag("view" + position);
        webView.getSettings().setJavaScriptEnabled(true);
        CommonUtils.setWebViewContentFontSize(webView.getSettings(), mContext);
        TextView label = (TextView) mainView.findViewById(R.id.e_ncertquestion_txt);
        label.setTag("text" + position);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.webview_content_text_size));

        NcertQuestion question = mQuestions.get(position);
        label.setText("Q" + question.getQuesNo() + ":");
        String html = question.getQuesHtml() == null ? "" : question.getQuesHtml();
        if (html.contains("<math")) {
            // The MathJax page leaves a div, body and html open for the question.
            html = (mathJx == null ? "" : mathJx) + html + "</div></body></html>";
        }
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        container.addView(mainView);
        return mainView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
