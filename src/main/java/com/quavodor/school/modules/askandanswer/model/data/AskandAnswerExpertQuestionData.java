/*
 * Holds one question as read from the server, with its answers attached. The shared markup, vote
 * and flag state comes from InitListener, and this class supplies InitListener's abstract
 * expert-seal accessors from its own field. answerData is the single answer shown with the
 * question, while answersList collects the answers of a thread. The list starts empty, so
 * addAnswersList can be called without first setting a list.
 */
package com.quavodor.school.modules.askandanswer.model.data;

import com.quavodor.school.modules.askandanswer.utils.InitListener;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One question as Gson reads it from a question list or thread. The ids stay strings, as the
 * server sends them; answersList holds the thread's answers and answerData the one shown in lists.
 */
public class AskandAnswerExpertQuestionData extends InitListener implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Counts and flags stay strings exactly as received and are never parsed here. Of these
	 * fields, only noOfComments and expertSeal can be changed after reading.
	 */
	private String userId, lastAsked, noOfComments, isExpert, hasExpertUp, expertSeal, url;
	private String curriculumId, gradeId, subjectId, textbookId, chapterId;
	private AskandAnswerExpertAnswerData answerData;
	/**
	 * Starts as an empty list rather than null, so a question with no answers gives an empty list
	 * to iterate.
	 */
	private ArrayList<AskandAnswerExpertAnswerData> answersList = new ArrayList<AskandAnswerExpertAnswerData>();

	public String getUserId() {
		return userId;
	}

	public String getLastAsked() {
		return lastAsked;
	}

	public String getNoOfComments() {
		return noOfComments;
	}

	public void setNoOfComments(String noOfComments) {
		this.noOfComments = noOfComments;
	}

	public String getIsExpert() {
		return isExpert;
	}

	public String getHasExpertUp() {
		return hasExpertUp;
	}

	/**
	 * Fills InitListener's abstract getter with this class's own expertSeal field.
	 */
	@Override
	public String getExpertSeal() {
		return expertSeal;
	}

	@Override
	public void setExpertSeal(String expertSeal) {
		this.expertSeal = expertSeal;
	}

	public String getUrl() {
		return url;
	}

	public String getCurriculumId() {
		return curriculumId;
	}

	public String getGradeId() {
		return gradeId;
	}

	public String getSubjectId() {
		return subjectId;
	}

	public String getTextbookId() {
		return textbookId;
	}

	public String getChapterId() {
		return chapterId;
	}

	public AskandAnswerExpertAnswerData getAnswerData() {
		return answerData;
	}

	public void setAnswerData(AskandAnswerExpertAnswerData answerData) {
		this.answerData = answerData;
	}

	public ArrayList<AskandAnswerExpertAnswerData> getAnswersList() {
		return answersList;
	}

	/**
	 * Replaces the list object itself, so the caller's list becomes the one that addAnswersList
	 * appends to; passing null makes any later addAnswersList throw NullPointerException.
	 */
	public void setAnswersList(ArrayList<AskandAnswerExpertAnswerData> answersList) {
		this.answersList = answersList;
	}

	public void addAnswersList(AskandAnswerExpertAnswerData answer) {
		answersList.add(answer);
	}
}
