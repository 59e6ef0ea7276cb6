package com.quavodor.school.modules.content.controller.adapters;

import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavodor.school.dashboard.feed.model.BaseModel;
import com.quavodor.school.modules.content.controller.activities.TopicTestReportActivity;
import com.quavodor.school.modules.content.model.data.McQuestion;
import com.quavodor.school.modules.content.widgets.EllipsizingTextView;
import com.quavodor.school.utils.CommonUtils;

import java.util.List;

/**
 * One question of the topic test report: its number, the question cut to three lines (a tap
 * shows it whole), the user's answer against the right one, and the solution, which a tap on
 * "View Solution" shows or hides. The views are added to the inflated report row.
 */
public class ViewHolderQuestionWiseReport {

    private static final int QUESTION_MAX_LINES = 3;

    public View questionView;

    private final TopicTestReportActivity mActivity;
    private final TextView tvQuestionNo;
    private final EllipsizingTextView tvQuestion;
    private final TextView tvAnswer;
    private final TextView tvViewSolution;
    private final WebView wvSolution;
    private String questionHtml = "";
    private int questionPosition;

    public ViewHolderQuestionWiseReport(View view, TopicTestReportActivity activity, int deviceWidth) {
        questionView = view;
        mActivity = activity;
        ViewGroup container = (ViewGroup) view;
        if (container instanceof LinearLayout)
            ((LinearLayout) container).setOrientation(LinearLayout.VERTICAL);
        int padding = CommonUtils.convertDpToPixel(12, activity);

        tvQuestionNo = new TextView(activity);
        tvQuestionNo.setTextColor(Color.BLACK);
        tvQuestionNo.setPadding(padding, padding, padding, 0);
        container.addView(tvQuestionNo);

        tvQuestion = new EllipsizingTextView(activity);
        tvQuestion.setTextColor(Color.BLACK);
        tvQuestion.setPadding(padding, 0, padding, 0);
        tvQuestion.setMaxWidth(deviceWidth);
        tvQuestion.setMaxLines(QUESTION_MAX_LINES);
        container.addView(tvQuestion);

        tvAnswer = new TextView(activity);
        tvAnswer.setPadding(padding, padding, padding, 0);
        container.addView(tvAnswer);

        tvViewSolution = new TextView(activity);
        tvViewSolution.setTextColor(Color.parseColor("#4476b1"));
        tvViewSolution.setPadding(padding, padding, padding, padding);
        container.addView(tvViewSolution);

        wvSolution = new WebView(activity);
        wvSolution.getSettings().setJavaScriptEnabled(true);
        container.addView(wvSolution, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows or hides the solution as the activity's showWebView entry for the position says, and
     * lets "View Solution" toggle it.
     */
    public void showHideSolutionView(final ViewHolderQuestionWiseReport holder, final int position) {
        holder.applySolutionVisibility(isSolutionShown(position));
        holder.tvViewSolution.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean show = !isSolutionShown(position);
                List<Boolean> showWebView = mActivity.showWebView;
                if (showWebView != null && position < showWebView.size())
                    showWebView.set(position, show);
                holder.applySolutionVisibility(show);
            }
        });
    }

    private boolean isSolutionShown(int position) {
        List<Boolean> showWebView = mActivity.showWebView;
        return showWebView != null && position < showWebView.size() && showWebView.get(position);
    }

    private void applySolutionVisibility(boolean show) {
        wvSolution.setVisibility(show ? View.VISIBLE : View.GONE);
        tvViewSolution.setText(show ? "Hide Solution" : "View Solution");
    }

    /**
     * Fills the holder with the question, the user's answer and the solution, and returns it.
     */
    public ViewHolderQuestionWiseReport getQuestionWiseReport(final ViewHolderQuestionWiseReport holder,
            int position, McQuestion question) {
        holder.tvQuestionNo.setText("Q" + (position + 1) + ".");

        holder.questionHtml = question.getQuestionHtml() == null ? "" : question.getQuestionHtml();
        holder.questionPosition = position;
        holder.showQuestion(QUESTION_MAX_LINES);
        holder.tvQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap shows the whole question; another cuts it back to three lines.
                boolean cut = holder.tvQuestion.getMaxLines2() == QUESTION_MAX_LINES;
                holder.showQuestion(cut ? Integer.MAX_VALUE : QUESTION_MAX_LINES);
            }
        });

        holder.tvAnswer.setText(Html.fromHtml(answerText(question)));

        String solution = question.getSolution() == null ? "" : question.getSolution();
        holder.wvSolution.loadDataWithBaseURL(null, CommonUtils.getHashedHtml(true, solution),
                "text/html", "UTF-8", null);
        holder.applySolutionVisibility(isSolutionShown(position));
        return holder;
    }

    /**
     * Sets the question text for the given line limit; the view cuts it on its next draw.
     */
    private void showQuestion(int maxLines) {
        tvQuestion.setMaxLines(maxLines);
        Html.ImageGetter imageGetter = tvQuestion.getImageHTML(questionHtml, questionPosition, tvQuestion, null);
        Spanned spannedQuestion = Html.fromHtml(questionHtml, imageGetter, null);
        tvQuestion.setText(spannedQuestion);
        tvQuestion.setImageGetter(imageGetter, questionPosition, questionHtml, new BaseModel());
        tvQuestion.invalidate();
    }

    /**
     * For example "Your answer: (b) <font color='#d32f2f'>Incorrect</font>, Correct answer: (c)".
     * The answer counts from 1 and the chosen option from 0; -1 is skipped.
     */
    private String answerText(McQuestion question) {
        int correctOption = question.getAnswer() - 1;
        int chosenOption = question.getChoosenOption();
        String correct = "Correct answer: " + optionLabel(correctOption);
        if (chosenOption == -1)
            return "<font color='#f57c00'>Skipped</font>, " + correct;
        if (chosenOption == correctOption)
            return "Your answer: " + optionLabel(chosenOption) + " <font color='#388e3c'>Correct</font>";
        return "Your answer: " + optionLabel(chosenOption) + " <font color='#d32f2f'>Incorrect</font>, " + correct;
    }

    private String optionLabel(int option) {
        if (option < 0 || option > 25)
            return "-";
        return "(" + (char) ('a' + option) + ")";
    }
}
