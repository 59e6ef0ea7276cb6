/*
 * Shows one question of a running test and records the answer in the question's history object as
 * the user gives it. onCreateView picks the answer widgets from the question type, builds them,
 * and then ticks any answer saved in the history. Each click rebuilds the whole answer string from
 * the current state of the buttons, so the history always matches what is on screen. Mark for
 * review, clearing the response and the daily-dose bookmark also work on that history or on the
 * question object. Only the bookmark makes a network call, and a failed call puts the toggle back.
 */
package com.quavodor.school.modules.olympiad.Controller;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quavodor.school.R;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.utilities.HtmlparsingUtil;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.modules.content.model.constants.ContentConstants;
import com.quavodor.school.modules.content.model.manager.ContentManager;
import com.quavodor.school.modules.content.model.parser.ContentParser;
import com.quavodor.school.modules.olympiad.TestConstants;
import com.quavodor.school.modules.olympiad.model.QuestionHistoryData;
import com.quavodor.school.modules.olympiad.model.TestQuestionData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

/**
 * One question of a running test. The answer is written into the question's history as it is
 * given; the activity saves it when the user leaves the question. Single choice and 0-9 answers
 * are one number ("2"), multiple choice a comma list ("1,3"), matrix match "row#column" pairs
 * joined by "|" ("1#2|2#1"); descriptive answers are uploaded after the test.
 */
public class TestScreenFragment extends Fragment implements OnAPIResponseListener {

    /**
     * Bookmark feature id of a question.
     */
    private static final int BOOKMARK_FEATURE_QUESTION = 3;

    /**
     * The question's history object is mutated in place, and its answer is read from there.
     */
    private TestQuestionData testQuestionData;
    private String testType;
    private int testCategory;
    private int subjectId, textbookId, chapterId;
    /**
     * Asset page placed in front of any question or option markup that contains MathML.
     */
    private String mathJx;
    /**
     * Holds the choice buttons or the ten digit buttons, whichever the question type builds; each
     * button's tag is the value written into the answer.
     */
    private final List<CompoundButton> optionButtons = new ArrayList<>();
    /**
     * Cells of the matrix grid; each tag is a "row#column" pair.
     */
    private final List<CheckBox> matrixCells = new ArrayList<>();
    /**
     * Stays null unless the bookmark toggle is added, which is only for daily dose tests;
     * revertBookmark relies on that.
     */
    private CheckBox cbBookmark;

