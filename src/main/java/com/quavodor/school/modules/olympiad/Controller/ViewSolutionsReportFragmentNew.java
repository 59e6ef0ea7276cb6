/*
 * create packs a question and page number into the fragment's arguments; onCreate reads the
 * question back and loads the text of the asset index.html once. onCreateView builds the header,
 * question, solution, answer lines and, for choice questions, one row per option. loadHtml renders
 * every HTML piece and prepends that asset text only to content holding a math tag. The chosen
 * option from the last history entry drives the status text, the "Your answer" line and the red
 * option rows.
 */
package com.quavodor.school.modules.olympiad.Controller;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quavodor.school.R;
import com.quavodor.school.application.utilities.HtmlparsingUtil;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.modules.olympiad.TestConstants;
import com.quavodor.school.modules.olympiad.model.QuestionHistoryData;
import com.quavodor.school.modules.olympiad.model.TestQuestionData;

import java.util.Arrays;
import java.util.List;

/**
 * One question of a test's solutions: the question and its options, with the correct options
 * marked green and a wrongly chosen one red, the user's and the correct answer, and the solution.
 * Questions without a recorded answer show as skipped.
 */
public class ViewSolutionsReportFragmentNew extends Fragment {

    /**
     * Light backgrounds for option rows: green for a correct option, red for a picked wrong one.
     */
    private static final int COLOR_CORRECT = Color.parseColor("#C8E6C9");
    private static final int COLOR_WRONG = Color.parseColor("#FFCDD2");

    private TestQuestionData testQuestionData;
    private String mathJx;

    /**
     * The fragment must be made here, because onCreate reads the question back from these
     * arguments.
     */
    public static ViewSolutionsReportFragmentNew create(TestQuestionData testQuestionData, int pageNumber) {
        ViewSolutionsReportFragmentNew fragment = new ViewSolutionsReportFragmentNew();
        Bundle args = new Bundle();
        args.putSerializable("QuestionData", testQuestionData);
        args.putInt("PageNumber", pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        testQuestionData = (TestQuestionData) getArguments().getSerializable("QuestionData");
        // Read once here and reused for every loadHtml call of this fragment.
        mathJx = Utils.getAssetFileAsString(getActivity(), "index.html");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.view_solutions_report_fragment_new, container, false);
        String partName = testQuestionData.getTestPartName();
        // Example: part "Part A" and flow 3 show "Part A Q.3"; an empty part name or the text
        // "null" shows just "Q.3".
        String number = "Q." + testQuestionData.getTestQuestionFlow();
        ((TextView) rootView.findViewById(R.id.tvQuestionNumber)).setText(
                TextUtils.isEmpty(partName) || partName.equalsIgnoreCase("null") ? number : partName + " " + number);
        loadHtml((WebView) rootView.findViewById(R.id.wvQuestion), testQuestionData.getQuestion());
        loadHtml((WebView) rootView.findViewById(R.id.wvSolution), testQuestionData.getSolution());

        QuestionHistoryData history = testQuestionData.getLastresumedQuestionHistory();
        // An empty string when there is no history, so addOptions finds no picked number and
        // colours only the correct options.
        String chosen = history == null ? "" : history.getChoosenOption();
        boolean answered = !TextUtils.isEmpty(chosen);
        TextView tvAnswerStatus = rootView.findViewById(R.id.tvAnswerStatus);
        TextView tvYourAnswer = rootView.findViewById(R.id.tvYourAnswer);
        if (history == null) {
            // Solutions opened without an attempt.
            tvAnswerStatus.setVisibility(View.GONE);
            tvYourAnswer.setVisibility(View.GONE);
        } else if (!answered) {
            tvAnswerStatus.setText("Skipped");
            tvYourAnswer.setText("Your answer: -");
        } else {
            // Only reached with a non-empty chosen answer, so the history's correctness flag is
            // shown.
            tvAnswerStatus.setText(history.getIsCorrect() ? "Correct" : "Wrong");
            tvAnswerStatus.setTextColor(Color.parseColor(history.getIsCorrect() ? "#4CAF50" : "#F44336"));
            tvYourAnswer.setText("Your answer: " + describeAnswer(chosen));
        }
        TextView tvCorrectAnswer = rootView.findViewById(R.id.tvCorrectAnswer);
        // Descriptive questions and those without a stored answer get no "Correct answer" line.
        if (testQuestionData.getType() == TestConstants.Q_TYPE_DESCRIPTIVE || TextUtils.isEmpty(testQuestionData.getAnswer())) {
            tvCorrectAnswer.setVisibility(View.GONE);
        } else {
            tvCorrectAnswer.setText("Correct answer: " + describeAnswer(testQuestionData.getAnswer()));
        }
        // Option rows are built only for single and multiple choice questions.
        if (testQuestionData.getType() == TestConstants.Q_TYPE_SINGLE_CHOICE || testQuestionData.getType() == TestConstants.Q_TYPE_MULTIPLE_CHOICE) {
            addOptions((LinearLayout) rootView.findViewById(R.id.llOptions), chosen);
        }
        return rootView;
    }

