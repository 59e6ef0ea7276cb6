/*
 * The activity runs a three-level cascade of spinners: loading boards leads to loading grades, and
 * loading grades leads to loading subjects. Each level clears its own list and any deeper choices,
 * then restores the remembered id or falls back to the placeholder row. A list comes from data the
 * managers already hold when there is some; otherwise the list is requested from the server. The
 * server reply returns through onAPIResponse, keyed by tag, to the same onBoardsLoaded,
 * onGradesLoaded or onSubjectsLoaded method. The four selected ids are shared fields in which 0
 * means nothing chosen. The chapter arrives separately as the result of
 * SearchChapterDialogActivity.
 */
package com.quavodor.school.modules.search.controller;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.modules.account.model.data.SubjectData;
import com.quavodor.school.modules.app_init_auth.model.data.BoardData;
import com.quavodor.school.modules.app_init_auth.model.data.GradeData;
import com.quavodor.school.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.school.modules.app_init_auth.model.parser.AuthParser;
import com.quavodor.school.modules.askandanswer.model.data.AnAChapterData;
import com.quavodor.school.modules.search.model.data.SearchSubjectData;
import com.quavodor.school.modules.search.model.manager.SearchManager;
import com.quavodor.school.modules.search.model.parser.SearchParser;
import com.quavodor.school.utils.CommonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Filter of the app search: board, grade, subject and chapter. Subjects of the app's own board and
 * grade come from the application; those of another board or grade from the server ("get_sub_data"),
 * kept as the application's changed-board subjects when applied. Apply returns RESULT_OK with the
 * ids as strings ("boardId", "gradeId", "subjectId", "chapterId"), "is_board_change" and
 * "passedChapterName"; Reset returns AppSearchActivity.DEFAULT_FILTER.
 */
public class SearchFilterActivity extends BaseActivity implements OnAPIResponseListener {

    /**
     * Request code for the chapter dialog; onActivityResult acts only on replies that carry it, so
     * results of any other launch are ignored here.
     */
    private static final int REQUEST_CODE_CHAPTER = 3015;
    /** Result code of SearchChapterDialogActivity, with the chapter under "askanswer_chapter_intent". */
    private static final int RESULT_CODE_CHAPTER = 20001;

    /**
     * Each spinner's item position indexes the list of the same level below, because the adapters
     * are always built from those lists.
     */
    private Spinner spinnerBoard, spinnerGrade, spinnerSubject;
    private TextView tvChapter;

    /**
     * Once a load or clear method has filled a list, its index 0 holds a placeholder with id 0. So
     * spinner position 0 and id 0 both mean no choice. The lists stay empty until their first
     * load.
     */
    private final List<BoardData> boardDataList = new ArrayList<BoardData>();
    private final List<GradeData> gradeDataList = new ArrayList<GradeData>();
    private final List<SubjectData> subjectDataList = new ArrayList<SubjectData>();

