package com.quavodor.school.modules.askandanswer.utils;

import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerInitData;

/**
 * Receives the questions of a filtered search; isLoadMore tells a further page from a new list.
 */
public interface SetFilterListListener {

	void setFilterList(AskandAnswerInitData askandAnswerInitData, boolean isLoadMore);
}
