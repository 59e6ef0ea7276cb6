package com.quavodor.school.application.model.listener;

import org.json.JSONException;

/**
 * Tells the sender of a request that its reply could not be parsed, or failed otherwise.
 */
public interface ParsingExceptionCallback {

    void onApiParsingException(JSONException exception);

    void onException();
}
