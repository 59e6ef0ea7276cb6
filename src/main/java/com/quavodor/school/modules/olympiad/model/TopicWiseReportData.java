/*
 * One chapter's question counts, percentage and question numbers, held as plain fields with no
 * logic.
 */
package com.quavodor.school.modules.olympiad.model;

import java.io.Serializable;

/**
 * One chapter of the topic-wise report: how many of its questions were asked, attempted and
 * answered correctly, and the question numbers it covers ("3,7,12").
 */
public class TopicWiseReportData implements Serializable {

	private static final long serialVersionUID = -4626893120722434461L;

	private String chapterName;
	private int noOfQuestion;
	private int attempted;
	private int correct;
	/**
	 * Stored as given; nothing here recomputes it when correct or noOfQuestion changes.
	 */
	private float percentage;
	/**
	 * One comma-separated string, null until set. Callers split it, and the number of entries is
	 * not checked against noOfQuestion.
	 */
	private String quesFlows;

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public int getNoOfQuestion() {
		return noOfQuestion;
	}

	public void setNoOfQuestion(int noOfQuestion) {
		this.noOfQuestion = noOfQuestion;
	}

	public int getAttempted() {
		return attempted;
	}

	public void setAttempted(int attempted) {
		this.attempted = attempted;
	}

	public int getCorrect() {
		return correct;
	}

	public void setCorrect(int correct) {
		this.correct = correct;
	}

	public float getPercentage() {
		return percentage;
	}

	public void setPercentage(float percentage) {
		this.percentage = percentage;
	}

	public String getQuesFlows() {
		return quesFlows;
	}

	public void setQuesFlows(String quesFlows) {
		this.quesFlows = quesFlows;
	}
}