    /**
     * Zero means unset. Apply refuses a zero board or grade, while a zero subject or chapter
     * stands for all of them.
     */
    private int selectedBoardId, selectedGradeId, selectedSubjectId, selectedChapterId;
    /**
     * Shown and returned only together with a non-zero selectedChapterId; it is null whenever the
     * chapter is cleared.
     */
    private String selectedChapterName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s_search_filter);

        // Without values the filter starts from the app's board and grade, and a start from a
        // subject screen ("SubjectId") starts on that subject.
        Intent intent = getIntent();
        // The keys and the string form match what applyFilter returns, so its result extras can
        // reopen the filter on the same choices.
        selectedBoardId = Utils.parseInt(intent.getStringExtra("boardId"), getAppBoardId());
        selectedGradeId = Utils.parseInt(intent.getStringExtra("gradeId"), getAppGradeId());
        // When both spellings are present, the lower-case "subjectId" is the one read.
        String subjectId = intent.hasExtra("subjectId") ? intent.getStringExtra("subjectId") : intent.getStringExtra("SubjectId");
        selectedSubjectId = Utils.parseInt(subjectId, 0);
        selectedChapterId = Utils.parseInt(intent.getStringExtra("chapterId"), 0);
        // A name without a chapter id is dropped, which keeps the rule that the name is null
        // whenever the id is 0.
        selectedChapterName = selectedChapterId != 0 ? intent.getStringExtra("passedChapterName") : null;

        setupToolbar();
        initUi();
        // Only a true "noResult" extra makes the no-result view visible; otherwise the layout's
        // own visibility stands.
        if (intent.getBooleanExtra("noResult", false)) {
            findViewById(R.id.tvSearchFilterNoResult).setVisibility(View.VISIBLE);
        }
        // Boards load after initUi because onBoardsLoaded rebuilds adapters and calls setSelection
        // on spinners that must already exist.
        loadBoards();
    }

    @Override
    protected void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.searchFilterToolbar);
        toolbar.setTitle("Filter");
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing sets no result, so unlike Apply and Reset the caller receives
                // RESULT_CANCELED and no data.
                finish();
            }
        });
    }

    public void initUi() {
        spinnerBoard = (Spinner) findViewById(R.id.spinnerSearchBoard);
        spinnerGrade = (Spinner) findViewById(R.id.spinnerSearchGrade);
        spinnerSubject = (Spinner) findViewById(R.id.spinnerSearchSubject);
        tvChapter = (TextView) findViewById(R.id.tvSearchFilterChapter);

        // The lists are still empty at this point; each load method rebuilds its adapter once data
        // is in.
        setBoardAdapter();
        setGradeAdapter();
        setSubjectAdapter();
        // Shows the chapter name passed in the intent, or "All Chapters" when there is none.
        updateChapterView();

        // Programmatic selections carry the id already selected, so the listeners act only on the
        // user's choices.
        spinnerBoard.setOnItemSelectedListener(new SelectionListener() {
            @Override
            void onSelected(int position) {
                int boardId = boardDataList.get(position).getBoardId();
                if (boardId != selectedBoardId) {
                    selectedBoardId = boardId;
                    // Grade ids are looked up within the chosen board, so a new board drops the
                    // grade, the subject and the chapter. If the placeholder board (id 0) is
                    // picked, loadGrades leaves only "Select Grade".
                    selectedGradeId = 0;
                    clearSubjects();
                    loadGrades();
                }
            }
        });
        spinnerGrade.setOnItemSelectedListener(new SelectionListener() {
            @Override
            void onSelected(int position) {
                int gradeId = gradeDataList.get(position).getGradeId();
                if (gradeId != selectedGradeId) {
                    // If the placeholder grade is picked, selectedGradeId becomes 0 and
                    // loadSubjects stops after adding "All Subjects".
                    selectedGradeId = gradeId;
                    clearSubjects();
                    loadSubjects();
                }
            }
        });
        spinnerSubject.setOnItemSelectedListener(new SelectionListener() {
            @Override
            void onSelected(int position) {
                int subjectId = subjectDataList.get(position).getSubjectId();
                if (subjectId != selectedSubjectId) {
                    selectedSubjectId = subjectId;
                    // A chapter belongs to one subject, so any change of subject resets it to all
                    // chapters.
                    clearChapter();
                }
            }
        });

        tvChapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChapterDialog();
            }
        });
        ((Button) findViewById(R.id.btnSearchFilterApply)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilter();
            }
        });
        ((Button) findViewById(R.id.btnSearchFilterReset)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result code is passed without a data Intent, so the caller receives null
                // data.
                setResult(AppSearchActivity.DEFAULT_FILTER);
                finish();
            }
        });
    }

    private int getAppBoardId() {
        return CommonUtils.getAppBoardId();
    }

    private int getAppGradeId() {
        return CommonUtils.getAppGradeId(CommonUtils.getAppBoardId(),
                QuavodorApplication.getInstance().getNewProfileData().getGradeId());
    }

    /**
     * Returns true when either id differs from the app's own, so a change of grade alone counts as
     * well. For example, with app board 2 and grade 5, choosing board 2 and grade 6 gives true.
     * The app ids are read again on every call.
     */
    private boolean isBoardChange() {
        return selectedBoardId != getAppBoardId() || selectedGradeId != getAppGradeId();
    }

    /* ---------------- boards, grades and subjects ---------------- */

    private void loadBoards() {
        // When the board list is null or empty, the server is asked and the reply returns under
        // tag "YOUR_BOARD". Every callback below hides the progress dialog.
        AuthManager authManager = new AuthManager(new AuthParser(), this);
        ArrayList<BoardData> boards = authManager.getBoardList();
        if (boards != null && boards.size() > 0) {
            onBoardsLoaded(boards);
        } else {
            showProgressDialog(this);
            authManager.pullBoardFromServer("YOUR_BOARD");
        }
    }

    private void onBoardsLoaded(List<BoardData> boards) {
        boardDataList.clear();
        boardDataList.add(placeholderBoard());
        boardDataList.addAll(boards);
        setBoardAdapter();
        // A start id missing from the list maps to position 0. For example, a passed boardId of 99
        // that is absent resets board and grade to 0 and clears subjects, and loadGrades then
        // stops early.
        int position = getBoardPosition(selectedBoardId);
        if (position == 0) {
            selectedBoardId = 0;
            selectedGradeId = 0;
            clearSubjects();
        }
        spinnerBoard.setSelection(position);
        // Grades load directly rather than through the spinner listener, because that listener's
        // id check ignores this programmatic selection.
        loadGrades();
    }

    private void loadGrades() {
        // Resetting to the placeholder first means that while a server fetch is pending, the
        // spinner shows only "Select Grade" and SelectionListener ignores it.
        gradeDataList.clear();
        gradeDataList.add(placeholderGrade());
        setGradeAdapter();
        if (selectedBoardId == 0) {
            return;
        }
        // Grades come first from the AuthManager that has no listener; only a null or empty answer
        // triggers a server request with tag "YOUR_GRADE".
        List<GradeData> grades = new AuthManager().getAllGradesOfABoard(selectedBoardId);
        if (grades != null && grades.size() > 0) {
            onGradesLoaded(grades);
        } else {
            // selectedBoardId is non-zero here, and onBoardsLoaded zeroes any id that is missing
            // from the list. So this lookup finds the chosen board rather than the placeholder.
            BoardData board = boardDataList.get(getBoardPosition(selectedBoardId));
            ArrayList<BoardData> boards = new ArrayList<BoardData>();
            boards.add(board);
            showProgressDialog(this);
            new AuthManager(new AuthParser(boards), this).pullGradeFromServer("YOUR_GRADE", selectedBoardId + "");
        }
    }

    private void onGradesLoaded(List<GradeData> grades) {
        gradeDataList.clear();
        gradeDataList.add(placeholderGrade());
        gradeDataList.addAll(grades);
        setGradeAdapter();
        // Same fallback as for boards: a grade id not offered by this board becomes 0, and the
        // subjects are cleared.
        int position = getGradePosition(selectedGradeId);
        if (position == 0) {
            selectedGradeId = 0;
            clearSubjects();
        }
        spinnerGrade.setSelection(position);
        loadSubjects();
    }

    /**
     * The app's own board and grade use the application's search subjects; any other pair asks the
     * server.
     */
    private void loadSubjects() {
        subjectDataList.clear();
        subjectDataList.add(placeholderSubject());
        setSubjectAdapter();
        // Without both ids there is nothing to request, so the list keeps only "All Subjects".
        if (selectedBoardId == 0 || selectedGradeId == 0) {
            return;
        }
        if (!isBoardChange()) {
            // onSubjectsLoaded accepts a null list and then keeps just the placeholder.
            onSubjectsLoaded(QuavodorApplication.getInstance().getSubjectListForSearch());
            return;
        }
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // The dialog opens only after the package lookup succeeds, so the failure branch has
            // no dialog left to hide.
            showProgressDialog(this);
            new SearchManager(new SearchParser(), this).getSubjects("get_sub_data", selectedBoardId + "",
                    selectedGradeId + "", packageInfo);
        } catch (PackageManager.NameNotFoundException e) {
            showLongToast(e.getMessage());
        }
    }

    private void onSubjectsLoaded(List<SubjectData> subjects) {
        subjectDataList.clear();
        subjectDataList.add(placeholderSubject());
        if (subjects != null) {
            subjectDataList.addAll(subjects);
        }
        setSubjectAdapter();
        // A subject kept from the intent or from an earlier choice stays selected if the new list
        // has it. For example, a starting subject 7 survives when 7 is among the fetched subjects;
        // otherwise the subject becomes 0 and the chapter is cleared.
        int position = getSubjectPosition(selectedSubjectId);
        if (position == 0) {
            selectedSubjectId = 0;
            clearChapter();
        }
        spinnerSubject.setSelection(position);
    }

    /**
     * Used when a board or grade change makes the old subject meaningless; it clears the chapter
     * along with it.
     */
    private void clearSubjects() {
        selectedSubjectId = 0;
        subjectDataList.clear();
        subjectDataList.add(placeholderSubject());
        setSubjectAdapter();
        clearChapter();
    }

    /* ---------------- chapter ---------------- */

    private void openChapterDialog() {
        if (selectedSubjectId == 0) {
            showShortToast("Select a subject first");
            return;
        }
        // The row is found by id. An id that is not yet in the list gives position 0, the
        // placeholder row.
        SubjectData subject = subjectDataList.get(getSubjectPosition(selectedSubjectId));
        if (subject.getTextBookList() == null || subject.getTextBookList().isEmpty()) {
            showShortToast("This subject has no chapters to choose from");
            return;
        }
        Intent intent = new Intent(this, SearchChapterDialogActivity.class);
        // The cast selects the Serializable overload of putExtra.
        intent.putExtra("passedSubject", (Serializable) subject);
        // The dialog gets the board and grade as ints, unlike the string ids this screen itself
        // reads and returns.
        intent.putExtra("OtherBoardGradeSearch", isBoardChange());
        intent.putExtra("Board_Id", selectedBoardId);
        intent.putExtra("Grade_Id", selectedGradeId);
        startActivityForResult(intent, REQUEST_CODE_CHAPTER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled dialog, another result code or missing data leaves the current chapter as it
        // was.
        if (requestCode == REQUEST_CODE_CHAPTER && resultCode == RESULT_CODE_CHAPTER && data != null) {
            AnAChapterData chapter = (AnAChapterData) data.getSerializableExtra("askanswer_chapter_intent");
            // Row 0 ("Select Chapters") carries chapter id 0, which means every chapter.
            if (chapter == null || chapter.getChapterId() == 0) {
                clearChapter();
            } else {
                selectedChapterId = chapter.getChapterId();
                selectedChapterName = chapter.getChapterName();
                updateChapterView();
            }
        }
    }

    private void clearChapter() {
        selectedChapterId = 0;
        selectedChapterName = null;
        updateChapterView();
    }

    private void updateChapterView() {
        // Both checks are needed: a chapter id without a name still shows "All Chapters".
        tvChapter.setText(selectedChapterId != 0 && selectedChapterName != null ? selectedChapterName : "All Chapters");
    }

    /* ---------------- result ---------------- */

    private void applyFilter() {
        // Subject and chapter may stay at 0, which returns "0" and means all subjects or all
        // chapters.
        if (selectedBoardId == 0 || selectedGradeId == 0) {
            showShortToast("Select a board and a grade");
            return;
        }
        boolean boardChange = isBoardChange();
        if (boardChange) {
            // The search screen looks the chosen subjects up in this list.
            QuavodorApplication.getInstance().setChangeSubjectList(
                    new ArrayList<SubjectData>(subjectDataList.subList(1, subjectDataList.size())));
        }
        Intent result = new Intent();
        // Ids go out as decimal strings, so an unset subject or chapter is sent as "0". The
        // chapter name may be null.
        result.putExtra("boardId", String.valueOf(selectedBoardId));
        result.putExtra("gradeId", String.valueOf(selectedGradeId));
        result.putExtra("subjectId", String.valueOf(selectedSubjectId));
        result.putExtra("chapterId", String.valueOf(selectedChapterId));
        result.putExtra("is_board_change", boardChange);
        result.putExtra("passedChapterName", selectedChapterName);
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    /* ---------------- server replies ---------------- */

    @Override
    public void onAPIResponse(AppData appData, String tag) {
        // The dialog is hidden before any check, so a failed or unknown reply also closes it.
        hideProgressDialog();
        if (appData == null || !appData.isSucceeded()) {
            handleCommonErrors(appData);
            return;
        }
        // Replies whose tag matches none of the three cases are ignored after the dialog is
        // hidden.
        switch (tag) {
            case "YOUR_BOARD":
                ArrayList<BoardData> boards = (ArrayList<BoardData>) appData.getData();
                if (boards != null) {
                    onBoardsLoaded(boards);
                }
                break;
            case "YOUR_GRADE":
                ArrayList<GradeData> grades = (ArrayList<GradeData>) appData.getData();
                if (grades != null) {
                    onGradesLoaded(grades);
                }
                break;
            case "get_sub_data":
                // This cast depends on SearchParser answering "get_sub_data" with a
                // SearchSubjectData, not with the plain AppData used by the other tags. An error
                // message is shown, but the list is still applied, which may leave only the
                // placeholder.
                SearchSubjectData subjectData = (SearchSubjectData) appData;
                if (subjectData.getErrorMessage() != null) {
                    showLongToast(subjectData.getErrorMessage());
                }
                onSubjectsLoaded(subjectData.getSubjectlist());
                break;
        }
    }

    @Override
    public void onInternalServerError(String message, String tag) {
        hideProgressDialog();
        // The lists keep whatever they held before the request, so the user can pick again to
        // retry.
        showLongToast(message);
    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        hideProgressDialog();
        showLongToast(e.getMessage());
    }

    @Override
    public void sendInternalPageView() {
        sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("Search Filter"));
    }

    /* ---------------- lists ---------------- */

    private BoardData placeholderBoard() {
        // The placeholder ids are 0 to match the "nothing chosen" value of the selected-id fields.
        BoardData board = new BoardData();
        board.setBoardId(0);
        board.setBoardName("Select Board");
        return board;
    }

    private GradeData placeholderGrade() {
        GradeData grade = new GradeData();
        grade.setGradeId(0);
        grade.setGradeName("Select Grade");
        return grade;
    }

    private SubjectData placeholderSubject() {
        SubjectData subject = new SubjectData();
        subject.setSubjectId(0);
        subject.setName("All Subjects");
        return subject;
    }

    /**
     * Runs a linear search and returns the first row with the id. A miss returns 0, the
     * placeholder row, which callers treat as "none" and use to reset the id. The grade and
     * subject lookups below work the same way.
     */
    private int getBoardPosition(int boardId) {
        for (int i = 0; i < boardDataList.size(); i++) {
            if (boardDataList.get(i).getBoardId() == boardId) {
                return i;
            }
        }
        return 0;
    }

    private int getGradePosition(int gradeId) {
        for (int i = 0; i < gradeDataList.size(); i++) {
            if (gradeDataList.get(i).getGradeId() == gradeId) {
                return i;
            }
        }
        return 0;
    }

    private int getSubjectPosition(int subjectId) {
        for (int i = 0; i < subjectDataList.size(); i++) {
            if (subjectDataList.get(i).getSubjectId() == subjectId) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Each call builds a fresh adapter from the current names, so callers call setSelection
     * afterwards to show the id they kept.
     */
    private void setBoardAdapter() {
        List<String> names = new ArrayList<String>();
        for (BoardData board : boardDataList) {
            names.add(board.getBoardName());
        }
        spinnerBoard.setAdapter(namesAdapter(names));
    }

    private void setGradeAdapter() {
        List<String> names = new ArrayList<String>();
        for (GradeData grade : gradeDataList) {
            names.add(grade.getGradeName());
        }
        spinnerGrade.setAdapter(namesAdapter(names));
    }

    private void setSubjectAdapter() {
        List<String> names = new ArrayList<String>();
        for (SubjectData subject : subjectDataList) {
            names.add(subject.getName());
        }
        spinnerSubject.setAdapter(namesAdapter(names));
    }

    private ArrayAdapter<String> namesAdapter(List<String> names) {
        // Uses the platform's standard layouts for the closed spinner and for its drop-down rows.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    /** Spinner listener that ignores "nothing selected". */
    private abstract static class SelectionListener implements AdapterView.OnItemSelectedListener {

        abstract void onSelected(int position);

        /** A list that holds only its placeholder is still loading: its selection is no user's choice. */
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (parent.getCount() > 1)
                onSelected(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
