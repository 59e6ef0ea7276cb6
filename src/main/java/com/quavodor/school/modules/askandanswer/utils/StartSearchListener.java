package com.quavodor.school.modules.askandanswer.utils;

/**
 * Starts a question search for the text the user entered.
 */
public interface StartSearchListener {

	void startSearch(String query);
}
