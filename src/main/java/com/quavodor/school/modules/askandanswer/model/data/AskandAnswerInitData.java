/*
 * Holds the result of loading the question list. It keeps a total question count as a string, a
 * message and a status flag, and one question record. It also keeps the ordered list of question
 * entries and a map of users keyed by string. It also holds a sorted set of separator positions, a
 * list of search hit positions and a fetched count. The collections start empty, and most of the
 * list and map setters add to them rather than replace them.
 */
package com.quavodor.school.modules.askandanswer.model.data;

import com.quavodor.school.modules.ana.model.AnaCardTypeData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class AskandAnswerInitData extends AnaCardTypeData implements  Serializable {

	private static final long serialVersionUID = 1L;

	private String TOTALQUESTIONS;
	private String message;
	private AskandAnswerExpertQuestionData questionData;
	private List<AskandAnswerExpertQuestionList> questionList = new ArrayList<AskandAnswerExpertQuestionList>();
	private Map<String, AskandAnswerUserData> usersMap = new HashMap<String, AskandAnswerUserData>();
	private boolean status;
	/**
	 * A raw TreeSet keeps its elements sorted and drops duplicates, and every element must be
	 * comparable with the others or adding one throws.
	 */
	private TreeSet mSeparatorsSet = new TreeSet();
	private ArrayList<Integer> searchListPos = new ArrayList<Integer>();
	/**
	 * The count starts at -1 rather than 0, so a recorded count of zero can be told apart from no
	 * count at all.
	 */
	private int questionsFetched = -1;

	public ArrayList<Integer> getSearchListPos() {
		return searchListPos;
	}

	/**
	 * Positions are appended in call order, and duplicates are kept.
	 */
	public void addSearchListPos(Integer pos) {
		searchListPos.add(pos);
	}

	public int getQuestionsFetched() {
		return questionsFetched;
	}

	public void setQuestionsFetched(int questionsFetched) {
		this.questionsFetched = questionsFetched;
	}

	public String getTOTALQUESTIONS() {
		return TOTALQUESTIONS;
	}


	public TreeSet getmSeparatorsSet() {
		return mSeparatorsSet;
	}

	public void setmSeparatorsSet(TreeSet set) {
		this.mSeparatorsSet = set;
	}

	public void setTOTALQUESTIONS(String TOTALQUESTIONS) {
		this.TOTALQUESTIONS = TOTALQUESTIONS;
	}

	public AskandAnswerExpertQuestionData getAskandAnswerExpertQuestionData() {
		return questionData;
	}

	public void setAskandAnswerExpertQuestionData(AskandAnswerExpertQuestionData questionData) {
		this.questionData = questionData;
	}

	/**
	 * The live list is returned, so callers that change it change this object.
	 */
	public List<AskandAnswerExpertQuestionList> getQuestionList() {
		return questionList;
	}

	/**
	 * Despite its name, this setter appends one entry to the end of the list.
	 */
	public void setQuestionList(AskandAnswerExpertQuestionList questionList) {
		this.questionList.add(questionList);
	}

	/**
	 * Inserts at index and shifts later entries down. An index below 0 or above the current size
	 * throws IndexOutOfBoundsException.
	 */
	public void setQuestionList(AskandAnswerExpertQuestionList questionList,
			int index) {
		this.questionList.add(index, questionList);
	}

	public Map<String, AskandAnswerUserData> getUsersMap() {
		return usersMap;
	}

	/**
	 * Adds one user, and a repeated key replaces the user stored earlier.
	 */
	public void setUsersMap(String key, AskandAnswerUserData user) {
		this.usersMap.put(key, user);
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

}
