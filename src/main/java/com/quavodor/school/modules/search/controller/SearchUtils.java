/*
 * Static helpers for the search screens: opening AppSearchActivity for a subject, hiding the
 * keyboard, and turning a textbooks JSON payload into TextbookData objects. getParsedTextbooks
 * walks the "textbooks" array, fills each textbook, attaches chapters from getParsedChapters and
 * raises subject-level flags as it goes. setSubjectFeatureFlags separately derives three subject
 * booleans from the subject's stored textbook list.
 */
package com.quavodor.school.modules.search.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.quavodor.school.modules.account.model.data.ChapterData;
import com.quavodor.school.modules.account.model.data.SubjectData;
import com.quavodor.school.modules.account.model.data.TextbookData;
import com.quavodor.school.modules.content.model.data.Lesson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchUtils {
	
	/**
	 * The subject goes under "subjectData" with FROM_L2_SCREEN as the navigation origin; the cast
	 * needs a Serializable object at runtime.
	 */
	public static void openSearchScreenFromL2TypeScreen(Context context, SubjectData subject) {		
		Intent intentL3 = new Intent(context, AppSearchActivity.class);
		
		intentL3.putExtra("subjectData", (Serializable) subject);
		intentL3.putExtra("navigation_from", AppSearchActivity.FROM_L2_SCREEN);
		context.startActivity(intentL3);
	}


	public static void hideSoftKeyBoard(Activity activity, EditText editTextView) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editTextView.getWindowToken(), 0);
	}
	/**
	 * The textbookId, gradeId and curriculumId keys are required and throw JSONException when
	 * missing, while optInt keys default to 0 and optString keys to "". The subject flags set here
	 * are only ever raised to 1, never cleared.
	 */
	public static List<TextbookData> getParsedTextbooks(JSONObject dataObj,SubjectData subject) throws JSONException {
		List<TextbookData> listTextbooks = new ArrayList<TextbookData>();
		List<TextbookData> listTextbooksSolution = new ArrayList<TextbookData>();
		JSONArray jsonArrTextbook = dataObj.getJSONArray("textbooks");
		JSONObject jsonObjTextbook;
		TextbookData texbk;
		for (int iArray = 0; iArray < jsonArrTextbook.length(); iArray++) {
			Log.d("Search Textbook","Textbook Json Obj Pos"+iArray);
			texbk = new TextbookData();
			jsonObjTextbook = jsonArrTextbook.getJSONObject(iArray);
			texbk.setName(jsonObjTextbook.optString("textbookName"));
			texbk.setTextbookSolutionName(jsonObjTextbook.optString("textbookSolutionName"));
			texbk.setTextbookId(jsonObjTextbook.getInt("textbookId"));
			texbk.setGradeId(jsonObjTextbook.getInt("gradeId"));
			texbk.setCurriculunId(jsonObjTextbook.getInt("curriculumId"));
			texbk.setHasBoardTest(jsonObjTextbook.optInt("hasBoardTest"));
			texbk.setHasChapterTest(jsonObjTextbook.optInt("hasChapterTest"));
			texbk.setHasCurr(jsonObjTextbook.optInt("hasCurr"));
			texbk.setHasFat(jsonObjTextbook.optInt("hasFat"));
			texbk.setHasLiveTestSeries(jsonObjTextbook.optInt("hasLiveTestSeries"));
			texbk.setHasLp(jsonObjTextbook.optInt("hasLp"));
			texbk.setHasModelTest(jsonObjTextbook.optInt("hasModelTest"));
			texbk.setFlow(jsonObjTextbook.optInt("flow"));
			texbk.setHasPuzzle(jsonObjTextbook.optInt("hasPuzzle"));
			texbk.setHasRevisionNotes(jsonObjTextbook.optInt("hasRevisionNotes"));
			texbk.setHasTestGenerator(jsonObjTextbook.optInt("hasTestGenerator"));
			texbk.setHasTranslation(jsonObjTextbook.optInt("hasTranslation"));
			
			// Overwritten for every textbook, so the last one's value stays on the subject. The
			// check further down uses the value from the current iteration: with values 1 then 0,
			// only the first textbook joins the solutions list and the subject ends with 0.
			subject.setHasTextBookSolutions(jsonObjTextbook.optInt("hasTextbookSolution"));
			// Without the key, setHasAccess is not called and the textbook keeps whatever value it
			// had on construction.
			if(jsonObjTextbook.has("hasAccess")) {
				texbk.setHasAccess(jsonObjTextbook.optInt("hasAccess"));
			}
			// boardTest is tracked at subject level
			int boardTest = jsonObjTextbook.optInt("hasBoardTest");
			if (subject.getHasBoardPaper() != 1 && boardTest == 1) {
				subject.setHasBoardPaper(1);
			}
			if (subject.getHasTextBookSolutions() != 0) {
				listTextbooksSolution.add(texbk);
			}
			texbk.setChapterDataList(getParsedChapters(jsonObjTextbook));
			listTextbooks.add(texbk);
			
			if(texbk.getHasChapterTest()==1) {
				subject.setHasChapterTest(1);
			}
			if(texbk.getHasModelTest() == 1) {
				subject.setHasModelTest(1);
			}
			if(texbk.getHasLiveTestSeries() == 1) {
				subject.setHasLiveTestSeries(1);
			}
			if(texbk.getHasTestGenerator() == 1) {
				subject.setHasTestGenerator(1);
			}
		}
		// Replaces the subject's solution list rather than appending to it.
		subject.setTextBookSolutions(listTextbooksSolution);
		return listTextbooks;
	}

	/**
	 * Returns an empty list when "chapters" is missing or is not an array.
	 */
	private static List<ChapterData> getParsedChapters(JSONObject jsonObjTextbook) throws JSONException {
		List<ChapterData> listChapters = new ArrayList<ChapterData>();

		if (jsonObjTextbook.has("chapters")
				&& jsonObjTextbook.get("chapters") instanceof JSONArray) {
			JSONArray jsonArrChapters = jsonObjTextbook.getJSONArray("chapters");

			for (int iObjArray = 0; iObjArray < jsonArrChapters.length(); iObjArray++) {
				Log.d("Search Chapter","Chapter Obj Pos ::"+iObjArray);
				ChapterData chapter = new ChapterData();
				JSONObject jsonChapters = jsonArrChapters.getJSONObject(iObjArray);
				// A missing chapterName throws JSONException; a name equal to "null" in any letter
				// case is dropped below.
				chapter.setChapterName(jsonChapters.getString("chapterName"));
				chapter.setChapterNo(jsonChapters.optInt("chapterNo"));
				chapter.setChapterId(jsonChapters.optInt("chapterId"));
				chapter.setHasRevisionNotes(jsonChapters.optInt("hasRevisionNotes"));
				chapter.setHasLp(jsonChapters.optInt("hasLp"));
				// The chapter's test flag comes from the "textbookHasChapterTest" key, not
				// "hasChapterTest".
				chapter.setHasChapterTest(jsonChapters.optInt("textbookHasChapterTest"));
				chapter.setHasCurr(jsonChapters.optInt("hasCurr"));

				chapter.setIsFree(jsonChapters.optInt("isFree"));
				chapter.setHasAccess(jsonChapters.optInt("hasAccess"));

				// skip chapters whose name is missing
				if ((chapter.getChapterName() == null) || 
						chapter.getChapterName().equalsIgnoreCase("null")) {
				} else {
					listChapters.add(chapter);
				}				
			}
		}
		return listChapters;
	}

	/**
	 * Reads only lessonId from each entry and throws JSONException if it is absent.
	 */
	private static List<Lesson> getParsedLessionList(JSONArray jsonArrLession) throws JSONException {
		List<Lesson> listLessons = new ArrayList<Lesson>();
		for (int iArray = 0; iArray < jsonArrLession.length(); iArray++) {
			JSONObject jsonObjTextbook = jsonArrLession.getJSONObject(iArray);
			Lesson lesson = new Lesson();
			lesson.setLessonId(jsonObjTextbook.getInt("lessonId"));

			listLessons.add(lesson);
		}
		return listLessons;
	}
	
	/**
	 * ORs each flag across all textbooks, and, unlike getParsedTextbooks, writes false when none
	 * has it. Example: one textbook with hasLp 1 and another with hasCurr 1 give study material
	 * and curriculum true and revision notes false; hasCurr feeds setHasNcertSolution.
	 */
	public static void setSubjectFeatureFlags(SubjectData subj) {
		Boolean isRn, isCurriculum, isStudyMaterial;		
		isRn = false;
		isCurriculum = false;
		isStudyMaterial = false;
		Iterator<TextbookData> iter = subj.getTextBookList().iterator();
		while(iter.hasNext()) {
			TextbookData tb = iter.next();
			if(tb.getHasLp() == 1) {
				isStudyMaterial = true;
			}
			if(tb.getHasCurr() == 1) {
				isCurriculum = true;
			}
			if(tb.getHasRevisionNotes() == 1) {
				isRn = true;
			}
		}
		subj.setHasRevisionNotes(isRn);
		subj.setHasNcertSolution(isCurriculum);
		subj.setHasStudyMaterial(isStudyMaterial);
	}

}
