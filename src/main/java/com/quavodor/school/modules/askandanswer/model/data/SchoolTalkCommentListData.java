/*
 * Groups a list of school talk questions with the users they refer to, keyed by integer id. Both
 * start empty, and the setters replace each whole collection.
 */
package com.quavodor.school.modules.askandanswer.model.data;

import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.modules.feed.model.data.UserData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SchoolTalkCommentListData extends AppData {

	private HashMap<Integer, UserData> userData = new HashMap<Integer, UserData>();
	private List <SchoolTalkQuestionData> questionList = new ArrayList<SchoolTalkQuestionData>();

	public List<SchoolTalkQuestionData> getQuestionList() {
		return questionList;
	}

	public void setQuestionList(List<SchoolTalkQuestionData> questionList) {
		this.questionList = questionList;
	}

	public HashMap<Integer, UserData> getUserData() {
		return userData;
	}

	/**
	 * The passed map is stored as it is, so a null argument leaves the getter returning null.
	 */
	public void setUserData(HashMap<Integer, UserData> userData) {
		this.userData = userData;
	}
}
