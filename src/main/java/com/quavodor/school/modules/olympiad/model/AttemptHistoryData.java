/*
 * Carries one attempt's outcome counts, marks, per-outcome times and remaining time, plus that
 * attempt's per-question responses as QuestionHistoryData objects. Every member is a plain field
 * with a getter and a setter. Nothing validates a value, derives one field from another or keeps
 * related fields consistent. Instances are Serializable with a fixed version id, and the nested
 * response list is serialized along with them.
 */
package com.quavodor.school.modules.olympiad.model;

import java.io.Serializable;
import java.util.List;

/**
 * One attempt at a test as the stats API reports it. Status 1 is in progress, 2 finished and 3
 * waiting for uploaded answers; times are in seconds and the attempt date in epoch milliseconds.
 */
public class AttemptHistoryData implements Serializable {

	/**
	 * Kept fixed so that instances serialized before a compatible field change still deserialize;
	 * changing it makes older serialized forms fail with InvalidClassException.
	 */
	private static final long serialVersionUID = -6083360750871296545L;

	private int testId;
	private int testUserId;
	/**
	 * Starts at 0, which is none of the three statuses, so an object never given a status matches
	 * neither the in-progress nor the finished case.
	 */
	private int status;
	private int attempt;
	private int currentQuestion;
	private int totalQuesAttempt;
	/**
	 * A float, so a fractional total such as 7.5 is kept rather than rounded to a whole number.
	 */
	private float marksSecured;
	private int correctTime;
	private int inCorrectTime;
	private int skippedTime;
	/**
	 * Seconds as an int. formattedTimeLeft is a separate string, and nothing updates one when the
	 * other changes, so a caller that changes this must reset the text too.
	 */
	private int time_left;
	private String formattedTimeLeft;
	private int incorrectQues;
	private int skippedQues;
	private int order;
	private long attempDate;
	/**
	 * Null until set. The getter hands back this same list, so changes a caller makes to it show
	 * up in this attempt.
	 */
	private List<QuestionHistoryData> questionHistory;

	public int getTestId() {
		return testId;
	}

	public void setTestId(int testId) {
		this.testId = testId;
	}

	public int getTestUserId() {
		return testUserId;
	}

	public void setTestUserId(int testUserId) {
		this.testUserId = testUserId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getAttempt() {
		return attempt;
	}

	public void setAttempt(int attempt) {
		this.attempt = attempt;
	}

	public int getCurrentQuestion() {
		return currentQuestion;
	}

	public void setCurrentQuestion(int currentQuestion) {
		this.currentQuestion = currentQuestion;
	}

	public int getTotalQuesAttempt() {
		return totalQuesAttempt;
	}

	public void setTotalQuesAttempt(int totalQuesAttempt) {
		this.totalQuesAttempt = totalQuesAttempt;
	}

	public float getMarksSecured() {
		return marksSecured;
	}

	public void setMarksSecured(float marksSecured) {
		this.marksSecured = marksSecured;
	}

	public int getCorrectTime() {
		return correctTime;
	}

	public void setCorrectTime(int correctTime) {
		this.correctTime = correctTime;
	}

	public int getInCorrectTime() {
		return inCorrectTime;
	}

	public void setInCorrectTime(int inCorrectTime) {
		this.inCorrectTime = inCorrectTime;
	}

	public int getSkippedTime() {
		return skippedTime;
	}

	public void setSkippedTime(int skippedTime) {
		this.skippedTime = skippedTime;
	}

	public int getTime_left() {
		return time_left;
	}

	public void setTime_left(int time_left) {
		this.time_left = time_left;
	}

	public String getFormattedTimeLeft() {
		return formattedTimeLeft;
	}

	public void setFormattedTimeLeft(String formattedTimeLeft) {
		this.formattedTimeLeft = formattedTimeLeft;
	}

	public int getIncorrectQues() {
		return incorrectQues;
	}

	public void setIncorrectQues(int incorrectQues) {
		this.incorrectQues = incorrectQues;
	}

	public int getSkippedQues() {
		return skippedQues;
	}

	public void setSkippedQues(int skippedQues) {
		this.skippedQues = skippedQues;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public long getAttempDate() {
		return attempDate;
	}

	public void setAttempDate(long attempDate) {
		this.attempDate = attempDate;
	}

	public List<QuestionHistoryData> getQuestionHistory() {
		return questionHistory;
	}

	public void setQuestionHistory(List<QuestionHistoryData> questionHistory) {
		this.questionHistory = questionHistory;
	}
}
