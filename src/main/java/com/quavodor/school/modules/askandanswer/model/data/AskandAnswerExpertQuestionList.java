/*
 * One list entry that pairs a question with an answer. The int key orders the entries through
 * compareTo. The entry also carries a list of live class items and inherits the card type data of
 * AnaCardTypeData.
 */
package com.quavodor.school.modules.askandanswer.model.data;

import com.quavodor.school.modules.ana.model.AnaCardTypeData;
import com.quavodor.school.modules.live_class.freemium.model.data.LiveClassItem;

import java.io.Serializable;
import java.util.ArrayList;

public class AskandAnswerExpertQuestionList extends AnaCardTypeData implements
		Serializable, Comparable<AskandAnswerExpertQuestionList> {

	private static final long serialVersionUID = 1L;

	private int key;
	private boolean isShowHeader;
	private AskandAnswerExpertQuestionData question;
	private AskandAnswerExpertAnswerData answer;

	/**
	 * The list starts empty, so the getter returns null only if a caller stores null through the
	 * setter.
	 */
	private ArrayList<LiveClassItem> dashboardTopHeaderLiveClassItemArrayList = new ArrayList<>();


	public boolean isShowHeader() {
		return isShowHeader;
	}

	public void setShowHeader(boolean isShowHeader) {
		this.isShowHeader = isShowHeader;
	}

	public int getKey() {
		return key;
	}

	public void setKey(int key) {
		this.key = key;
	}

	public AskandAnswerExpertQuestionData getQuestion() {
		return question;
	}

	public void setQuestion(AskandAnswerExpertQuestionData question) {
		this.question = question;
	}

	public AskandAnswerExpertAnswerData getAnswer() {
		return answer;
	}

	public void setAnswer(AskandAnswerExpertAnswerData answer) {
		this.answer = answer;
	}

	/**
	 * Orders entries by key in ascending order: key 2 against key 5 gives -1. The explicit
	 * comparisons avoid the int overflow that subtracting keys near the Integer limits would
	 * cause.
	 */
	@Override
	public int compareTo(AskandAnswerExpertQuestionList another) {
		if (another.getKey() > this.getKey())
			return -1;
		else if (another.getKey() == this.getKey())
			return 0;
		else
			return 1;
	}

	public ArrayList<LiveClassItem> getDashboardTopHeaderLiveClassItemArrayList() {
		return dashboardTopHeaderLiveClassItemArrayList;
	}

	public void setDashboardTopHeaderLiveClassItemArrayList(ArrayList<LiveClassItem> dashboardTopHeaderLiveClassItemArrayList) {
		this.dashboardTopHeaderLiveClassItemArrayList = dashboardTopHeaderLiveClassItemArrayList;
	}
}
