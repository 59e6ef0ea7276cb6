/*
 * Screen with four cascading spinners (board, grade, subject, chapter) that builds an
 * AnAFilterData and returns it to the caller as an activity result. Choosing a board resets the
 * lower lists and loads grades. Choosing a grade requests subjects from the server, and choosing a
 * subject builds chapters locally from its textbooks. Lists come from AuthManager's cache or from
 * server calls whose replies reach onAPIResponse, keyed by request tag. When the incoming filter
 * is marked applied, the saved lists and selections are restored, and the isFilterApplied flag
 * holds the cascade back until a delayed task clears it.
 */
package com.quavodor.school.modules.ana.controller.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.account.model.data.ChapterData;
import com.quavodor.school.modules.account.model.data.SubjectData;
import com.quavodor.school.modules.account.model.data.TextbookData;
import com.quavodor.school.modules.ana.controller.adapters.BoardSpinnerAdapter;
import com.quavodor.school.modules.ana.controller.adapters.ChapterSpinnerAdapter;
import com.quavodor.school.modules.ana.controller.adapters.GradeSpinnerAdapter;
import com.quavodor.school.modules.ana.controller.adapters.SubjectSpinnerAdapter;
import com.quavodor.school.modules.ana.model.data.AnAFilterData;
import com.quavodor.school.modules.app_init_auth.model.data.BoardData;
import com.quavodor.school.modules.app_init_auth.model.data.GradeData;
import com.quavodor.school.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.school.modules.app_init_auth.model.parser.AuthParser;
import com.quavodor.school.modules.askandanswer.model.data.AnAChapterData;
import com.quavodor.school.modules.askandanswer.model.manager.AskAnswerManager;
import com.quavodor.school.modules.askandanswer.model.parser.AskAnswerParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class AnAFilterActivity extends BaseActivity implements OnAPIResponseListener {
	private Spinner spinnerBoard, spinnerGrade, spinnerSubject, spinnerChapter;
	private Button resetFilter;

	/**
	 * Id of the current choice at each level. A value of 0 means the placeholder entry ("Select
	 * Board", "All Subjects" and so on) is chosen.
	 */
	private int selectedBoardId, selectedGradeId, selectedSubjectId,
			selectedChapterId;
	private List<BoardData> boardDataList = new ArrayList<BoardData>();
	private List<GradeData> gradeDataList = new ArrayList<GradeData>();
	private List<SubjectData> subjectDataList = new ArrayList<SubjectData>();
	/**
	 * Holds textbook header entries mixed with chapter entries, in display order.
	 */
	private ArrayList<AnAChapterData> chapterDataList = new ArrayList<AnAChapterData>();
	private AnAFilterData anAFilterData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ana_filter);

		// The same extra key is used for the result in applyFilter and resetFilter, so a returned
		// filter can be passed back in to restore this screen.
		anAFilterData = getIntent().getParcelableExtra("anAFilterData");
		if (anAFilterData == null) {
			anAFilterData = new AnAFilterData();
		}

		initViews();
		initToolBar();

		// The restore path makes no server calls. It rebuilds every spinner from the lists saved
		// inside the filter, and only on this path is the reset button shown.
		if (anAFilterData.isFilterApplied()) {
			resetFilter.setVisibility(View.VISIBLE);
			restoreOldFilter();

		} else {
			getBoardList();
		}
	}

	/**
	 * Called when Filter Data is Already Set
	 */
	private void restoreOldFilter() {
		boardDataList = anAFilterData.getBoardDataList();
		selectedBoardId = anAFilterData.getSelectedBoardId();
		setBoardAdapter();
		spinnerBoard.setSelection(getBoardDataPosition(selectedBoardId));

		gradeDataList = anAFilterData.getGradeDataList();
		selectedGradeId = anAFilterData.getSelectedGradeId();
		setGradeAdapter();
		spinnerGrade.setSelection(getGradeDataPosition(selectedGradeId));

		subjectDataList = anAFilterData.getSubjectDataList();
		selectedSubjectId = anAFilterData.getSelectedSubjectId();
		setSubjectAdapter();
		spinnerSubject
				.setSelection(getSubjectDataPosition(selectedSubjectId));

		chapterDataList = anAFilterData.getChapterDataList();
		selectedChapterId = anAFilterData.getSelectedChapterId();
		setChapterAdapter();
		spinnerChapter
				.setSelection(getAnAChapterDataPosition(selectedChapterId));
		
		// Selection callbacks caused by the setSelection calls above arrive while the flag is
		// still true, so the board, grade and subject listeners skip clearing and refetching the
		// restored lists. After 2000 ms the flag is cleared and user changes cascade normally
		// again.
		spinnerChapter.postDelayed(new Runnable() {
		    
		    @Override
		    public void run() {
		        // Clear the flag after the restored selections so later spinner changes are handled again.
                anAFilterData.setFilterApplied(false);
            }
        }, 2000);
	}

	/**
	 * Select the default board id
	 */
	private void selectDefaultBoard() {
		// Moves the board spinner to the logged-in user's board, but only when the user is not
		// restoring a saved filter.
		if(!anAFilterData.isFilterApplied()){
			int userBoard = QuavodorApplication.getInstance().getLoggedInUserBoardId();
			spinnerBoard.setSelection(getBoardDataPosition(userBoard));
		}
	}

	/**
	 * Search board list and return the board data position
	 */
	private int getBoardDataPosition(int boardId) {
		// The position helpers return the index of the first matching id, or 0 when none matches.
		// That falls back to position 0, which is the placeholder after an init call. For example,
		// boardId 5 missing from the list gives 0.
		int boardPosition = 0;
		for (int i = 0; i < boardDataList.size(); i++) {
			if (boardDataList.get(i).getBoardId() == boardId) {
				boardPosition = i;
				break;
			}
		}
		return boardPosition;
	}

	/**
	 * Search grade list and return the gradeData position
	 */
	private int getGradeDataPosition(int gradeId) {
		int gradePosition = 0;
		for (int i = 0; i < gradeDataList.size(); i++) {
			if (gradeDataList.get(i).getGradeId() == gradeId) {
				gradePosition = i;
				break;
			}
		}
		return gradePosition;
	}

	/**
	 * Search subject list and return the subjectData position
	 */
	private int getSubjectDataPosition(int subjectId) {
		int subjectPosition = 0;
		for (int i = 0; i < subjectDataList.size(); i++) {
			if (subjectDataList.get(i).getSubjectId() == subjectId) {
				subjectPosition = i;
				break;
			}
		}
		return subjectPosition;
	}

	/**
	 * Search Chapter list and return the Chapter position
	 */
	private int getAnAChapterDataPosition(int chapterId) {
		int chapterPosition = 0;
		for (int i = 0; i < chapterDataList.size(); i++) {
			if (chapterDataList.get(i).getChapterId() == chapterId) {
				chapterPosition = i;
				break;
			}
		}
		return chapterPosition;
	}

	/**
	 * select the default grade id
	 */
	private void selectDefaultGrade() {
		if(!anAFilterData.isFilterApplied()){
			int userGrade = QuavodorApplication.getInstance().getLoggedInUserGradeId();
			spinnerGrade.setSelection(getGradeDataPosition(userGrade));
		}
	}
	/**
	 * 
	 * 1) Get Board List from AuthManager. 
	 * 2) If data not available get data from server. 
	 * 3) The server response is handled in onAPIResponse 
	 * 
	 */
	private void getBoardList() {
		AuthManager authManager = new AuthManager(new AuthParser(), this);
		// This local list shadows the field. The cached boards are appended after the "Select
		// Board" placeholder that initBoardList already put in the field.
		ArrayList<BoardData> boardDataList = authManager.getBoardList();
		if (boardDataList != null && boardDataList.size() > 0) {
			this.boardDataList.addAll(boardDataList);
			setBoardAdapter();
			selectDefaultBoard();
		} else {
			showProgressDialog(this);
			// The tag "YOUR_BOARD" must match the case in onAPIResponse that fills the spinner
			// when the reply arrives.
			authManager.pullBoardFromServer("YOUR_BOARD");
		}
	}

	/**
	 * 
	 * 1) Get Grade List from AuthManager. 
	 * 2) If data not available get data from server. 
	 * 3) The server response is handled in onAPIResponse 
	 * 
	 */
	private void getGradeList(BoardData boardData) {
		AuthManager authManager = new AuthManager(new AuthParser(), this);
		List<GradeData> gradeList = authManager
				.getAllGradesOfABoard(boardData.getBoardId());
		if (gradeList != null && gradeList.size() > 0) {
			// Cached grades are appended after the placeholder added by initGradeList in the board
			// listener.
			gradeDataList.addAll(gradeList);
			setGradeAdapter();
			selectDefaultGrade();
		} else {
			showProgressDialog(this);
			ArrayList<BoardData> data = new ArrayList<BoardData>();
			data.add(boardData);
			// The server request uses a parser built with the selected board in a one-item list,
			// and its reply is tagged "YOUR_GRADE".
			AuthManager authManager1 = new AuthManager(new AuthParser(data),
					this);
			authManager1.pullGradeFromServer("YOUR_GRADE",
					boardData.getBoardId() + "");
		}
	}

	/**
	 * 
	 * 1) Get Subject List from the server via AskAnswerManager. 
	 * 2) The response is handled in onAPIResponse 
	 * 
	 */
	private void getSubjectList() {
		// The progress dialog is always shown here, and it is hidden in whichever response
		// callback fires.
		showProgressDialog(this);
		AskAnswerManager askAnswerManager = new AskAnswerManager(new AskAnswerParser(), this);
		// Reads selectedBoardId and selectedGradeId, so the listeners must set both before this
		// call.
		askAnswerManager.getSubjects("ASK_AND_ANSWER_SUBJECT", String.valueOf(selectedBoardId), String.valueOf(selectedGradeId));
	}
	
	/**
	 * Adds one header entry per textbook (isTextBook true) followed by that textbook's chapters,
	 * after the "All Chapters" entry. Textbooks with no chapters are skipped. For example,
	 * textbooks A with 2 chapters, B with 0 and C with 1 give: All Chapters, A, A1, A2, C, C1.
	 */
	private void getChapterList(SubjectData subjectData) {
		List<TextbookData> textbookDataList = subjectData.getTextBookList();
		if (textbookDataList != null && textbookDataList.size() > 0) {
			AnAChapterData allChapterData;
			for (int i = 0; i < textbookDataList.size(); i++) {
				List<ChapterData> chapterDataList = textbookDataList.get(i)
						.getChapterDataList();
				if (chapterDataList != null && chapterDataList.size() != 0) {
					// Textbook header entry
					allChapterData = new AnAChapterData();
					allChapterData.setTextBook(true);
					allChapterData.setTextBookName(textbookDataList.get(i).getName());
					allChapterData.setTextbookId(textbookDataList.get(i).getTextbookId());
					this.chapterDataList.add(allChapterData);

					for (ChapterData chapterData : chapterDataList) {
						allChapterData = new AnAChapterData();
						allChapterData.setTextBook(false);
						allChapterData.setChapterId(chapterData.getChapterId());
						allChapterData.setChapterName(chapterData.getChapterName());
						allChapterData.setTextbookId(textbookDataList.get(i).getTextbookId());
						this.chapterDataList.add(allChapterData);
					}
				}
			}
		}
		setChapterAdapter();
	}

	/**
	 * Each set*Adapter binds a fresh adapter over the current field list, so it must run again
	 * after the list is rebuilt.
	 */
	private void setBoardAdapter() {
		spinnerBoard.setAdapter(new BoardSpinnerAdapter(this,
				R.layout.e_spinner_item, boardDataList));
	}

	private void setGradeAdapter() {
		spinnerGrade.setAdapter(new GradeSpinnerAdapter(this,
				R.layout.e_spinner_item, gradeDataList));
	}

	private void setSubjectAdapter() {
		spinnerSubject.setAdapter(new SubjectSpinnerAdapter(
				this, R.layout.e_spinner_item, subjectDataList));
	}

	private void setChapterAdapter() {
		spinnerChapter.setAdapter(new ChapterSpinnerAdapter(
				this, R.layout.e_spinner_item, chapterDataList));
	}

	private AdapterView.OnItemSelectedListener boardSelectionListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> adapter, View v, int i,
				long lng) {

			// Uses the spinner's selected item rather than the position argument. A null item or
			// an active restore makes this a no-op.
			BoardData boardData = (BoardData) spinnerBoard.getSelectedItem();
			if (boardData != null && !anAFilterData.isFilterApplied()) {
				// Clears grade, subject and chapter back to their placeholders before loading
				// grades for the new board.
				initGradeList();
				initSubjectList();
				initChapterList();
				selectedBoardId = boardData.getBoardId();

				// Id 0 is the "Select Board" placeholder, so no grades are fetched for it.
				if (boardData.getBoardId() != 0)
					getGradeList(boardData);
			}
		}

		public void onNothingSelected(AdapterView<?> arg0) {

		}
	};

	private AdapterView.OnItemSelectedListener gradeSelectionListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> adapter, View v, int i,long lng) {

			GradeData gradeData = (GradeData) spinnerGrade.getSelectedItem();
			if (gradeData != null && !anAFilterData.isFilterApplied()) {
				selectedGradeId = gradeData.getGradeId();
				initSubjectList();
				initChapterList();

				// The "Select Grade" placeholder has id 0 and triggers no subject request.
				if (gradeData.getGradeId() != 0)
					getSubjectList();
			}
		}

		public void onNothingSelected(AdapterView<?> arg0) {

		}
	};

	private AdapterView.OnItemSelectedListener subjectSelectionListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> adapter, View v, int i,
				long lng) {
			SubjectData subjectData = (SubjectData) spinnerSubject
					.getSelectedItem();
			if (subjectData != null && !anAFilterData.isFilterApplied()) {
				selectedSubjectId = subjectData.getSubjectId();
				initChapterList();
				// Choosing "All Subjects" (id 0) leaves only the "All Chapters" entry.
				if (subjectData.getSubjectId() != 0)
					getChapterList(subjectData);
			}
		}

		public void onNothingSelected(AdapterView<?> arg0) {

		}
	};

	private AdapterView.OnItemSelectedListener chapterSelectionListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> adapter, View v, int i,
				long lng) {
			AnAChapterData chapterData = (AnAChapterData) spinnerChapter.getSelectedItem();
			if (chapterData != null) {
				// The id is taken even from a header entry. Headers are never at position 0, so
				// setSelection(0) fires this listener again with "All Chapters" and its id 0.
				// performClick then reopens the dropdown.
				selectedChapterId = chapterData.getChapterId();
				
				if(chapterData.isTextBook()) {
		    		// Textbook headers are not selectable; reset and reopen the list
		    		spinnerChapter.setSelection(0);
		    		spinnerChapter.performClick();
		    	}
			}
		}

		public void onNothingSelected(AdapterView<?> arg0) {

		}
	};

	
	@Override
	public void onAPIResponse(AppData appData, String requestTag) {
		// The dialog is hidden on every response. Failures, including a null appData, go to
		// handleCommonErrors.
		hideProgressDialog();
		if (appData != null && appData.isSucceeded()) {
			switch (requestTag) {
			case "YOUR_BOARD":
				ArrayList<BoardData> boardDataList = (ArrayList<BoardData>) appData.getData();
				if (boardDataList != null && boardDataList.size() > 0) {
					this.boardDataList.addAll(boardDataList);
					setBoardAdapter();
					selectDefaultBoard();
				}
				break;
			case "YOUR_GRADE":
				ArrayList<GradeData> gradeDataList = (ArrayList<GradeData>) appData.getData();
				if (gradeDataList != null && gradeDataList.size() > 0) {
					for (int i = 0; i < gradeDataList.size(); i++) {
						GradeData gradeData = gradeDataList.get(i);
						// Only server grades with id 6 or above are kept. For example, ids 1 to 12
						// add 6 to 12 after the placeholder.
						if (gradeData.getGradeId() >= 6)
							this.gradeDataList.add(gradeData);
					}
					setGradeAdapter();
					selectDefaultGrade();
				}
				break;
			case "ASK_AND_ANSWER_SUBJECT":
				List<SubjectData> arrSubjectList = (List<SubjectData>) appData.getData();
				// Clearing first removes the placeholder from initSubjectList, so "All Subjects"
				// appears exactly once, at position 0, before the server's subjects.
				subjectDataList.clear();
				SubjectData allSubjectData = new SubjectData();
				allSubjectData.setSubjectId(0);
				allSubjectData.setName("All Subjects");
				subjectDataList.add(allSubjectData);

				if (arrSubjectList != null && arrSubjectList.size() > 0) {
					subjectDataList.addAll(arrSubjectList);
				}
				setSubjectAdapter();
				break;
			}
		} else {
			handleCommonErrors(appData);
		}
	}

	@Override
	public void onInternalServerError(String errMsg, String requestTag) {
		hideProgressDialog();
		showLongToast(errMsg);

	}

	@Override
	public void onAPIParsingException(JSONException e, String requestTag) {
		hideProgressDialog();
		showLongToast(e.getMessage());
	}

	private void initToolBar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.anaFilterToolBar);
		toolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);
		toolbar.inflateMenu(R.menu.menu_ana_filter);
		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if (item.getItemId() == R.id.applyFilter) {
					applyFilter();
				}
				// Returns false for every menu item, including applyFilter.
				return false;
			}
		});

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Returns the incoming filter with only the applied flag cleared. The View parameter gives
	 * this method the signature of a click handler.
	 */
	public void resetFilter(View view) {
		resetFilter.setVisibility(View.GONE);
		anAFilterData.setFilterApplied(false);
		Intent mIntent = new Intent();
		mIntent.putExtra(
				"anAFilterData",
				anAFilterData);
		setResult(Activity.RESULT_OK, mIntent);
		finish();
	}

	/**
	 * The lists are stored along with the ids so that restoreOldFilter can rebuild every spinner
	 * without calling the server.
	 */
	private void applyFilter() {
		// Create Intent or Bundle
		anAFilterData.setSelectedBoardId(selectedBoardId);
		anAFilterData.setBoardDataList(boardDataList);

		anAFilterData.setSelectedGradeId(selectedGradeId);
		anAFilterData.setGradeDataList(gradeDataList);

		anAFilterData.setSelectedSubjectId(selectedSubjectId);
		anAFilterData.setSubjectDataList(subjectDataList);

		anAFilterData.setSelectedChapterId(selectedChapterId);
		anAFilterData.setChapterDataList(chapterDataList);
		anAFilterData.setFilterApplied(true);
		Intent mIntent = new Intent();
		mIntent.putExtra(
				"anAFilterData",
				anAFilterData);
		setResult(Activity.RESULT_OK, mIntent);
		finish();
	}

	/**
	 * Each init method empties its list, inserts a placeholder with id 0 and rebinds the adapter.
	 */
	private void initBoardList() {
		boardDataList.clear();
		BoardData boardData = new BoardData();
		boardData.setBoardId(0);
		boardData.setBoardName("Select Board");
		boardDataList.add(boardData);
		setBoardAdapter();
	}

	private void initGradeList() {
		gradeDataList.clear();
		GradeData gradeData = new GradeData();
		gradeData.setGradeId(0);
		gradeData.setGradeName("Select Grade");
		gradeDataList.add(gradeData);
		setGradeAdapter();
	}

	private void initSubjectList() {
		subjectDataList.clear();
		SubjectData subjectData = new SubjectData();
		subjectData.setSubjectId(0);
		subjectData.setName("All Subjects");
		subjectDataList.add(subjectData);
		setSubjectAdapter();
	}

	private void initChapterList() {
		chapterDataList.clear();
        AnAChapterData chapterData = new AnAChapterData();
        chapterData.setChapterId(0);
        chapterData.setChapterName("All Chapters");
        chapterDataList.add(chapterData);
		setChapterAdapter();
	}

	private void initViews() {
		spinnerBoard = (Spinner) findViewById(R.id.spinnerBoard);
		spinnerGrade = (Spinner) findViewById(R.id.spinnerGrade);
		spinnerSubject = (Spinner) findViewById(R.id.spinnerSubject);
		spinnerChapter = (Spinner) findViewById(R.id.spinnerChapter);
		resetFilter = (Button) findViewById(R.id.resetFilter);
		
		// Lists and adapters are set before the listeners are attached below.
		initBoardList();
		initGradeList();
		initSubjectList();
		initChapterList();

		spinnerBoard.setOnItemSelectedListener(boardSelectionListener);
		spinnerGrade.setOnItemSelectedListener(gradeSelectionListener);
		spinnerSubject.setOnItemSelectedListener(subjectSelectionListener);
		spinnerChapter.setOnItemSelectedListener(chapterSelectionListener);
	}

	@Override
	public void sendInternalPageView() {
		sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("AnA Filter"));		
	}

    /**
     * Public overload with a View argument, matching the click-handler signature, and it delegates
     * to the private applyFilter.
     */
    public void applyFilter(View view) {
        applyFilter();
    }
}
