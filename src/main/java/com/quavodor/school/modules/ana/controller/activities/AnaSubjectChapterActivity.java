/*
 * Lets the user pick a subject and then a chapter, and returns the choice to the calling screen as
 * an AnAFilterData result. On start it fills both spinners with a placeholder row whose id is 0,
 * then requests the subject list for the profile's board and grade. The response listener rebuilds
 * the subject spinner. Choosing a subject rebuilds the chapter spinner from that subject's
 * textbooks. The Done handler returns the selected ids only when both the subject id and the
 * chapter id are non-zero.
 */
package com.quavodor.school.modules.ana.controller.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.account.model.data.ChapterData;
import com.quavodor.school.modules.account.model.data.SubjectData;
import com.quavodor.school.modules.account.model.data.TextbookData;
import com.quavodor.school.modules.ana.controller.adapters.ChapterSpinnerAdapter;
import com.quavodor.school.modules.ana.controller.adapters.SubjectSpinnerAdapter;
import com.quavodor.school.modules.ana.model.data.AnAFilterData;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.askandanswer.model.data.AnAChapterData;
import com.quavodor.school.modules.askandanswer.model.manager.AskAnswerManager;
import com.quavodor.school.modules.askandanswer.model.parser.AskAnswerParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class AnaSubjectChapterActivity extends BaseActivity implements OnAPIResponseListener {

    private Spinner spinnerSubject, spinnerChapter;
    /**
     * Index 0 always holds the "Select Subject" placeholder with id 0; server subjects follow it.
     */
    private List<SubjectData> subjectDataList = new ArrayList<>();
    /**
     * Holds a mixed list: the placeholder first, then for each textbook a header row followed by
     * its chapter rows.
     */
    private ArrayList<AnAChapterData> chapterDataList = new ArrayList<>();
    /**
     * Id 0 means nothing is chosen; int fields start at 0, so Done is rejected until real
     * selections arrive.
     */
    private int selectedSubjectId, selectedChapterId, selectedTextBookId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ana_subject_chapter);
        // initViews runs first so both spinners have placeholder adapters before the subject
        // request can call back.
        initViews();
        initToolBar();
        getSubjectList();
    }

    private void getSubjectList() {
        // Every path closes this dialog: the else branch below, or one of the three listener
        // callbacks.
        showProgressDialog(this);
        NewProfileData profileData = QuavodorApplication.getInstance().getNewProfileData();
        if (profileData != null) {
            int boardId = profileData.getBoardId();
            int gradeId = profileData.getGradeId();
            // The request tag passed here must match the case label in onAPIResponse, or the
            // result is ignored.
            new AskAnswerManager(new AskAnswerParser(), this)
                    .getSubjects("ASK_AND_ANSWER_SUBJECT", String.valueOf(boardId), String.valueOf(gradeId));
        } else {
            hideProgressDialog();
        }
    }


    @Override
    public void onAPIResponse(AppData data, String requestType) {
        hideProgressDialog();
        // A null or unsucceeded response goes to handleCommonErrors, and the spinner keeps its
        // placeholder list.
        if (data != null && data.isSucceeded()) {
            switch (requestType) {
                case "ASK_AND_ANSWER_SUBJECT":
                    List<SubjectData> list = (List<SubjectData>) data.getData();
                    // The list is cleared and the placeholder re-added so a repeated response does
                    // not duplicate rows; for example, 4 subjects give 5 entries.
                    subjectDataList.clear();
                    SubjectData subjectData = new SubjectData();
                    subjectData.setSubjectId(0);
                    subjectData.setName("Select Subject");
                    subjectDataList.add(subjectData);
                    if (list != null && list.size() > 0) {
                        subjectDataList.addAll(list);
                    }
                    setSubjectAdapter();
                    break;

                default:
                    break;
            }
        } else {
            handleCommonErrors(data);
        }
    }

    @Override
    public void onInternalServerError(String errorMessage, String requestType) {
        hideProgressDialog();
        showLongToast(errorMessage);
    }

    @Override
    public void onAPIParsingException(JSONException exception, String requestType) {
        hideProgressDialog();
        showLongToast(exception.getMessage());
    }

    @Override
    public void sendInternalPageView() {
    }

    private void initViews() {
        spinnerSubject = findViewById(R.id.spinnerSubject);
        spinnerChapter = findViewById(R.id.spinnerChapter);

        initSubjectList();
        initChapterList();

        spinnerSubject.setOnItemSelectedListener(subjectSelectionListener);
        spinnerChapter.setOnItemSelectedListener(chapterSelectionListener);
    }

    private AdapterView.OnItemSelectedListener subjectSelectionListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            // Reads the item from the spinner rather than the position, so the id matches the
            // adapter's current list.
            SubjectData data = (SubjectData) spinnerSubject.getSelectedItem();

            if (data != null) {
                selectedSubjectId = data.getSubjectId();
                // Resets the chapter list on every subject change, so chapters from the previous
                // subject never remain; the placeholder subject leaves only "Select Chapter".
                initChapterList();

                if (data.getSubjectId() != 0) {
                    getChapterList(data);
                }
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private AdapterView.OnItemSelectedListener chapterSelectionListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            AnAChapterData data = (AnAChapterData) spinnerChapter.getSelectedItem();

            if (data != null) {
                // On a header row, these fields take whatever values that row carries; the header
                // sets only a textbook id, name and flag.
                selectedChapterId = data.getChapterId();
                selectedTextBookId = data.getTextbookId();

                // Textbook headers are not selectable; reopen the chapter list
                if (data.isTextBook()) {
                    // Jumping back to index 0 lands on the placeholder, and performClick reopens
                    // the dropdown so the user can pick an actual chapter.
                    spinnerChapter.setSelection(0);
                    spinnerChapter.performClick();
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private void setSubjectAdapter() {
        // A new adapter is built each time, so the spinner shows the list's contents as they are
        // at this call.
        spinnerSubject.setAdapter(new SubjectSpinnerAdapter(this, R.layout.e_spinner_item, subjectDataList));
    }

    private void setChapterAdapter() {
        spinnerChapter.setAdapter(new ChapterSpinnerAdapter(this, R.layout.e_spinner_item, chapterDataList));
    }

    private void initChapterList() {
        chapterDataList.clear();
        AnAChapterData data = new AnAChapterData();
        data.setChapterId(0);
        data.setChapterName("Select Chapter");
        chapterDataList.add(data);
        setChapterAdapter();
    }

    private void initSubjectList() {
        subjectDataList.clear();
        SubjectData data = new SubjectData();
        data.setSubjectId(0);
        data.setName("Select Subject");
        subjectDataList.add(data);
        setSubjectAdapter();
    }

    private void initToolBar() {
        Toolbar toolbar = findViewById(R.id.anaFilterToolBar);
        toolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Appends to chapterDataList, which the subject listener has just reset to the placeholder
     * alone. For example, textbook A with 3 chapters and textbook B with none gives 5 rows:
     * placeholder, header A and A's 3 chapters; B is skipped.
     */
    private void getChapterList(SubjectData subjectData) {

        List<TextbookData> list = subjectData.getTextBookList();

        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                List<ChapterData> chapters = list.get(i).getChapterDataList();

                // Textbooks with a null or empty chapter list get no header, so a header is never
                // shown without chapters under it.
                if (chapters != null && chapters.size() != 0) {

                    AnAChapterData chapter = new AnAChapterData();
                    chapter.setTextBook(true);
                    chapter.setTextBookName(list.get(i).getName());
                    chapter.setTextbookId(list.get(i).getTextbookId());
                    chapterDataList.add(chapter);

                    for (ChapterData chapterData : chapters) {
                        AnAChapterData anAChapterData = new AnAChapterData();
                        anAChapterData.setTextBook(false);
                        anAChapterData.setChapterId(chapterData.getChapterId());
                        anAChapterData.setChapterName(chapterData.getChapterName());
                        // Each chapter row carries its textbook's id, so selecting it sets
                        // selectedTextBookId as well.
                        anAChapterData.setTextbookId(list.get(i).getTextbookId());
                        chapterDataList.add(anAChapterData);
                    }
                }
            }
        }
        // Runs even when the subject has no textbooks, which leaves only the placeholder row.
        setChapterAdapter();
    }

    public void onDoneClick(View view) {
        // Checks the subject first, so a missing subject is reported before a missing chapter.
        if (selectedSubjectId == 0) {
            showLongToast("Please a select subject");
            return;
        }

        if (selectedChapterId == 0) {
            showLongToast("Please a select chapter");
            return;
        }



        AnAFilterData data = new AnAFilterData();
        data.setSelectedSubjectId(this.selectedSubjectId);
        data.setSelectedChapterId(this.selectedChapterId);
        data.setSelectedTextBookId(this.selectedTextBookId);
        data.setFilterApplied(true);
        Intent intent = new Intent();
        // The caller reads the result under the key "anAFilterData"; leaving by the toolbar close
        // button finishes without setting a result.
        intent.putExtra("anAFilterData", data);
        setResult(RESULT_OK, intent);
        finish();
    }
}
