/*
 * Shows one bookmarked question as a read-only page. The static create factory packs the question
 * and its page number into the fragment arguments. onCreate unpacks them, keeps the host activity
 * as the callback handler and reads an HTML template from assets. onCreateView then renders the
 * question, four options and the solution, each into its own WebView. Any text containing a
 * "<math" tag is loaded with that template in front of it, and the question type decides which
 * answer-input containers stay visible.
 */
package com.quavodor.school.modules.content.controller.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quavodor.school.R;
import com.quavodor.school.application.utilities.HtmlparsingUtil;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.modules.olympiad.model.TestQuestionData;

import java.util.List;

public class BookmarkQuestionsScreenFragment extends Fragment {

    /**
     * Set only in onCreate from the "QuestionData" argument and read by onCreateView, so the
     * fragment must be built through create (or given the same argument keys), otherwise
     * getArguments() is null and onCreate throws.
     */
    TestQuestionData testQuestionData;
    private OnSolutionClickHandler onSolutionClickHandler;
    private List<Integer> videoIdsFromContent;

    int pageNumber;

    Float y1 = 0f;
    Float y2 = 0f;
    int minDiff = 50;
    private String mathJx;

    /**
     * Uses fragment arguments rather than constructor parameters so the framework can rebuild the
     * fragment with the same data after recreation; the keys "PageNumber" and "QuestionData" must
     * match the ones onCreate reads.
     */
    public static BookmarkQuestionsScreenFragment create(TestQuestionData testQuestionData, int pageNumber) {
        BookmarkQuestionsScreenFragment fragment = new BookmarkQuestionsScreenFragment();
        Bundle args = new Bundle();
        args.putInt("PageNumber", pageNumber);
        args.putSerializable("QuestionData", testQuestionData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        testQuestionData = (TestQuestionData) getArguments().getSerializable("QuestionData");
        pageNumber = getArguments().getInt("PageNumber");
        // Casts the host directly, so attaching this fragment to any other activity throws
        // ClassCastException here.
        this.onSolutionClickHandler = (ChapterQuestionDetailScreenActivity) getActivity();
        // Read once per fragment instance; each WebView whose text contains math markup gets this
        // template put before its content.
        mathJx = Utils.getAssetFileAsString(getActivity(), "index.html");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself; the header is then given fixed text and the solution label is
        // forced visible.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.test_viewsolutions_viewpager_fragment, container, false);
        ((TextView) rootView.findViewById(R.id.tvQuestionNumber)).setText("Question");
        ((TextView) rootView.findViewById(R.id.tvSolution)).setVisibility(View.VISIBLE);
        WebView question = rootView.findViewById(R.id.wvQuestion);
        WebView option1 = rootView.findViewById(R.id.wvOption1);
        WebView option2 = rootView.findViewById(R.id.wvOption2);
        WebView option3 = rootView.findViewById(R.id.wvOption3);
        WebView option4 = rootView.findViewById(R.id.wvOption4);
        WebView solution = (WebView) rootView.findViewById(R.id.wvSolution);

        // All six WebViews get identical settings: JavaScript on, UTF-8 default encoding, high
        // render priority and no cache.
        question.getSettings().setJavaScriptEnabled(true);
        question.getSettings().setDefaultTextEncodingName("utf-8");
        question.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        question.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        option1.getSettings().setJavaScriptEnabled(true);
        option1.getSettings().setDefaultTextEncodingName("utf-8");
        option1.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        option1.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        option2.getSettings().setJavaScriptEnabled(true);
        option2.getSettings().setDefaultTextEncodingName("utf-8");
        option2.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        option2.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        option3.getSettings().setJavaScriptEnabled(true);
        option3.getSettings().setDefaultTextEncodingName("utf-8");
        option3.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        option3.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        option4.getSettings().setJavaScriptEnabled(true);
        option4.getSettings().setDefaultTextEncodingName("utf-8");
        option4.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        option4.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        solution.getSettings().setJavaScriptEnabled(true);
        solution.getSettings().setDefaultTextEncodingName("utf-8");
        solution.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        solution.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);


        // All six blocks follow one rule: if the text contains "<math", the template plus the
        // closing tags "</div></body></html>" goes in front of it, otherwise the text is used
        // alone. For example "<p>2+2</p>" is passed unchanged, while "<math>x</math>" becomes
        // template + closing tags + "<math>x</math>". Both results pass through
        // HtmlparsingUtil.manipulateHtml and load with a null base URL. A getter returning null
        // throws NullPointerException at contains.
        if (testQuestionData.getQuestion().contains("<math")) {
            String html = mathJx + "</div></body></html>";
            question.loadDataWithBaseURL(null, HtmlparsingUtil.manipulateHtml(html + testQuestionData.getQuestion()), "text/html", "UTF-8", null);
        } else {
            question.loadDataWithBaseURL(null, HtmlparsingUtil.manipulateHtml("" + testQuestionData.getQuestion()), "text/html", "UTF-8", null);
        }
        if (testQuestionData.getOption1().contains("<math")) {
            String html = mathJx + "</div></body></html>";
            option1.loadDataWithBaseURL(null, HtmlparsingUtil.manipulateHtml(html + testQuestionData.getOption1()), "text/html", "UTF-8", null);
        } else {
            option1.loadDataWithBaseURL(null, HtmlparsingUtil.manipulateHtml("" + testQuestionData.getOption1()), "text/html", "UTF-8", null);
        }
        if (testQuestionData.getOption2().contains("<math")) {
            String html = mathJx + "</div></body></html>";
            option2.loadDataWithBaseURL(null, HtmlparsingUtil.manipulateHtml(html + testQuestionData.getOption2()), "text/html", "UTF-8", null);
        } else {
            option2.loadDataWithBaseURL(null, HtmlparsingUtil.manipulateHtml("" + testQuestionData.getOption2()), "text/html", "UTF-8", null);
        }
        if (testQuestionData.getOption3().contains("<math")) {
            String html = mathJx + "</div></body></html>";
            option3.loadDataWithBaseURL(null, HtmlparsingUtil.manipulateHtml(html + testQuestionData.getOption3()), "text/html", "UTF-8", null);
        } else {
            option3.loadDataWithBaseURL(null, HtmlparsingUtil.manipulateHtml("" + testQuestionData.getOption3()), "text/html", "UTF-8", null);
        }
        if (testQuestionData.getOption4().contains("<math")) {
            String html = mathJx + "</div></body></html>";
            option4.loadDataWithBaseURL(null, HtmlparsingUtil.manipulateHtml(html + testQuestionData.getOption4()), "text/html", "UTF-8", null);
        } else {
            option4.loadDataWithBaseURL(null, HtmlparsingUtil.manipulateHtml("" + testQuestionData.getOption4()), "text/html", "UTF-8", null);
        }
        if (testQuestionData.getSolution().contains("<math")) {
            String html = mathJx + "</div></body></html>";
            solution.loadDataWithBaseURL(null, HtmlparsingUtil.manipulateHtml(html + testQuestionData.getSolution()), "text/html", "UTF-8", null);
        } else {
            solution.loadDataWithBaseURL(null, HtmlparsingUtil.manipulateHtml("" + testQuestionData.getSolution()), "text/html", "UTF-8", null);
        }

        LinearLayout radioOptions = (LinearLayout) rootView.findViewById(R.id.llRadioOptions);
        ListView decimalTypeRadioOptions = (ListView) rootView.findViewById(R.id.rvDecimalRadioOptions);
        LinearLayout llMatriMatch = (LinearLayout) rootView.findViewById(R.id.llMatrixMatch);

        // Types 1 and 2 show only the radio option row; types 3, 4 and 5 hide all three
        // containers; any other type leaves them as the layout inflated them.
        if (testQuestionData.getType() == 1 || testQuestionData.getType() == 2) {
            radioOptions.setVisibility(View.VISIBLE);
            decimalTypeRadioOptions.setVisibility(View.GONE);
            llMatriMatch.setVisibility(View.GONE);
        } else if (testQuestionData.getType() == 3) {
            radioOptions.setVisibility(View.GONE);
            decimalTypeRadioOptions.setVisibility(View.GONE);
            llMatriMatch.setVisibility(View.GONE);

        } else if (testQuestionData.getType() == 4) {
            radioOptions.setVisibility(View.GONE);
            decimalTypeRadioOptions.setVisibility(View.GONE);
            llMatriMatch.setVisibility(View.GONE);

        } else if (testQuestionData.getType() == 5) {
            radioOptions.setVisibility(View.GONE);
            decimalTypeRadioOptions.setVisibility(View.GONE);
            llMatriMatch.setVisibility(View.GONE);
        }


        return rootView;
    }

    /**
     * Callback contract the host activity is cast to in onCreate; its single method receives one
     * TestQuestionData.
     */
    public interface OnSolutionClickHandler {
        void onSolutionClicked(TestQuestionData testQuestionData);
    }

}
