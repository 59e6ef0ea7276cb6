package com.quavodor.school.modules.askandanswer.model.data;

import com.quavodor.school.application.model.data.AppData;

/**
 * The reply to asking a question. It keeps what was asked, so that the similar-questions screen
 * can ask it again, and either the server's message or the similar questions it found.
 */
public class AddAsnwerData extends AppData {

	private static final long serialVersionUID = 1L;

	private String askQuestionJsonString, ques, referer, message;
	private int curriculumId, gradeId, subjectId, textbookId, chapterId, questionId;
	private boolean isRepeat, status;
	/**
	 * Curriculum, grade, textbook, subject, chapter and question text, in that order.
	 */
	private String[] responseArray;
	private AskandAnswerInitData askandAnswerInitData;

	public void setAskQuestionJsonString(String askQuestionJsonString) {
		this.askQuestionJsonString = askQuestionJsonString;
	}

	public void setQues(String ques) {
		this.ques = ques;
	}

	public void setReferer(String referer) {
		this.referer = referer;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setCurriculumId(int curriculumId) {
		this.curriculumId = curriculumId;
	}

	public void setGradeId(int gradeId) {
		this.gradeId = gradeId;
	}

	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}

	public void setTextbookId(int textbookId) {
		this.textbookId = textbookId;
	}

	public void setChapterId(int chapterId) {
		this.chapterId = chapterId;
	}

	public void setQuestionId(int questionId) {
		this.questionId = questionId;
	}

	public void setIsRepeat(boolean isRepeat) {
		this.isRepeat = isRepeat;
	}

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public String[] getResponseArray() {
		return responseArray;
	}

	public void setResponseArray(String[] responseArray) {
		this.responseArray = responseArray;
	}

	public AskandAnswerInitData getAskandAnswerInitData() {
		return askandAnswerInitData;
	}

	public void setAskandAnswerInitData(AskandAnswerInitData askandAnswerInitData) {
		this.askandAnswerInitData = askandAnswerInitData;
	}
}