    /**
     * Option numbers read as letters ("1,3" gives "A, C"); matrix pairs as "1-q, 2-p"; digits as
     * they are.
     */
    private String describeAnswer(String answer) {
        switch (testQuestionData.getType()) {
            case TestConstants.Q_TYPE_SINGLE_CHOICE:
            case TestConstants.Q_TYPE_MULTIPLE_CHOICE:
                StringBuilder letters = new StringBuilder();
                for (String option : answer.split(",")) {
                    // parseInt gets 0 as its fallback, so text that is 0 or below is kept as
                    // written, e.g. "2,x" gives "B, x".
                    int index = Utils.parseInt(option.trim(), 0);
                    letters.append(letters.length() > 0 ? ", " : "").append(index > 0 ? String.valueOf((char) ('A' + index - 1)) : option);
                }
                return letters.toString();
            case TestConstants.Q_TYPE_MATRIX_MATCH:
                StringBuilder pairs = new StringBuilder();
                // Each "|"-separated pair is row#columns; example "1#1,2|2#3" gives "1-p, 1-q,
                // 2-r". A pair without exactly one "#" adds nothing.
                for (String pair : answer.split("\\|")) {
                    String[] parts = pair.split("#");
                    if (parts.length == 2) {
                        for (String column : parts[1].split(",")) {
                            int index = Utils.parseInt(column.trim(), 0);
                            pairs.append(pairs.length() > 0 ? ", " : "").append(parts[0]).append("-")
                                    .append(index > 0 ? String.valueOf((char) ('p' + index - 1)) : column);
                        }
                    }
                }
                return pairs.toString();
            // Other types, such as numeric answers, show as they are.
            default:
                return answer;
        }
    }

    private void addOptions(LinearLayout llOptions, String chosen) {
        // Both answers are compared as the option numbers "1" to "5" in text form.
        List<String> correct = Arrays.asList(testQuestionData.getAnswer().split(","));
        List<String> picked = Arrays.asList(chosen.split(","));
        String[] options = {testQuestionData.getOption1(), testQuestionData.getOption2(), testQuestionData.getOption3(),
                testQuestionData.getOption4(), testQuestionData.getOption5()};
        for (int i = 0; i < options.length; i++) {
            // The first four options always get a row; the fifth only when it holds text other
            // than "null".
            if (i >= 4 && (TextUtils.isEmpty(options[i]) || options[i].equalsIgnoreCase("null"))) {
                continue;
            }
            String number = String.valueOf(i + 1);
            LinearLayout row = new LinearLayout(getActivity());
            row.setOrientation(LinearLayout.HORIZONTAL);
            // The correct check comes first, so a correctly chosen option stays green; example
            // answer "2" and choice "3" make B green and C red, with the rest left plain.
            if (correct.contains(number)) {
                row.setBackgroundColor(COLOR_CORRECT);
            } else if (picked.contains(number)) {
                row.setBackgroundColor(COLOR_WRONG);
            }
            TextView tvLetter = new TextView(getActivity());
            // Letters come from the zero-based index: the third option gets "C. ".
            tvLetter.setText(String.valueOf((char) ('A' + i)) + ". ");
            WebView wvOption = new WebView(getActivity());
            loadHtml(wvOption, options[i]);
            row.addView(tvLetter, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Zero width with weight 1 lets the option's text fill the row next to its letter.
            row.addView(wvOption, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            llOptions.addView(row);
        }
    }

    private void loadHtml(WebView webView, String html) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // A null piece renders as an empty page.
        String content = html == null ? "" : html;
        // Only content holding a math tag gets the asset text and closing tags put before it.
        if (content.contains("<math")) {
            content = mathJx + "</div></body></html>" + content;
        }
        // Passes the result of manipulateHtml as UTF-8 HTML, with no base URL.
        webView.loadDataWithBaseURL(null, HtmlparsingUtil.manipulateHtml(content), "text/html", "UTF-8", null);
    }
}
