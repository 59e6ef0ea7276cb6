package com.quavodor.school.application.model.listener;

import com.quavodor.school.application.model.data.AppData;

import org.json.JSONException;

/**
 * Receives the outcome of a request sent through a Manager: the parsed reply, a server or network
 * error, or a reply that could not be parsed.
 */
public interface OnAPIResponseListener {

    void onAPIResponse(AppData appData, String requestTag);

    void onInternalServerError(String errorMsg, String requestTag);

    void onAPIParsingException(JSONException exception, String requestTag);
}
