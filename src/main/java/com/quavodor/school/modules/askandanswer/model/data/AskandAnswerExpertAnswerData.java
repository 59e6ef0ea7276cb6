/*
 * One answer in the ask-and-answer flow, built on InitListener. Most of its values are kept as the
 * strings they arrive as. compareTo orders answers by their inherited up count, which AnAUtils
 * converts to an int. getExpertSeal and setExpertSeal override the inherited accessors so that the
 * seal lives in this class's own field.
 */
package com.quavodor.school.modules.askandanswer.model.data;

import com.quavodor.school.modules.askandanswer.utils.AnAUtils;
import com.quavodor.school.modules.askandanswer.utils.InitListener;

import java.io.Serializable;

public class AskandAnswerExpertAnswerData extends InitListener implements
        Serializable, Comparable<AskandAnswerExpertAnswerData> {

	private static final long serialVersionUID = 1L;

	private int key;
	private int likedBy;
	private String hasExpertUp, isExpert, isQuestion,linkedQustionAnswer ;
	private String userId, lastAsked;
	private String noOfComments, expertSeal, threadId;
	private boolean isShowHeader;

	public String getLinkedQustionAnswer() {
		return linkedQustionAnswer;
	}
	public void setLinkedQustionAnswer(String linkedQustionAnswer) {
		this.linkedQustionAnswer = linkedQustionAnswer;
	}

	public int getKey() {
		return key;
	}

	public void setKey(int key) {
		this.key = key;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getIsQuestion() {
		return isQuestion;
	}

	public void setIsQuestion(String isQuestion) {
		this.isQuestion = isQuestion;
	}

	

	public String getLastAsked() {
		return lastAsked;
	}

	public void setLastAsked(String lastAsked) {
		this.lastAsked = lastAsked;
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

	public void setIsExpert(String isExpert) {
		this.isExpert = isExpert;
	}

	public String getHasExpertUp() {
		return hasExpertUp;
	}

	public void setHasExpertUp(String hasExpertUp) {
		this.hasExpertUp = hasExpertUp;
	}

	/**
	 * Because of this override, callers reaching the inherited accessor get the value stored here.
	 */
	@Override
	public String getExpertSeal() {
		return expertSeal;
	}

	@Override
	public void setExpertSeal(String expertSeal) {
		this.expertSeal = expertSeal;
	}

	public String getThreadId() {
		return threadId;
	}

	public void setThreadId(String threadId) {
		this.threadId = threadId;
	}

	public int getLikedBy() {
		return likedBy;
	}

	public void setLikedBy(int likedBy) {
		this.likedBy = likedBy;
	}

	/**
	 * Sorts by up count in ascending order. For example, if this has "5" and another has "3", the
	 * first test (3 > 5) and the second test (3 == 5) both fail, so the result is 1 and this sorts
	 * after another. Any exception during conversion is printed and reported as -1, which places
	 * this before another.
	 */
	@Override
	public int compareTo(AskandAnswerExpertAnswerData another) {
		try {
			if (AnAUtils.convertStringToInt(another.getNoOfUp()) > AnAUtils
					.convertStringToInt(this.getNoOfUp())) {
				return -1;
			} else if (AnAUtils.convertStringToInt(another.getNoOfUp()) == AnAUtils
					.convertStringToInt(this.getNoOfUp())) {
				return 0;
			} else {
				return 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * This flag is separate from the isShowHeader field of the question list entry; each object
	 * carries its own.
	 */
	public boolean isShowHeader() {
		return isShowHeader;
	}

	public void setShowHeader(boolean isShowHeader) {
		this.isShowHeader = isShowHeader;
	}

}
