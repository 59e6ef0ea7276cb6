package com.quavodor.school.modules.askandanswer.utils;

import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerInitData;

/**
 * Receives a question thread; thread is null when it could not be loaded, with err_msg saying why.
 */
public interface QuestionScreenListSetListener {

	void setList(AskandAnswerInitData thread, String err_msg);
}
