package com.quavodor.school.modules.askandanswer.utils;

import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerInitData;

/**
 * Told by a question-list helper when a page of questions or answers has arrived, or when the
 * request ended without data.
 */
public interface SetListDataListener {

	void setList(AskandAnswerInitData askandAnswerInitData);

	void setanswerList(AskandAnswerInitData askandAnswerInitData);

	void cancelListData();
}