    public static TestScreenFragment create(TestQuestionData testQuestionData, int pageNumber, String testType, int testCategory,
                                            int subjectId, int textbookId, int chapterId) {
        TestScreenFragment fragment = new TestScreenFragment();
        Bundle args = new Bundle();
        args.putSerializable("QuestionData", testQuestionData);
        args.putInt("PageNumber", pageNumber);
        args.putString("testType", testType);
        args.putInt("test_category", testCategory);
        args.putInt("subjectId", subjectId);
        args.putInt("textbookId", textbookId);
        args.putInt("chapterId", chapterId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        testQuestionData = (TestQuestionData) args.getSerializable("QuestionData");
        testType = args.getString("testType");
        // -1 fills in when an argument is missing; no category or subject constant is expected to
        // equal -1.
        testCategory = args.getInt("test_category", -1);
        subjectId = args.getInt("subjectId", -1);
        textbookId = args.getInt("textbookId", 0);
        chapterId = args.getInt("chapterId", 0);
        // The MathJax page is read from assets once, when the fragment is created.
        mathJx = Utils.getAssetFileAsString(getActivity(), "index.html");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.test_screen_viewpager_fragment, container, false);
        TextView tvQuestionNumber = rootView.findViewById(R.id.tvQuestionNumber);
        String partName = testQuestionData.getTestPartName();
        String number = "Q." + testQuestionData.getTestQuestionFlow();
        // A part name that is empty or the text "null" gives just "Q.5". Otherwise it is prefixed,
        // as in "Section A Q.5".
        tvQuestionNumber.setText(TextUtils.isEmpty(partName) || partName.equalsIgnoreCase("null") ? number : partName + " " + number);
        ((TextView) rootView.findViewById(R.id.tvMarks)).setText("Marks: " + testQuestionData.getMarks()
                + "   Negative: " + testQuestionData.getNegativeMark());
        loadHtml((WebView) rootView.findViewById(R.id.wvQuestion), testQuestionData.getQuestion());

        LinearLayout llOptions = rootView.findViewById(R.id.llOptions);
        LinearLayout llMatrixMatch = rootView.findViewById(R.id.llMatrixMatch);
        // A written test is answered on paper, whatever its question types.
        int type = TestConstants.TEST_TYPE.WRITTEN.equals(testType) ? TestConstants.Q_TYPE_DESCRIPTIVE : testQuestionData.getType();
        switch (type) {
            case TestConstants.Q_TYPE_SINGLE_CHOICE:
            case TestConstants.Q_TYPE_MULTIPLE_CHOICE:
                // Whether several options may be ticked comes from the question's own type.
                addChoiceOptions(llOptions, testQuestionData.getType() == TestConstants.Q_TYPE_MULTIPLE_CHOICE);
                break;
            case TestConstants.Q_TYPE_0_9_CHOICE:
                addDigitOptions(llOptions);
                break;
            case TestConstants.Q_TYPE_MATRIX_MATCH:
                addMatrix(llMatrixMatch);
                break;
            case TestConstants.Q_TYPE_DESCRIPTIVE:
                TextView tvNote = rootView.findViewById(R.id.tvDescriptiveNote);
                tvNote.setVisibility(View.VISIBLE);
                tvNote.setText("Write your answer on paper. You can upload it after finishing the test.");
                rootView.findViewById(R.id.cbMarkForReview).setVisibility(View.GONE);
                rootView.findViewById(R.id.tvClearResponse).setVisibility(View.GONE);
                break;
        }
        // This runs after the widgets are built, because it ticks buttons that already exist. A
        // descriptive question has no buttons, so nothing is ticked.
        showSavedAnswer();

        CheckBox cbMarkForReview = rootView.findViewById(R.id.cbMarkForReview);
        cbMarkForReview.setText("Mark for review");
        // Reading with create off does not add a history just for showing the screen.
        cbMarkForReview.setChecked(getHistory(false) != null && getHistory(false).getIsReview());
        cbMarkForReview.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ticking review creates the history when needed, so a question can be marked for
                // review before it is answered.
                getHistory(true).setIsReview(isChecked);
            }
        });
        TextView tvClearResponse = rootView.findViewById(R.id.tvClearResponse);
        tvClearResponse.setText("Clear response");
        tvClearResponse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearResponse();
            }
        });
        // Daily dose questions can be bookmarked for later revision.
        if (testCategory == TestConstants.TEST_CATEGORY.DAILY_DOSE_TESTS) {
            // The bookmark sits in the same row as the review box.
            addBookmarkToggle((LinearLayout) cbMarkForReview.getParent());
        }
        return rootView;
    }

    /**
     * The question's history, created for this attempt on the first answer when create is set.
     */
    private QuestionHistoryData getHistory(boolean create) {
        // A history is added only when one is missing and the caller is recording something.
        // Read-only callers get null.
        if (testQuestionData.getLastresumedQuestionHistory() == null && create) {
            QuestionHistoryData history = new QuestionHistoryData();
            history.setTestQuestionId(testQuestionData.getTestQuestionId());
            testQuestionData.setLastresumedQuestionHistory(history);
        }
        return testQuestionData.getLastresumedQuestionHistory();
    }

    private void addChoiceOptions(LinearLayout llOptions, final boolean multiple) {
        String[] options = {testQuestionData.getOption1(), testQuestionData.getOption2(), testQuestionData.getOption3(),
                testQuestionData.getOption4(), testQuestionData.getOption5()};
        for (int i = 0; i < options.length; i++) {
            // Options after the fourth are shown only when the question has them.
            if (i >= 4 && (TextUtils.isEmpty(options[i]) || options[i].equalsIgnoreCase("null"))) {
                continue;
            }
            LinearLayout row = new LinearLayout(getActivity());
            row.setOrientation(LinearLayout.HORIZONTAL);
            // The buttons are placed in separate rows rather than a RadioGroup, so single choice
            // is enforced by onOptionClicked unchecking the others.
            CompoundButton button = multiple ? new CheckBox(getActivity()) : new RadioButton(getActivity());
            // Letters run from A at index 0, and the tag is the 1-based option number, so the
            // third option is shown as "C" and stored as "3".
            button.setText(String.valueOf((char) ('A' + i)));
            button.setTag(String.valueOf(i + 1));
            WebView wvOption = new WebView(getActivity());
            loadHtml(wvOption, options[i]);
            row.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // A weight of 1 with zero width lets the option's web view take the rest of the row
            // after the button.
            row.addView(wvOption, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            llOptions.addView(row);
            optionButtons.add(button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOptionClicked((CompoundButton) v, multiple);
                }
            });
        }
    }

    private void addDigitOptions(LinearLayout llOptions) {
        LinearLayout row = new LinearLayout(getActivity());
        row.setOrientation(LinearLayout.HORIZONTAL);
        // Ten digit buttons; each one's tag is the digit itself, so choosing 7 stores "7".
        for (int digit = 0; digit <= 9; digit++) {
            RadioButton button = new RadioButton(getActivity());
            button.setText(String.valueOf(digit));
            button.setTag(String.valueOf(digit));
            row.addView(button);
            optionButtons.add(button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOptionClicked((CompoundButton) v, false);
                }
            });
        }
        llOptions.addView(row);
    }

    /**
     * One row per entry of column1 with a tick box per entry of column2; rows and columns are
     * numbered from 1.
     */
    private void addMatrix(LinearLayout llMatrixMatch) {
        String[] rows = splitColumn(testQuestionData.getColumn1());
        String[] columns = splitColumn(testQuestionData.getColumn2());
        for (int r = 0; r < rows.length; r++) {
            LinearLayout row = new LinearLayout(getActivity());
            row.setOrientation(LinearLayout.HORIZONTAL);
            TextView tvRow = new TextView(getActivity());
            // Each row entry of the question is numbered from 1, and its HTML is shown as styled
            // text.
            tvRow.setText((r + 1) + ". " + Html.fromHtml(rows[r]));
            row.addView(tvRow, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            for (int c = 0; c < columns.length; c++) {
                CheckBox cell = new CheckBox(getActivity());
                // Column letters start at p, so the third column is "r".
                cell.setText(String.valueOf((char) ('p' + c)));
                // The tag for row 2 and column 3 is "2#3", the same form that showSavedAnswer
                // looks for.
                cell.setTag((r + 1) + "#" + (c + 1));
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tick rewrites the whole matrix answer from every cell.
                        storeMatrixAnswer();
                    }
                });
                row.addView(cell);
                matrixCells.add(cell);
            }
            llMatrixMatch.addView(row);
        }
        LinearLayout legend = new LinearLayout(getActivity());
        legend.setOrientation(LinearLayout.VERTICAL);
        for (int c = 0; c < columns.length; c++) {
            TextView tvColumn = new TextView(getActivity());
            tvColumn.setText((char) ('p' + c) + ". " + Html.fromHtml(columns[c]));
            legend.addView(tvColumn);
        }
        llMatrixMatch.addView(legend);
    }

    private String[] splitColumn(String column) {
        // An empty column or the text "null" gives no entries, and then no grid is built.
        if (TextUtils.isEmpty(column) || column.equalsIgnoreCase("null")) {
            return new String[0];
        }
        // The separator is escaped because split takes a regular expression.
        return column.split("\\|");
    }

    private void onOptionClicked(CompoundButton clicked, boolean multiple) {
        List<String> chosen = new ArrayList<>();
        for (CompoundButton button : optionButtons) {
            // In single choice every other button is unchecked before the ticked buttons are
            // collected, which leaves only the clicked one.
            if (!multiple && button != clicked) {
                button.setChecked(false);
            }
            if (button.isChecked()) {
                chosen.add((String) button.getTag());
            }
        }
        // With A and C ticked the answer is "1,3"; with nothing ticked it is an empty string.
        getHistory(true).setChoosenOption(TextUtils.join(",", chosen));
    }

    private void storeMatrixAnswer() {
        List<String> chosen = new ArrayList<>();
        for (CheckBox cell : matrixCells) {
            if (cell.isChecked()) {
                chosen.add((String) cell.getTag());
            }
        }
        // Ticking row 1 with column q and row 2 with column p gives "1#2|2#1".
        getHistory(true).setChoosenOption(TextUtils.join("|", chosen));
    }

    /**
     * Ticks the options of a resumed answer.
     */
    private void showSavedAnswer() {
        QuestionHistoryData history = getHistory(false);
        if (history == null || TextUtils.isEmpty(history.getChoosenOption())) {
            return;
        }
        String answer = history.getChoosenOption();
        // The parse follows the question's own type, not the written-test override; under that
        // override no buttons exist, so nothing gets ticked.
        if (testQuestionData.getType() == TestConstants.Q_TYPE_MATRIX_MATCH) {
            List<String> pairs = Arrays.asList(answer.split("\\|"));
            for (CheckBox cell : matrixCells) {
                cell.setChecked(pairs.contains(cell.getTag()));
            }
        } else {
            // A single answer such as "2" splits into one value. The contains check compares it
            // with each button's string tag.
            List<String> values = Arrays.asList(answer.split(","));
            for (CompoundButton button : optionButtons) {
                button.setChecked(values.contains(button.getTag()));
            }
        }
    }

    private void clearResponse() {
        for (CompoundButton button : optionButtons) {
            button.setChecked(false);
        }
        for (CheckBox cell : matrixCells) {
            cell.setChecked(false);
        }
        // Clearing a question that was never answered does not create a history.
        if (getHistory(false) != null) {
            getHistory(false).setChoosenOption("");
        }
    }

    private void addBookmarkToggle(LinearLayout parent) {
        cbBookmark = new CheckBox(getActivity());
        cbBookmark.setText("Bookmark");
        cbBookmark.setChecked(testQuestionData.isBookmark());
        cbBookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time onClick runs the checkbox has already toggled, so this reads the new
                // state.
                boolean bookmark = cbBookmark.isChecked();
                testQuestionData.setBookmark(bookmark);
                // The request carries the question id, the subject, textbook and chapter ids, and
                // the SloMap value (empty when null). The last argument is the reverse of the new
                // state.
                new ContentManager(new ContentParser(), TestScreenFragment.this).bookmarkContent(ContentConstants.REQUEST_TAG_BOOKMARK_CONTENT,
                        BOOKMARK_FEATURE_QUESTION, testQuestionData.getId(), "" + subjectId, "" + textbookId, "" + chapterId,
                        testQuestionData.getSloMap() == null ? "" : testQuestionData.getSloMap(), !bookmark);
            }
        });
        parent.addView(cbBookmark);
    }

    /**
     * A failed bookmark request puts the toggle back.
     */
    private void revertBookmark() {
        if (cbBookmark != null) {
            // The model is flipped back first and the checkbox is then set from it, so the two
            // cannot disagree.
            testQuestionData.setBookmark(!testQuestionData.isBookmark());
            cbBookmark.setChecked(testQuestionData.isBookmark());
        }
    }

    private void loadHtml(WebView webView, String html) {
        WebSettings settings = webView.getSettings();
        // JavaScript is enabled so that the MathJax page can render math.
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        String content = html == null ? "" : html;
        // Math markup needs the MathJax page in front of it.
        if (content.contains("<math")) {
            // The asset page, closed with "</div></body></html>", is placed before the question
            // markup.
            content = mathJx + "</div></body></html>" + content;
        }
        // The content passes through HtmlparsingUtil before loading, and it is loaded with no base
        // URL.
        webView.loadDataWithBaseURL(null, HtmlparsingUtil.manipulateHtml(content), "text/html", "UTF-8", null);
    }

    @Override
    public void onAPIResponse(AppData appData, String tag) {
        // The tag is not checked; in the code shown, this fragment is the listener only for
        // bookmark requests. A successful reply keeps the toggle as it is.
        if (appData == null || !appData.isSucceeded()) {
            revertBookmark();
        }
    }

    @Override
    public void onInternalServerError(String message, String tag) {
        // Server and parsing errors undo the bookmark just as a failed reply does.
        revertBookmark();
    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        revertBookmark();
    }
}
